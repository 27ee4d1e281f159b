/*
 * Callback that receives each Event whose source has type T.
 */
package com.brinerex.iphone7.ringtones.listener;

public interface EventListener<T> {
	public void onEvent(Event<T> event);
}
