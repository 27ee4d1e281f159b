package com.brinerex.iphone7.ringtones.listener;

/**
 * Holds an event type string and its typed source; neither has a setter.
 */
public class PHONE74E<T> {
	private String eventType;
	private T source;
	public PHONE74E(String eventType,T source) {
		this.eventType = eventType;
		this.source = source;
	}
	public String getEventType() {
		return eventType;
	}

	public T getSource() {
		return source;
	}
}
