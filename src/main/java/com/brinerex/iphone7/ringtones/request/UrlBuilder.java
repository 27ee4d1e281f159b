/*
 * Builds request URLs for the content, storage and notification hosts. One shared instance holds
 * the hosts, lang and androidId: newInstance replaces it with values from a Server, and
 * getInstance otherwise creates one from the DEFAULT_* statics with lang "en_OT" and id "1". Each
 * URL type appends a String.format of one public static pattern to a host, so those patterns must
 * be assigned before url() is called. Every url() reads UrlBuilder.getInstance() at call time
 * rather than its enclosing builder, so a later newInstance changes URLs built by objects created
 * earlier.
 */
package com.brinerex.iphone7.ringtones.request;

import com.brinerex.iphone7.ringtones.Utils;
import com.brinerex.iphone7.ringtones.model.Server;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public class UrlBuilder implements Serializable {

	private static final long serialVersionUID = 1L;
	// singleton
	private static UrlBuilder instance = null;
	private String lang = "en_US";
	private String androidId = "";
	private String server;
	private String storage;
	private String serverNtf;
	public static String DEFAULT_DOMAIN = "";
	public static String DEFAULT_DOMAIN_NTF = "";
	public static String DEFAULT_STORAGE = "";
	public static String pattern = "";
	public static String keywordsPattern = "";
	public static String notifyPattern = "";
	public static String downloadPattern = "";
	public static String topDownloadsPattern = "";
	public static String topNewPattern = "";
	public static String moreAppsPattern = "";
	public static String clickadvertis = "";

	private UrlBuilder(String server, String serverNtf, String storage, String lang,
			String androidId) {
		this.server = server;
		this.storage = storage;
		this.serverNtf = serverNtf;
		this.lang = lang;
		this.androidId = androidId;
	}

	/**
	 * Each call replaces the shared instance, so all later url() calls use the new hosts.
	 */
	public static UrlBuilder newInstance(Server message, String lang,
			String androidId) {
		instance = new UrlBuilder(message.getServer(), message.getServerNtf(),
				message.getStorage(), lang, androidId);
		return instance;
	}

	public static UrlBuilder getInstance() {
		// The default instance is only created when newInstance has not run first.
		if (instance == null) {
			synchronized (UrlBuilder.class) {
				if (instance == null) {
					instance = new UrlBuilder(DEFAULT_DOMAIN, DEFAULT_DOMAIN_NTF,
							DEFAULT_STORAGE, "en_OT", "1");
				}
			}
		}
		return instance;
	}

	public Search search() {
		return new Search();
	}

	public Suggestion suggestion() {
		return new Suggestion();
	}

	public Download download() {
		return new Download();
	}

	public NotifyLoader notifies() {
		return new NotifyLoader();
	}

	public String getDomain() {
		return server;
	}

	public String getStorage() {
		return storage;
	}

	/**
	 * Maps one string, such as a keyword or path, to the MakeURL subtype K.
	 */
	public abstract class URLFactory<K extends MakeURL> {
		public abstract K with(String object);
	}

	@Override
	public String toString() {
		String str;
		try {
			Gson gson = new Gson();
			// Gson skips static fields by default, so only the hosts, lang and androidId appear;
			// the hand-built fallback is used if Gson throws.
			str = gson.toJson(this, new TypeToken<UrlBuilder>() {
			}.getType());
		} catch (Exception e) {
			str = "{\n domain:" + server + ",\n storage: " + storage
					+ ",\n lang: " + lang + ",\n androidId: " + androidId
					+ "\n}";
		}
		return str;
	}

	public class NotifyURL extends MakeURL {
		private String from, to, sentid;

		@Override
		public String url() {
			UrlBuilder s = UrlBuilder.getInstance();
			// notifyPattern receives, in order: lang, from, to, sentid, androidId and the getToken
			// value.
			return new StringBuilder(String.valueOf(s.serverNtf)).append(
					String.format(notifyPattern, s.lang, from, to, sentid,
							s.androidId, Utils.getToken(null))).toString();
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public void setTo(String to) {
			this.to = to;
		}

		public void setSent(String sent) {
			// An empty id is sent as "0".
			this.sentid = sent.isEmpty() ? "0" : sent;
		}
	}

	public class Download extends URLFactory<DownloadURL> {
		@Override
		public DownloadURL with(String text) {
			return new DownloadURL(text);
		}

		public DownloadURL callbackWidth(String id) {
			// The no-arg constructor leaves path null, so url() takes the downId branch.
			return new DownloadURL().downId(id);
		}

	}

	/**
	 * Simple class make URL
	 */
	private class SimpleMakeURL extends MakeURL {
		/**
		 * Public so the anonymous subclass in clickadvertis can format it with its own argument
		 * order.
		 */
		public String urlPattern = null;

		public SimpleMakeURL(String pattern) {
			urlPattern = pattern;
		}

		@Override
		public String url() {
			UrlBuilder s = UrlBuilder.getInstance();
			// Each pattern passed here must take exactly lang, androidId and the getToken value, in
			// that order.
			return new StringBuilder(String.valueOf(s.server)).append(
					String.format(urlPattern, s.lang, s.androidId,
							Utils.getToken(null))).toString();
		}
	}

	public MakeURL keywords() {
		return new SimpleMakeURL(keywordsPattern);
	}

	public MakeURL topNew() {
		return new SimpleMakeURL(topNewPattern);
	}

	public MakeURL topDownloads() {
		return new SimpleMakeURL(topDownloadsPattern);
	}

	public MakeURL moreApps() {
		return new SimpleMakeURL(moreAppsPattern);
	}

	public MakeURL clickadvertis(final String advid) {
		// Overrides url() to put the ad id in front of the usual three arguments.
		return new SimpleMakeURL(clickadvertis) {
			public String url() {
				UrlBuilder s = UrlBuilder.getInstance();
				// clickadvertis patterns take the ad id first, then lang, androidId and the getToken
				// value.
				return new StringBuilder(String.valueOf(s.server)).append(
						String.format(this.urlPattern, advid, s.lang,
								s.androidId, Utils.getToken(null))).toString();
			}
		};
	}

	/**
	 * URL Search
	 */
	public class Search extends URLFactory<SearchURL> {
		@Override
		public SearchURL with(String keyWord) {
			return new SearchURL(keyWord);
		}
	}

	public class Suggestion extends URLFactory<SuggestionURL> {
		@Override
		public SuggestionURL with(String keyWord) {
			return new SuggestionURL(keyWord);
		}
	}

	public class SearchURL extends MakeURL {
		private static final String TYPE_SEARCH = "ringtones";

		private int page = 1;
		private String keyWord = "";

		public SearchURL(String keyword_) {
			this.keyWord = keyword_;
		}

		public SearchURL page(int page_) {
			this.page = page_;
			return this;
		}

		@Override
		public String url() {
			int limit = 20;
			// Pages hold a fixed 20 items: page 1 gives offset 0, page 3 gives offset 40.
			int offset = ((page - 1) * limit);
			UrlBuilder s = UrlBuilder.getInstance();
			// pattern receives type, keyword, lang, offset, limit, androidId and the getToken value;
			// SuggestionURL fills the same slots.
			return new StringBuilder(String.valueOf(s.server)).append(
					String.format(pattern, TYPE_SEARCH, keyWord, s.lang,
							String.valueOf(offset), String.valueOf(limit),
							s.androidId, Utils.getToken(null))).toString();
		}
	}

	public class SuggestionURL extends MakeURL {
		private static final String TYPE_SUGGESTION = "suggestion";
		private int size = 1;
		private String keyWord = "";

		public SuggestionURL(String keyword_) {
			this.keyWord = keyword_;
		}

		public SuggestionURL size(int size_) {
			this.size = size_;
			return this;
		}

		@Override
		public String url() {
			UrlBuilder s = UrlBuilder.getInstance();
			// Suggestions always start at offset "0", with size used as the limit, which defaults
			// to 1.
			return new StringBuilder(String.valueOf(s.server)).append(
					String.format(pattern, TYPE_SUGGESTION, keyWord, s.lang,
							"0", String.valueOf(size), s.androidId,
							Utils.getToken(null))).toString();
		}
	}

	public class DownloadURL extends MakeURL {

		private String path = "";
		private String downId = null;

		public DownloadURL() {
			path = null;
		}

		public DownloadURL(String path_) {
			this.path = path_;
		}

		public DownloadURL downId(String downId) {
			this.downId = downId;
			return this;
		}

		@Override
		public String url() {
			String url = null;
			// A non-empty path wins and is appended to the storage host; otherwise a non-empty
			// downId is formatted onto the server host; with neither, url() returns null.
			if (path != null && !path.isEmpty()) {
				url = new StringBuilder(String.valueOf(getInstance().storage)).append(path)
						.toString();
			} else if (downId != null && !downId.isEmpty()) {
				UrlBuilder s = UrlBuilder.getInstance();
				url = new StringBuilder(String.valueOf(s.server)).append(
						String.format(downloadPattern, downId, s.lang,
								s.androidId, Utils.getToken(null))).toString();
			}
			return url;
		}
	}

	public class NotifyLoader {
		/**
		 * One NotifyURL per loader; each setter mutates it, and end() returns that same object.
		 */
		NotifyURL notifyURL = null;

		public NotifyLoader() {
			notifyURL = new NotifyURL();
		}

		public NotifyLoader from(String from) {
			notifyURL.setFrom(from);
			return this;
		}

		public NotifyLoader to(String to) {
			notifyURL.setTo(to);
			return this;
		}

		public NotifyLoader sent(String sent) {
			notifyURL.setSent(sent);
			return this;
		}

		public NotifyURL end() {
			return notifyURL;
		}
	}
}
