package com.brinerex.iphone7.ringtones;

/**
 * Interface Handle resultListener search ringtone
 */
public interface SearchListener {

    /**
     * Receives the raw search text; nothing here trims it or checks it for empty.
     */
    void doSearch(String text);
}
