package com.brinerex.iphone7.ringtones;

import com.brinerex.iphone7.ringtones.model.Ringtone;

/**
 * Interface of handle event on a ringtone
 */
public interface RingtoneListener {

    /**
     * Called with the ringtone the handled event refers to.
     */
    void onListener(Ringtone ringtone);
}
