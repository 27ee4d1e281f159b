/*
 * Covers rules kept in Utils and Preferences: the downloaded list built from the
 * RINGTONE_CACHE_DATA set, the comma-joined string of downloaded hashes, and the names given to
 * the copies made for each ringtone type. file writes a small file into the app's files dir, so a
 * Ringtone pointing at it counts as still on the device, and downloaded builds such a Ringtone
 * with a given index.
 */
package com.brinerex.iphone7.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinerex.iphone7.ringtones.Preferences.Keys;
import com.brinerex.iphone7.ringtones.enums.RingtoneType;
import com.brinerex.iphone7.ringtones.model.Ringtone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneRulesTest {
    @Rule
    public AppRule app = new AppRule();

    private static File file(String name) throws IOException {
        File file = new File(MainApplication.get().getFilesDir(), name);
        // Writes the four characters "tone", which gives the 4-byte length that the copy test
        // checks.
        try (FileWriter out = new FileWriter(file)) {
            out.write("tone");
        }
        return file;
    }

    private static Ringtone downloaded(String id, String name, String file, int index) {
        return new Ringtone(id, name, "ring/" + id + ".mp3").file(file).setIndex(index);
    }

    @Test
    public void downloadedListDropsRingtonesWhoseFileIsGoneAndRenumbers() throws IOException {
        Preferences pref = Preferences.getInstance();
        Ringtone first = downloaded("101", "One", file("one.mp3").getPath(), 1);
        // This path does not exist, so this entry must be dropped.
        Ringtone gone = downloaded("102", "Two", "/missing/two.mp3", 2);
        Ringtone third = downloaded("103", "Three", file("three.mp3").getPath(), 3);
        pref.putStringSet(Keys.RINGTONE_CACHE_DATA,
                new HashSet<>(Arrays.asList(first.toString(), gone.toString(), third.toString())));

        List<Ringtone> list = Utils.dataDownloaded();
        assertEquals("Three", list.get(0).getName());
        // Three comes first and is renumbered from 3 to 2, because the gap left by Two is closed.
        assertEquals(Integer.valueOf(2), list.get(0).getIndex());
        assertEquals("One", list.get(1).getName());
        assertEquals(2, list.size());
        // The dropped entry is also removed from the stored set, not only from the returned list.
        assertEquals(2, pref.getStringSet(Keys.RINGTONE_CACHE_DATA).size());
        // The downloaded string is rebuilt from the remaining tones' hashes, each followed by a
        // comma.
        assertEquals(first.getHash() + "," + third.getHash() + ",", pref.getDonwloaded());
    }

    @Test
    public void aDownloadedCopyOfABundledRingtoneIsListedOnceAndFirst() throws IOException {
        // A downloaded copy that carries the bundled id 2 and the bundled asset URL of Soft Chime.
        Ringtone copy = new Ringtone("2", "Soft Chime", "file:///android_asset/audio/soft_chime.mp3")
                .file(file("chime.mp3").getPath()).setIndex(1);
        Preferences.getInstance().putStringSet(Keys.RINGTONE_CACHE_DATA, new HashSet<>(Arrays.asList(copy.toString())));

        MainActivity activity = app.launch();
        List<String> names = AppRule.names(activity.findViewById(R.id.list_ringtone));
        // The copy moves to the top, and the bundled entry is not listed a second time.
        assertEquals(Arrays.asList("Soft Chime", "Classic Bell", "Morning Beep"), names);
        // keyword rows have no url, and none of them is taken for another
        assertFalse(Ringtone.newKeyword("pop", "").equals(Ringtone.newKeyword("rock", "")));
    }

    @Test
    public void downloadedHashesMatchWholeEntriesOnly() {
        Preferences pref = Preferences.getInstance();
        pref.putDonwloaded("12");
        pref.putDonwloaded("345");
        // An empty hash leaves the string unchanged.
        pref.putDonwloaded("");
        assertEquals("12,345,", pref.getDonwloaded());
        assertTrue(pref.hasDonwloaded(345));
        assertTrue(pref.hasDonwloaded(12));
        // 34 lies inside 345 and 2 inside 12, yet neither matches, because only whole
        // comma-separated entries count.
        assertFalse(pref.hasDonwloaded(34));
        assertFalse(pref.hasDonwloaded(2));
    }

    @Test
    public void copiesAreNamedByTypeAndTheEndOfTheirName() throws IOException {
        Ringtone ring = new Ringtone().file(file("song12.mp3").getPath());
        File notification = Utils.copyRing(MainApplication.get(), ring, RingtoneType.NOTIFICATION);
        // song12.mp3 ends in 12, so the notification copy is p7_notifications12.mp3.
        assertEquals("p7_notifications12.mp3", notification.getName());
        // The copy is 4 bytes long, the content that file wrote, so the data was copied.
        assertEquals(4, notification.length());
        assertEquals("p7_contact12.mp3", Utils.copyRing(MainApplication.get(), ring, RingtoneType.CONTACT).getName());
    }
}
