/*
 * Launches the main activity through AppRule under Robolectric and checks its first screen: the
 * pager has three pages, the icon indicator has three icons with the first selected and the second
 * not, and the ringtone list shows the three bundled names in this order.
 */
package com.brinerex.iphone7.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void startShowsThreePagesWithTheirIndicatorAndTheBundledRingtones() {
        MainActivity activity = app.launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The icons are children of the first child of the iconIndicator view, not of that view
        // itself, which is why there are two casts.
        ViewGroup icons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.iconIndicator)).getChildAt(0);
        assertEquals(3, icons.getChildCount());
        assertTrue(icons.getChildAt(0).isSelected());
        assertFalse(icons.getChildAt(1).isSelected());
        ListView list = activity.findViewById(R.id.list_ringtone);
        assertEquals(Arrays.asList("Classic Bell", "Soft Chime", "Morning Beep"), AppRule.names(list));
    }
}
