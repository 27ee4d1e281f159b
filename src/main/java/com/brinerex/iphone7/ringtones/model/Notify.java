package com.brinerex.iphone7.ringtones.model;

/**
 * A notification of the server's notifies list; objectId says what a tap opens.
 */
public class Notify {
	private String id;
	private String name;
	private String description;
	private String objectId;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getObjectId() {
		return objectId;
	}
}
