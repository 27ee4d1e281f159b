/*
 * Drives the more-apps page of a launched MainActivity against the server that AppRule holds. A
 * click on the bottom bar's more-apps action fills the grid with the server's three apps, and
 * DownloadImageTask loads each icon and keeps a saved copy. A tap on an icon or title opens the
 * app's link and reports the click to the server, which counts it under the app's id. openMoreApps
 * must run before any grid row is read, because the rows exist only once the list has arrived.
 */
package com.brinerex.iphone7.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.iphone7.ringtones.request.LoadImageInfo;
import com.brinerex.iphone7.ringtones.request.DownloadImageTask;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Waits for exactly three children because the server's list has three apps; before that,
     * getChildAt returns null for rows not yet laid out.
     */
    private GridView openMoreApps(MainActivity activity) {
        activity.findViewById(R.id.moreapp_action).performClick();
        GridView grid = activity.findViewById(R.id.gridview);
        AppRule.waitFor(() -> grid.getChildCount() == 3);
        return grid;
    }

    /**
     * The row must already be laid out, or getChildAt returns null and the lookup fails.
     */
    private static ImageView icon(GridView grid, int i) {
        return grid.getChildAt(i).findViewById(R.id.icon_more_app);
    }

    @Test
    public void moreAppsShowsTheServersAppsAndATapOpensTheLinkAndReportsIt() {
        MainActivity activity = app.launch();
        GridView grid = openMoreApps(activity);
        assertEquals("Ringtone Maker", ((TextView) grid.getChildAt(0).findViewById(R.id.title_more_app)).getText().toString());
        // The icon is set asynchronously, so the check for the saved file waits until a drawable
        // is there.
        AppRule.waitFor(() -> icon(grid, 0).getDrawable() != null);
        assertTrue(DownloadImageTask.fileImage(activity, "app1.png").exists());

        icon(grid, 0).performClick();
        // getNextStartedActivity pops the oldest recorded start, so this is the intent started by
        // the tap above.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://apps.example/ringtone-maker", link.getDataString());
        // The report goes out in the background; clicks counts taps per app id, so one tap must
        // give exactly 1 under id "1".
        AppRule.waitFor(() -> Integer.valueOf(1).equals(app.server.clicks.get("1")));
    }

    @Test
    public void aNonHttpLinkOpensNothingButTheClickIsReported() {
        MainActivity activity = app.launch();
        GridView grid = openMoreApps(activity);
        // Row 2 is the third app, whose link is not http; this tap goes to its title rather than
        // its icon.
        grid.getChildAt(2).findViewById(R.id.title_more_app).performClick();
        // Null means no activity was started at all, yet the report below still has to arrive.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppRule.waitFor(() -> Integer.valueOf(1).equals(app.server.clicks.get("3")));
    }

    @Test
    public void offlineWithNothingLoadedTheNoInternetPanelShowsOnResume() {
        MainActivity activity = app.launch();
        // Clearing the active network makes the app see no connection before the more-apps action
        // asks for the list.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.moreapp_action).performClick();
        AppRule.idle();
        // With no network the grid stays empty, which is the case where resuming shows the panel.
        assertEquals(0, ((GridView) activity.findViewById(R.id.gridview)).getCount());
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and then resuming through Instrumentation runs the activity's resume path, where
        // the no-internet panel is shown.
        host.callActivityOnPause(activity);
        host.callActivityOnResume(activity);
        AppRule.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_noInternet).getVisibility());
    }

    @Test
    public void aSavedIconIsReadFromTheCacheAndTheDefaultShowsWhenNothingDecodes() {
        MainActivity activity = app.launch();
        GridView grid = openMoreApps(activity);
        AppRule.waitFor(() -> icon(grid, 0).getDrawable() != null);
        // This is the URL the first row's icon used, so the next task can find the copy saved
        // earlier.
        String iconUrl = app.server.base() + "storage/icons/app1.png";

        ImageView again = new ImageView(activity);
        DownloadImageTask.newDownloadImageTask(LoadImageInfo.newLoadImageInfo(activity, again)).execute(iconUrl);
        AppRule.waitFor(() -> again.getDrawable() != null);
        // There is still only one request for the icon, so the second task read the saved file
        // instead of fetching it again.
        assertEquals(1, app.server.requests.stream().filter(r -> r.equals("/storage/icons/app1.png")).count());

        ImageView fallback = new ImageView(activity);
        // An ftp URL is not fetched, so the test only needs the view to end up with some drawable,
        // the default one.
        DownloadImageTask.newDownloadImageTask(LoadImageInfo.newLoadImageInfo(activity, fallback).with("app1.png")).execute("ftp://none/x.png");
        AppRule.waitFor(() -> fallback.getDrawable() != null);
        assertNotNull(fallback.getDrawable());

        // an image that does not decode, as data that is no image does on a device, is not kept
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        ImageView broken = new ImageView(activity);
        // An mp3 from storage is fetched as if it were an icon; with invalid image data refused,
        // it does not decode, so the view gets the default and no 101.mp3 file is saved.
        DownloadImageTask.newDownloadImageTask(LoadImageInfo.newLoadImageInfo(activity, broken).with("app1.png")).execute(app.server.base() + "storage/ring/101.mp3");
        AppRule.waitFor(() -> broken.getDrawable() != null);
        assertFalse(DownloadImageTask.fileImage(activity, "101.mp3").exists());
    }
}
