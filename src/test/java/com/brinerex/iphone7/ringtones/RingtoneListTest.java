/*
 * Checks how the bottom bar swaps lists in MainActivity: the new and down actions replace the list
 * with the server's top lists, and home brings back the three bundled ringtones. It also checks
 * that a top list arriving after the screen is left is dropped, which AppRule.leaveBeforeTasksEnd
 * covers.
 */
package com.brinerex.iphone7.ringtones;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RingtoneListTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void bottomBarSwapsInTheServersTopListsAndHomeBringsTheLocalListBack() {
        MainActivity activity = app.launch();
        ListView list = activity.findViewById(R.id.list_ringtone);

        activity.findViewById(R.id.new_ring_action).performClick();
        // The new list has 25 rows, and the names are compared only once all of them have arrived.
        AppRule.waitFor(() -> AppRule.names(list).size() == 25);
        assertEquals(Arrays.asList("Piano Light", "Piano Bright", "Xylophone Hop"), AppRule.names(list).subList(0, 3));

        activity.findViewById(R.id.down_action).performClick();
        // Guitar Strum at the top shows that the down list replaced the new list rather than being
        // added to it.
        AppRule.waitFor(() -> AppRule.names(list).indexOf("Guitar Strum") == 0);

        activity.findViewById(R.id.home_action).performClick();
        // Home is checked without waiting, because the local list needs no request.
        assertEquals(Arrays.asList("Classic Bell", "Soft Chime", "Morning Beep"), AppRule.names(list));
    }

    @Test
    public void aTopListThatArrivesAfterTheScreenIsLeftIsDropped() throws InterruptedException {
        app.launch().findViewById(R.id.new_ring_action).performClick();
        app.leaveBeforeTasksEnd();
    }
}
