/*
 * Wraps one private SharedPreferences file behind a process-wide instance, with typed getters and
 * a generic putValue writer that commits synchronously. getInstance creates the instance lazily
 * from the application context, while newInstance replaces it on every call. The
 * downloaded-ringtone record is a single string of comma-terminated hashes: putDonwloaded appends
 * to it, getDonwloaded reads it and hasDonwloaded matches whole entries in it. Keys holds the key
 * names passed to these methods.
 */
package com.brinerex.iphone7.ringtones;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Class for preference
 */
public class Preferences { 

	private static final String NAME = "bestiphone7ringtones_pref";
	/**
	 * Shared instance; getInstance returns it once set, and newInstance overwrites it.
	 */
	public static Preferences mInstance;
	private SharedPreferences prefs;

	private Preferences(Context context) {
		// The file is readable only by this app.
		prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static Preferences newInstance(Context context) {
		mInstance = new Preferences(context);
		return mInstance;
	}

	/**
	 * The second null check inside the lock stops a thread that waited on the lock from replacing
	 * an instance another thread has just created. The application context is used, so the
	 * instance holds no activity.
	 */
	public static Preferences getInstance() {
		if (mInstance == null) {
			synchronized (Preferences.class) {
				if (mInstance == null) {
					mInstance = newInstance(MainApplication.get().getApplicationContext());
				}
			}
		}
		return mInstance;
	}

	public SharedPreferences getSharedPreferences() {
		return this.prefs;
	}

	public SharedPreferences.Editor edit() {
		return prefs.edit();
	}

	/**
	 * Reads through getAll, so the result has whatever type was stored, or is null when the key is
	 * absent.
	 */
	public Object getValue(String key) {
		return prefs.getAll().get(key);
	}

	/**
	 * Missing keys read as false.
	 */
	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	/**
	 * Missing keys read as the empty string.
	 */
	public String getString(String key) {
		return getString(key,"");
	}

	public long getLong(String key, Long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	public int getInteger(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public Set<String> getStringSet(String key) {
		return getStringSet(key, new HashSet<String>());
	}

    /**
     * Android requires callers not to modify the returned set; SetRingtoneDialog copies it before adding.
     */
    public Set<String> getStringSet(String key, Set<String> defValues){
        return prefs.getStringSet(key, defValues);
    }

	public void putBoolean(String key, Boolean value) {
		putValue(key, value);
	}

	/**
	 * null removes the key. Boolean, String, Float, Integer and Long are stored with their
	 * matching put method; a value of any other type is not written, although commit still runs.
	 * commit writes to disk before returning, so the caller waits for it.
	 */
	public void putValue(String key, Object value) {
		SharedPreferences.Editor preferenceEdit = edit();
		if (value == null) {
			preferenceEdit.remove(key);
		} else if (value instanceof Boolean) {
			preferenceEdit.putBoolean(key, (Boolean) value);
		} else if (value instanceof String) {
			preferenceEdit.putString(key, String.valueOf(value));
		} else if (value instanceof Float) {
			preferenceEdit.putFloat(key, (float) value);
		} else if (value instanceof Integer) {
			preferenceEdit.putInt(key, (int) value);
		} else if (value instanceof Long) {
			preferenceEdit.putLong(key, (long) value);
		}
		preferenceEdit.commit();
	}

	/**
	 * Replaces the whole set stored under key in one synchronous commit.
	 */
	public void putStringSet(String key, Set<String> values) {
		SharedPreferences.Editor preferenceEdit = edit();
		preferenceEdit.putStringSet(key, values);
		preferenceEdit.commit();
	}

    public boolean hasDonwloaded(int hasCode) {
        // entries are stored as "hash," so match on whole entries only
        return ("," + getDonwloaded()).contains("," + hasCode + ",");
    }

    public String getDonwloaded() {
       return getString(Keys.DOWNLOADED);
    }

    /**
     * Example: stored "12,34," and hasCode "56" become "12,34,56,", which is written and returned.
     * An empty hasCode writes nothing and returns the stored string unchanged.
     */
    public String putDonwloaded(String hasCode) {
        String value = getDonwloaded();
        if(!hasCode.isEmpty()) {
             value+= hasCode+",";
            putValue(Keys.DOWNLOADED, value);
        }
        return value;
    }

    /**
     * Overwrites the whole record, so value must already use the comma-terminated format that
     * hasDonwloaded matches against.
     */
    public void putAllDonwloaded(String value) {
        putValue(Keys.DOWNLOADED, value);
    }

	public class Keys {
		public static final String AWAIT_SEND = "await_send";
		public static final String SUPPORT_NATIVE = "supportNative";
        /**
         * Key of the comma-terminated hash string kept by putDonwloaded.
         */
        public static final String DOWNLOADED = "DOWNLOADED";
        /**
         * Key of the string set of cached downloaded ringtones, each entry being a Ringtone's
         * toString.
         */
        public static final String RINGTONE_CACHE_DATA = "RINGTONE_CACHE_DATA";

		/**
		 * country truy cap
		 *
		 */ 
		public static final String COUNTRY = "setting_country";

		/**
		 * link loader data
		 *
		 */ 
		public static final String DOMAIN = "setting_domain";

		/**
		 * link loader data
		 *
		 */ 
		public static final String DOMAIN_NTF = "setting_server_ntf";

		/**
		 * dung luong dia dang su dung
		 *
		 */ 
		public static final String STORAGE = "setting_storage";

		/**
		 * thoi gian update data
		 *
		 */ 
		public static final String UPDATE_TIME = "setting_last_update";
    }
}
