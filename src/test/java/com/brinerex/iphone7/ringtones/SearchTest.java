/*
 * Drives SearchFragment's page. openSearchPage moves the pager to the search page before every
 * test and keeps its box and result list. search sets the text and fires the keyboard's search
 * action, and requests counts the server requests that contain a given part. Results are the local
 * matches followed by server pages of twenty; selecting the last row asks for the next offset, and
 * typing asks the server for suggestions.
 */
package com.brinerex.iphone7.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.brinerex.iphone7.ringtones.fragment.SearchFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public AppRule app = new AppRule();
    private MainActivity activity;
    private AutoCompleteTextView box;
    private ListView list;

    @Before
    public void openSearchPage() {
        activity = app.launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(Utils.SearchFrag);
        // Idling lets the fragment's views exist before they are looked up.
        AppRule.idle();
        box = activity.findViewById(R.id.search_box);
        list = AppRule.pageList(activity, SearchFragment.class);
    }

    private long requests(String part) {
        // Counts under the list's own lock, as the server may still be recording requests.
        synchronized (app.server.requests) {
            return app.server.requests.stream().filter(r -> r.contains(part)).count();
        }
    }

    private void search(String text) {
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void emptyQueryListsTrendingKeywordsAndTappingOneSearchesIt() {
        assertEquals(View.VISIBLE, box.getVisibility());
        // With nothing typed, the list shows five keyword rows, the first being the search_trends
        // row.
        AppRule.waitFor(() -> AppRule.names(list).size() == 5);
        assertEquals(Arrays.asList("search_trends", "iPhone 7", "piano", "bell", "guitar"), AppRule.names(list));

        AppRule.row(list, "bell").findViewById(R.id.ringtone_list_name).performClick();
        assertEquals("bell", box.getText().toString());
        // Tapping a keyword puts it in the box and runs the search, which gives the two bell
        // ringtones.
        AppRule.waitFor(() -> AppRule.names(list).equals(Arrays.asList("Classic Bell", "Bell Tower")));
    }

    @Test
    public void aQueryListsLocalMatchesThenServerPagesOfTwentyUntilOneIsEmpty() throws InterruptedException {
        search("o");
        // 22 rows: the two local matches for "o", then the first server page of twenty.
        AppRule.waitFor(() -> AppRule.names(list).size() == 22);
        assertEquals(Arrays.asList("Soft Chime", "Morning Beep", "Piano Rise"), AppRule.names(list).subList(0, 3));

        // Selecting the last row, index 21, asks for the page at offset 20; that page adds one
        // row, for 23.
        list.setSelection(21);
        AppRule.waitFor(() -> {
            // Each poll moves the main looper on by 20 ms so the delayed paging check can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return AppRule.names(list).size() == 23;
        });
        assertEquals(1, requests("offset=20&limit=20"));

        Thread.sleep(1100); // the list pages at most once a second
        // Row 22 is now the last row, so selecting it asks for offset 40; that page is empty, so
        // the toast says there are no more.
        list.setSelection(22);
        AppRule.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return "No more ringtones found".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(1, requests("offset=40&limit=20"));
    }

    @Test
    public void aQueryIsSentEncodedAndOfflineOnlyLocalMatchesShow() {
        // The leading space is trimmed, and the inner space is sent as %20.
        search(" piano night");
        AppRule.waitFor(() -> AppRule.names(list).equals(Arrays.asList("Piano Night")));
        assertEquals(1, requests("ringtones?q=piano%20night&"));

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search("chime");
        AppRule.idle();
        // Offline, only the local match shows, and a toast reports the lost connection.
        assertEquals(Arrays.asList("Soft Chime"), AppRule.names(list));
        assertEquals("Internet is disconnected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEarlierSearchsResultIsNotShownAndNoneComesAfterThePageIsLeft() throws InterruptedException {
        search("piano");
        // harp is searched before piano's answer is shown, and only harp's result may end up in
        // the list.
        search("harp");
        // Waiting for harp's request as well as the size makes sure the single row is not left
        // over from piano.
        AppRule.waitFor(() -> requests("ringtones?q=harp&") == 1 && AppRule.names(list).size() == 1);
        assertEquals(Arrays.asList("Harp Echo"), AppRule.names(list));

        search("nothing like it");
        // The answer to this last search must not reach the list once the page has been left.
        app.leaveBeforeTasksEnd();
    }

    @Test
    public void typingSuggestsUpToFiveRingtonesAndPickingOneSearchesIt() {
        box.requestFocus();
        box.setText("piano");
        AppRule.waitFor(() -> box.getAdapter().getCount() == 5);
        // Setting the same text again must not send another suggestion request.
        box.setText("piano");
        AppRule.waitFor(() -> box.getAdapter().getCount() == 5);
        assertEquals(1, requests("suggestion?q=piano&"));

        // the drop-down's pick of its third row
        box.getOnItemClickListener().onItemClick(null, null, 2, 2);
        // Picking a suggestion fills the box with its name and searches it, sent encoded as
        // Piano%20Night.
        assertEquals("Piano Night", box.getText().toString());
        AppRule.waitFor(() -> AppRule.names(list).equals(Arrays.asList("Piano Night")));
        assertTrue(requests("ringtones?q=Piano%20Night&") == 1);
    }
}
