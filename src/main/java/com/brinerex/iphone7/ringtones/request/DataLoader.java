/*
 * Fetches remote JSON through UrlBuilder URLs and HttpRequest, then parses it with Gson into
 * ringtones, notifications, keywords and apps. Each public loader catches every exception and
 * returns an empty or partly filled list, so callers never see a failure. Most loaders use the
 * response cache in HttpRequest; getNotifies always fetches fresh data. The keyword list is kept
 * in a static field after its first successful load.
 */
package com.brinerex.iphone7.ringtones.request;

import com.brinerex.iphone7.ringtones.Utils;
import com.brinerex.iphone7.ringtones.model.App;
import com.brinerex.iphone7.ringtones.model.Notify;
import com.brinerex.iphone7.ringtones.model.ObjectJson;
import com.brinerex.iphone7.ringtones.model.Ringtone;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DataLoader {
	public static final String START_KEY = "<div class=\"section medium-margin-top\">";
	public static final String END_KEY1 = "<div class=\"section\">";
	public static final String END_KEY2 = "<!-- END .section -->";
	public static final String END_KEY3 = "<div class=\"pagination\">";
	private static final String TAG = DataLoader.class.getName();

	public static String urlCountry = "";
	public static String urlServerInfo = "";
	public static final Pattern PARAM_PATTERN = Pattern.compile("(data-code=\".*?\")|(title=\".*?\")");
	public static final Pattern SONG_PATTERN = Pattern
			.compile("<div class=\"item-song\".*?(<!-- END .tool-song -->)");

	public static String getCachedSource(MakeURL url) {
		return getSource(url, true);
	}

	public static String getSource(MakeURL url, boolean usCache) {
		// Stays empty when both the first attempt and the retry fail, so callers get "" rather
		// than an exception.
		String source = "";

		try {
			Utils.LOG("url.url()", "url.url() " + url.url());
			if (usCache) {
				source = HttpRequest.sendGetCached(url.url());
			} else {
				source = HttpRequest.sendGet(url.url());
			}

		} catch (Exception e) {
			Utils.LOG(e, TAG, "getSource Exception");
			// Retries once without the cache, whichever mode failed first.
			try {
				source = HttpRequest.sendGet(url.url());
			} catch (Exception e1) {
				Utils.LOG(e1, TAG, "Exception");
			}
		}
		return source;
	}

	private static List<Ringtone> getRingtones(MakeURL url) {
		List<Ringtone> ringtones = new ArrayList<>();
		try {
			String src = getCachedSource(url);
			if (src != null && !src.isEmpty()) {
				ObjectJson<Ringtone> rootJson = new Gson().fromJson(src, ObjectJson.getType(Ringtone.class));
				for (Ringtone m : rootJson.getData()) {
					// Every parsed ringtone is marked online before it is returned.
					ringtones.add(m.online(true));
				}
				return ringtones;
			}
		} catch (Exception e) {
			Utils.LOG(e, TAG, "Exception");
		}
		return ringtones;
	}

	public static List<Ringtone> getTopNew() {
		return getRingtones(UrlBuilder.getInstance().topNew());
	}

	public static List<Ringtone> getTopDownloads() {
		return getRingtones(UrlBuilder.getInstance().topDownloads());
	}

	public static List<Ringtone> search(String keyWord, int page) {
		return getRingtones(UrlBuilder.getInstance().search().with(urlEncoder(keyWord)).page(page));
	}

	private static String urlEncoder(String in) {
		try {
			in = URLEncoder.encode(in.trim(), "UTF-8").replace("+", "%20");
		} catch (Exception e) {

		}
		return in;
	}

	public static List<Ringtone> getSuggestion(String query, int size) {

		List<Ringtone> ringtones = new ArrayList<>();
		try {
			String s = DataLoader.getCachedSource(UrlBuilder.getInstance().suggestion().with(DataLoader.urlEncoder(query)).size(size));
			if (s != null && s.length() > 0) {
				ObjectJson<Ringtone> rootJson = new Gson().fromJson(s, ObjectJson.getType(Ringtone.class));
				ringtones.addAll(rootJson.getData());
			}
		} catch (Exception e) {
			Utils.LOG(e, "getSuggestion", "Exception");
		}

		return ringtones;
	}

	public static List<Notify> getNotifies(String from, String to, List<String> ignoreIds) {
		List<Notify> notifies = new ArrayList<>();
		try {
			// Sends the ignored ids comma-joined to the server and skips the cache, so each call
			// makes a new request.
			String s = DataLoader.getSource(
					UrlBuilder.getInstance().notifies().from(from).to(to).sent(Utils.join(",", ignoreIds)).end(),
					false);
			if (s != null && s.length() > 0) {
				ObjectJson<Notify> rootJson = new Gson().fromJson(s, ObjectJson.getType(Notify.class));
				// The ids are also filtered out here, so an entry the server still returns with an
				// ignored id is dropped.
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
			Utils.LOG(e, "getNotifies", "Exception");
		}
		return notifies;
	}

	/**
	 * Shared by every caller; once it holds entries, getKeywords returns this same list object
	 * without any network call.
	 */
	private static List<Ringtone> keywords = new ArrayList<>();

	public static List<Ringtone> getKeywords() {
		if (keywords != null && keywords.size() > 0)
			return keywords;
		try {
			String s = DataLoader.getCachedSource(UrlBuilder.getInstance().keywords());
			if (s != null && s.length() > 0) {
				ObjectJson<LinkedTreeMap<String, String>> rootJson = new Gson().fromJson(s,
						ObjectJson.getType(LinkedTreeMap.class));
				if (rootJson.getData().size() > 0) {
					String keywordData = rootJson.getData().get(0).get("keyword");
					keywords = new ArrayList<>();
					// The first entry is always the "search_trends" marker, with a null url.
					keywords.add(Ringtone.newKeyword("search_trends",null));
					String[] keywordArray = keywordData.split(",");
					// Only the first keyword containing "iphone", ignoring case, is kept; for
					// example, "iPhone 7, Pop, iphone x" yields "iPhone 7" and "Pop".
					boolean iPhone = false;
					for (int j = 0; j < keywordArray.length; j++) {
						String string = keywordArray[j].trim();
						if (string.toLowerCase().contains("iphone")) {
							if(iPhone){
								continue;
							}
							iPhone = true;
						}
						keywords.add(Ringtone.newKeyword(string,""));
					}
				}
			}
		} catch (Exception e) {
			Utils.LOG(e, "getKeywords", "Exception: " +  UrlBuilder.getInstance().keywords());
		}
		return keywords;
	}

	public static List<App> getMoreApps() {

		List<App> apps = new ArrayList<>();
		try {
			String s = DataLoader.getCachedSource(UrlBuilder.getInstance().moreApps());
			if (s != null && s.length() > 0) {
				ObjectJson<App> rootJson = new Gson().fromJson(s, ObjectJson.getType(App.class));
				apps.addAll(rootJson.getData());
			}
		} catch (Exception e) {
			Utils.LOG(e, "getMoreApps", "Exception: " +  UrlBuilder.getInstance().moreApps().url());
		}

		return apps;
	}
}
