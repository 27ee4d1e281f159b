/*
 * Performs HTTP GET requests and keeps a small in-memory cache of response bodies. sendGet opens a
 * connection through sendGetInputStream, reads it fully into a string and then disconnects.
 * getCache keys each response on the URL without its domain and without anything from "mobileid="
 * onward, so URLs that differ only there share one entry. The connection is held in a single
 * static field shared by every call.
 */
package com.brinerex.iphone7.ringtones.request;

import android.util.SparseArray;

import com.brinerex.iphone7.ringtones.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpRequest {
	private static final String USER_AGENT = "TPcom/1.0 ";
	private static final SparseArray<String> cache = new SparseArray<String>();
	private static final int CACHE_SIZE = 10;

	/**
	 * Set by each sendGetInputStream call and read by sendGet's finally block, which disconnects
	 * whatever connection was opened last.
	 */
	private static HttpURLConnection con;

	public static String sendGetCached(String url) throws Exception {
		return getCache(url);
	}

	public static String sendGet(String url) throws Exception {
		try {
			InputStream in = HttpRequest.sendGetInputStream(url);
			if (in == null)
				return "";
			return Utils.getString(in);
		} finally {
			// Disconnects even when reading fails; the exception still reaches the caller.
			if (con != null) {
				con.disconnect();
			}
		}

	}

	public static InputStream sendGetInputStream(String url) throws Exception {
		URL obj = new URL(url);
		con = (HttpURLConnection) obj.openConnection();
		con.setRequestMethod("GET");
		// The User-Agent is "TPcom/1.0 " followed by the platform's http.agent property.
		String userAgent = System.getProperty("http.agent");
		con.setRequestProperty("User-Agent", USER_AGENT + userAgent);
		String contentEncoding = "";
		try {
			contentEncoding = con.getContentEncoding();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Wraps the stream in gzip only when the reported encoding contains "gzip", and passes it
		// through unchanged otherwise.
		if (contentEncoding != null && contentEncoding.indexOf("gzip") >= 0) {
			return new GZIPInputStream(con.getInputStream());
		} else {
			return con.getInputStream();
		}
	}
	private static String getCache(String url) throws Exception {
		String shortURL ;

		// Uses "> 0", so a "mobileid=" at position 0 does not shorten the key.
		if( url.indexOf("mobileid=") > 0){
			shortURL = url.substring(0, url.indexOf("mobileid="));
		}else{
			shortURL = url;
		}
		Integer key = shortURL.replace(UrlBuilder.getInstance().getDomain(),"").hashCode();
		String data;
		if (cache.indexOfKey(key) >= 0) {
			data = cache.get(key);
		} else {
			// The cache is not trimmed one entry at a time: it holds up to 11 entries, and the
			// 12th distinct key empties it before that key is stored.
			if (cache.size() > CACHE_SIZE) {
				cache.clear();
			}
			data = HttpRequest.sendGet(url);
			// Only successful fetches are stored, because a failing sendGet throws before this
			// line; an empty response is cached like any other.
			cache.put(key, data);
		}
		return data;
	}

	public static void cleanCache() {
		cache.clear();
		System.gc();
	}
}
