package com.brinerex.iphone7.ringtones.model;

/**
 * An app of the more apps page, as the server's apps list gives it.
 */
public class App {
	private String id;
	private String name;
	private String url;
	private String urlImg;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlImg() {
		return urlImg;
	}
}
