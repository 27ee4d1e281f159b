/*
 * Describes each way a sound can be applied: a type key, a RingtoneManager media type, a folder
 * name, and the ToastMessage whose success and error strings report the outcome.
 */
package com.brinerex.iphone7.ringtones.enums;

import android.media.RingtoneManager;

public enum RingtoneType {
    RINGTONE("is_ringtone", RingtoneManager.TYPE_RINGTONE, "Ringtones", ToastMessage.RINGTONE),
    NOTIFICATION("is_notification", RingtoneManager.TYPE_NOTIFICATION, "notifications", ToastMessage.NOTIFICATION),
    ALARM("is_alarm", RingtoneManager.TYPE_ALARM, "alarms", ToastMessage.ALARM),
    /**
     * CONTACT and DOWNLOAD reuse RINGTONE's key and share media type 10000, so neither value alone
     * tells them apart.
     */
    CONTACT("is_ringtone", 10000, "Ringtones", ToastMessage.CONTACT),
    DOWNLOAD("is_ringtone", 10000, "Download", ToastMessage.DOWNLOAD);

    private String type;
    private int media_type = 0;
    private String folder;
    private ToastMessage toast;

    RingtoneType(String type, int media_type, String folder, ToastMessage toast) {
        this.type = type;
        this.media_type = media_type;
        this.toast = toast;
        this.folder = folder;
    }

    public String getType() {
        return type;
    }

    /**
     * Strips the prefix, e.g. "is_alarm" gives "alarm".
     */
    public String getValueType() {
        return type.replace("is_", "");
    }

    public int getMediaType() {
        return media_type;
    }

    public int getNok() {
        return toast.getNok();
    }

    public int getOk() {
        return toast.getOk();
    }

    public String getFolder() {
        return folder;
    }
}
