/*
 * Pairs a success and an error string resource for each action; RingtoneType exposes them through
 * getOk and getNok.
 */
package com.brinerex.iphone7.ringtones.enums;

import com.brinerex.iphone7.ringtones.R;

public enum ToastMessage {
    RINGTONE(R.string.default_ringtone_success, R.string.default_ringtone_error),
    NOTIFICATION(R.string.default_notification_success, R.string.default_notification_error),
    ALARM(R.string.default_alarm_success, R.string.default_alarm_error),
    CONTACT(R.string.default_contact_success, R.string.default_contact_error),
    DOWNLOAD(R.string.download_success, R.string.download_error);

    private int ok;
    private int nok;

    /**
     * The first argument is the success string and the second is the error string.
     */
    ToastMessage(int ok, int nok) {
        this.ok = ok;
        this.nok = nok;
    }

    public int getNok() {
        return nok;
    }

    public int getOk() {
        return ok;
    }
}
