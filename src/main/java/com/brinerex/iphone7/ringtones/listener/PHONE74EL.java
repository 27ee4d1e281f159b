package com.brinerex.iphone7.ringtones.listener;

/**
 * Callback that receives events whose source has the same type T.
 */
public interface PHONE74EL<T> {
	public void onEvent(PHONE74E<T> event);
}
