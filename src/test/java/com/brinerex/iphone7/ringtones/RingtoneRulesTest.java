package com.brinerex.iphone7.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinerex.iphone7.ringtones.PHONE706.luuvaomaytukhoa;
import com.brinerex.iphone7.ringtones.enums.PHONE732;
import com.brinerex.iphone7.ringtones.model.PHONE7M2;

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
        try (FileWriter out = new FileWriter(file)) {
            out.write("tone");
        }
        return file;
    }

    private static PHONE7M2 downloaded(String id, String name, String file, int index) {
        return new PHONE7M2(id, name, "ring/" + id + ".mp3").file(file).setIndex(index);
    }

    @Test
    public void downloadedListDropsRingtonesWhoseFileIsGoneAndRenumbers() throws IOException {
        PHONE706 pref = PHONE706.getInstance();
        PHONE7M2 first = downloaded("101", "One", file("one.mp3").getPath(), 1);
        PHONE7M2 gone = downloaded("102", "Two", "/missing/two.mp3", 2);
        PHONE7M2 third = downloaded("103", "Three", file("three.mp3").getPath(), 3);
        pref.putStringSet(luuvaomaytukhoa.RINGTONE_CACHE_DATA,
                new HashSet<>(Arrays.asList(first.toString(), gone.toString(), third.toString())));

        List<PHONE7M2> list = PHONE7010.dataDownloaded();
        assertEquals("Three", list.get(0).getName());
        assertEquals(Integer.valueOf(2), list.get(0).getIndex());
        assertEquals("One", list.get(1).getName());
        assertEquals(2, list.size());
        assertEquals(2, pref.getStringSet(luuvaomaytukhoa.RINGTONE_CACHE_DATA).size());
        assertEquals(first.getHash() + "," + third.getHash() + ",", pref.getDonwloaded());
    }

    @Test
    public void aDownloadedCopyOfABundledRingtoneIsListedOnceAndFirst() throws IOException {
        PHONE7M2 copy = new PHONE7M2("2", "Soft Chime", "file:///android_asset/audio/soft_chime.mp3")
                .file(file("chime.mp3").getPath()).setIndex(1);
        PHONE706.getInstance().putStringSet(luuvaomaytukhoa.RINGTONE_CACHE_DATA, new HashSet<>(Arrays.asList(copy.toString())));

        MainActivity activity = app.launch();
        List<String> names = AppRule.names(activity.findViewById(R.id.list_ringtone));
        assertEquals(Arrays.asList("Soft Chime", "Classic Bell", "Morning Beep"), names);
        // keyword rows have no url, and none of them is taken for another
        assertFalse(PHONE7M2.chacamoi("pop", "").equals(PHONE7M2.chacamoi("rock", "")));
    }

    @Test
    public void downloadedHashesMatchWholeEntriesOnly() {
        PHONE706 pref = PHONE706.getInstance();
        pref.putDonwloaded("12");
        pref.putDonwloaded("345");
        pref.putDonwloaded("");
        assertEquals("12,345,", pref.getDonwloaded());
        assertTrue(pref.hasDonwloaded(345));
        assertTrue(pref.hasDonwloaded(12));
        assertFalse(pref.hasDonwloaded(34));
        assertFalse(pref.hasDonwloaded(2));
    }

    @Test
    public void copiesAreNamedByTypeAndTheEndOfTheirName() throws IOException {
        PHONE7M2 ring = new PHONE7M2().file(file("song12.mp3").getPath());
        File notification = PHONE7010.copyRing(MainApplication.get(), ring, PHONE732.NOTIFICATION);
        assertEquals("p7_notifications12.mp3", notification.getName());
        assertEquals(4, notification.length());
        assertEquals("p7_contact12.mp3", PHONE7010.copyRing(MainApplication.get(), ring, PHONE732.CONTACT).getName());
    }
}
