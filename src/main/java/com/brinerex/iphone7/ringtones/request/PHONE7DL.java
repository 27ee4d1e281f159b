package com.brinerex.iphone7.ringtones.request;

import com.brinerex.iphone7.ringtones.PHONE7010;
import com.brinerex.iphone7.ringtones.model.App;
import com.brinerex.iphone7.ringtones.model.Notify;
import com.brinerex.iphone7.ringtones.model.ObjectJson;
import com.brinerex.iphone7.ringtones.model.PHONE7M2;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PHONE7DL {
	public static final String START_KEY = "<div class=\"section medium-margin-top\">";
	public static final String END_KEY1 = "<div class=\"section\">";
	public static final String END_KEY2 = "<!-- END .section -->";
	public static final String END_KEY3 = "<div class=\"pagination\">";
	private static final String TAG = PHONE7DL.class.getName();

	public static String urlCountry = "";
	public static String urlServerInfo = "";
	public static final Pattern PARAM_PATTERN = Pattern.compile("(data-code=\".*?\")|(title=\".*?\")");
	public static final Pattern SONG_PATTERN = Pattern
			.compile("<div class=\"item-song\".*?(<!-- END .tool-song -->)");

	public static String emvunghe(PHONE7MUL url) {
		return laynguon(url, true);
	}

	/**
	 * Fetches the body, through the cache when usCache is true. Any exception leads to one
	 * uncached retry, and if that also fails the result is an empty string.
	 */
	public static String laynguon(PHONE7MUL url, boolean usCache) {
		String source = "";

		try {
			PHONE7010.LOG("url.url()", "url.url() " + url.url());
			if (usCache) {
				source = PHONE7RQ.guicachmot(url.url());
			} else {
				source = PHONE7RQ.guihangdi(url.url());
			}

		} catch (Exception e) {
			PHONE7010.LOG(e, TAG, "getSource Exception");
			try {
				source = PHONE7RQ.guihangdi(url.url());
			} catch (Exception e1) {
				PHONE7010.LOG(e1, TAG, "Exception");
			}
		}
		return source;
	}

	/**
	 * Marks every parsed item online. Returns an empty list when the body is empty or parsing
	 * throws.
	 */
	private static List<PHONE7M2> laydjdo(PHONE7MUL url) {
		List<PHONE7M2> hanghoa = new ArrayList<>();
		try {
			String src = emvunghe(url);
			if (src != null && !src.isEmpty()) {
				ObjectJson<PHONE7M2> rootJson = new Gson().fromJson(src, ObjectJson.getType(PHONE7M2.class));
				for (PHONE7M2 m : rootJson.getData()) {
					hanghoa.add(m.online(true));
				}
				return hanghoa;
			}
		} catch (Exception e) {
			PHONE7010.LOG(e, TAG, "Exception");
		}
		return hanghoa;
	}

	public static List<PHONE7M2> bungata() {
		return laydjdo(PHONE7UBD.getInstance().bunga());
	}

	public static List<PHONE7M2> chacaran() {
		return laydjdo(PHONE7UBD.getInstance().cacha());
	}

	public static List<PHONE7M2> timsutuoi(String keyWord, int page) {
		return laydjdo(PHONE7UBD.getInstance().search().with(urlEncoder(keyWord)).page(page));
	}

	/**
	 * Trims the input, encodes it as UTF-8, and turns '+' into %20, e.g. " pop rock" becomes
	 * "pop%20rock". If encoding fails, the trimmed text is not kept and the input comes back
	 * unchanged.
	 */
	private static String urlEncoder(String in) {
		try {
			in = URLEncoder.encode(in.trim(), "UTF-8").replace("+", "%20");
		} catch (Exception e) {

		}
		return in;
	}

	/**
	 * Items are added as parsed, without being marked online; the result is empty on any failure.
	 */
	public static List<PHONE7M2> binhsuatuoi(String query, int size) {

		List<PHONE7M2> ringtones = new ArrayList<>();
		try {
			String s = PHONE7DL.emvunghe(PHONE7UBD.getInstance().suggestion().with(PHONE7DL.urlEncoder(query)).size(size));
			if (s != null && s.length() > 0) {
				ObjectJson<PHONE7M2> rootJson = new Gson().fromJson(s, ObjectJson.getType(PHONE7M2.class));
				ringtones.addAll(rootJson.getData());
			}
		} catch (Exception e) {
			PHONE7010.LOG(e, "getSuggestion", "Exception");
		}

		return ringtones;
	}

	/**
	 * Always fetches without the cache. The ignored ids are sent joined by commas and are also
	 * filtered out of the reply locally.
	 */
	public static List<Notify> buomemenghe(String from, String to, List<String> ignoreIds) {
		List<Notify> notifies = new ArrayList<>();
		try {
			String s = PHONE7DL.laynguon(
					PHONE7UBD.getInstance().notifies().from(from).to(to).sent(PHONE7010.join(",", ignoreIds)).end(),
					false);
			if (s != null && s.length() > 0) {
				ObjectJson<Notify> rootJson = new Gson().fromJson(s, ObjectJson.getType(Notify.class));
				if (ignoreIds.isEmpty()) {
					notifies.addAll(rootJson.getData());
				} else {

					for (Notify notify : rootJson.getData()) {
						if (!ignoreIds.contains(notify.getId())) {
							notifies.add(notify);
						}
					}
				}
			}
		} catch (Exception e) {
			PHONE7010.LOG(e, "getNotifies", "Exception");
		}
		return notifies;
	}

	private static List<PHONE7M2> keywords = new ArrayList<>();

	/**
	 * The first non-empty load is kept in a static list, and later calls return it without
	 * fetching again.
	 */
	public static List<PHONE7M2> hunbimem() {
		if (keywords != null && keywords.size() > 0)
			return keywords;
		try {
			String s = PHONE7DL.emvunghe(PHONE7UBD.getInstance().giavi());
			if (s != null && s.length() > 0) {
				ObjectJson<LinkedTreeMap<String, String>> rootJson = new Gson().fromJson(s,
						ObjectJson.getType(LinkedTreeMap.class));
				if (rootJson.getData().size() > 0) {
					String keywordData = rootJson.getData().get(0).get("keyword");
					keywords = new ArrayList<>();
					// A fixed search_trends item with a null url always comes first, ahead of the
					// parsed keywords.
					keywords.add(PHONE7M2.chacamoi("search_trends",null));
					String[] keywordArray = keywordData.split(",");
					boolean iPhone = false;
					// Only the first keyword containing "iphone" in any case is kept, e.g. "iPhone
					// 7, pop, iphone x" gives iPhone 7 and pop.
					for (int j = 0; j < keywordArray.length; j++) {
						String string = keywordArray[j].trim();
						if (string.toLowerCase().contains("iphone")) {
							if(iPhone){
								continue;
							}
							iPhone = true;
						}
						keywords.add(PHONE7M2.chacamoi(string,""));
					}
				}
			}
		} catch (Exception e) {
			PHONE7010.LOG(e, "getKeywords", "Exception: " +  PHONE7UBD.getInstance().giavi());
		}
		return keywords;
	}

	public static List<App> themhanhtoi() {

		List<App> apps = new ArrayList<>();
		try {
			String s = PHONE7DL.emvunghe(PHONE7UBD.getInstance().themjdomotchut());
			if (s != null && s.length() > 0) {
				ObjectJson<App> rootJson = new Gson().fromJson(s, ObjectJson.getType(App.class));
				apps.addAll(rootJson.getData());
			}
		} catch (Exception e) {
			PHONE7010.LOG(e, "getMoreApps", "Exception: " +  PHONE7UBD.getInstance().themjdomotchut().url());
		}

		return apps;
	}
}
