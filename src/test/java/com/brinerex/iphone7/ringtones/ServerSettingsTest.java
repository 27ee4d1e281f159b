/*
 * Checks MainApplication.loadSettings. It fetches the server info and stores the country's
 * domains, storage base, country code and flags in Preferences, writes the cache file, and saves
 * the cached ringtone's mp3, so MainActivity lists that tone before the bundled ones. A country
 * without its own server gets the all/ domain, and a failed fetch keeps the stored values and
 * writes no cache file.
 */
package com.brinerex.iphone7.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.brinerex.iphone7.ringtones.Preferences.Keys;
import com.brinerex.iphone7.ringtones.request.DataLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void startStoresTheCountrysServerAndListsItsCachedRingtones() {
        MainApplication.get().loadSettings();
        Preferences pref = Preferences.getInstance();
        String base = app.server.base();
        assertEquals(base + "us/", pref.getString(Keys.DOMAIN));
        assertEquals(base + "ntf/", pref.getString(Keys.DOMAIN_NTF));
        assertEquals(base + "storage/", pref.getString(Keys.STORAGE));
        assertEquals("US", pref.getString(Keys.COUNTRY));
        // 30 is the value read back from the stored settings; 0 is only the fallback when nothing
        // is stored.
        assertEquals(30, pref.getInteger(Keys.AWAIT_SEND, 0));
        assertFalse(pref.getBoolean(Keys.SUPPORT_NATIVE));
        assertTrue(Utils.isExitsFileCache(MainApplication.get(), Utils.CACHE_FILE));
        assertTrue(Utils.fileMp3(MainApplication.get(), "201.mp3").length() > 0);

        MainActivity activity = app.launch();
        ListView list = activity.findViewById(R.id.list_ringtone);
        assertEquals(Arrays.asList("Cached Harp", "Classic Bell", "Soft Chime", "Morning Beep"), AppRule.names(list));
    }

    @Test
    public void aCountryWithoutItsOwnServerTakesTheDefault() throws Exception {
        // A second server answers for FR and is stopped in finally, so it never outlives the test.
        StandInServer france = StandInServer.startFor("FR");
        try {
            MainApplication.get().loadSettings();
            assertEquals(france.base() + "all/", Preferences.getInstance().getString(Keys.DOMAIN));
        } finally {
            france.stop();
        }
    }

    @Test
    public void aFailedFetchKeepsTheStoredSettings() {
        // Pointing the info URL at a file the server does not have makes the fetch fail.
        DataLoader.urlServerInfo = app.server.base() + "missing.json";
        MainApplication.get().loadSettings();
        // The us/ domain is still read back, so the failed fetch did not overwrite it.
        assertEquals(app.server.base() + "us/", Preferences.getInstance().getString(Keys.DOMAIN));
        assertFalse(Utils.isExitsFileCache(MainApplication.get(), Utils.CACHE_FILE));

        // a cached tone that fails to download leaves no file that a later call would take as saved
        assertFalse(Utils.writeMp3ToCache(MainApplication.get(), "ring/missing.mp3", "missing.mp3"));
        // The second call must fail too, because the first one left no file behind.
        assertFalse(Utils.writeMp3ToCache(MainApplication.get(), "ring/missing.mp3", "missing.mp3"));
    }
}
