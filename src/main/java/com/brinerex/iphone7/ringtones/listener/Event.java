/*
 * Carries an event type string together with a typed source object, for delivery to an
 * EventListener.
 */
package com.brinerex.iphone7.ringtones.listener;

public class Event<T> {
	private String eventType;
	private T source;
	public Event(String eventType,T source) {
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
