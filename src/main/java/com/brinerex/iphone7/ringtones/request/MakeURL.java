/*
 * Base for URL builders: subclasses supply url(), and toString returns it.
 */
package com.brinerex.iphone7.ringtones.request;

public abstract class MakeURL {

	@Override
	public String toString() {
		return url();
	}

	public abstract String url();

}
