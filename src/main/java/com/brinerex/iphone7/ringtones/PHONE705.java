package com.brinerex.iphone7.ringtones;

import com.brinerex.iphone7.ringtones.model.PHONE7M2;

/**
 * Interface of handle event on a ringtone
 */
public interface PHONE705 {

    /**
     * Called with the ringtone the handled event refers to.
     */
    void onListener(PHONE7M2 ringtone);
}
