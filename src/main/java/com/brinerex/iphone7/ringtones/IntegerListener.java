/*
 * Callback that hands a single Integer value to its listener.
 */
package com.brinerex.iphone7.ringtones;

public interface IntegerListener{
	public abstract void onListener(Integer i);
}
