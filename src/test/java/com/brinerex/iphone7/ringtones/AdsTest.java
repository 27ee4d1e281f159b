/*
 * Robolectric tests of how the app asks for ads, with the ad library's interstitial and banner
 * replaced by shadow classes that only count calls. The tests drive the real activity through
 * AppRule, which launches it against the server that AppRule starts and waits for background work,
 * then check the counters and the visibility of ad views. The counters are static and outlive each
 * test, so reset clears them before every test, and the interstitial's load count is compared as a
 * difference instead.
 */
package com.brinerex.iphone7.ringtones;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import server.HostProviders;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdsTest.CountingInterstitial.class, AdsTest.Banner.class}, instrumentedPackages = "com.google.android.gms.ads")
public class AdsTest {
    @Rule
    public AppRule app = new AppRule();

    /** The ad network's interstitial, which can't be had here: it counts what the app asks of it. */
    @Implements(InterstitialAd.class)
    public static class CountingInterstitial {
        /**
         * Static because Robolectric makes one shadow per interstitial object; the tests set
         * loaded to true so isLoaded reports an ad ready to show.
         */
        static boolean loaded;
        static int loads;
        static int shows;

        @Implementation
        protected void loadAd(AdRequest request) {
            loads++;
        }

        @Implementation
        protected boolean isLoaded() {
            return loaded;
        }

        @Implementation
        protected void show() {
            shows++;
        }
    }

    /** The ad network's banner: it counts the ads asked of a destroyed one. */
    @Implements(className = "com.google.android.gms.ads.BaseAdView")
    public static class Banner extends org.robolectric.shadows.ShadowViewGroup {
        static int loadsWhenDestroyed;
        /**
         * Kept per banner view, unlike the static count, so only loads on the same destroyed view
         * are counted.
         */
        private boolean destroyed;

        @Implementation
        protected void destroy() {
            destroyed = true;
        }

        @Implementation
        protected void loadAd(AdRequest request) {
            loadsWhenDestroyed += destroyed ? 1 : 0;
        }
    }

    @Before
    public void reset() {
        Banner.loadsWhenDestroyed = 0;
        // loads is not reset here; the interstitial test reads it after launch and checks the
        // increase.
        CountingInterstitial.loaded = false;
        CountingInterstitial.shows = 0;
    }

    @Test
    public void pagesShowTheBannerUnlessNativeRowsAreSupported() {
        MainActivity activity = app.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_gms_ads).getVisibility());
        // the first page's view is rebuilt when it comes back from the third
        activity.findViewById(R.id.moreapp_action).performClick();
        activity.findViewById(R.id.home_action).performClick();
        AppRule.idle();
        // A nonzero count would mean an ad was requested from a banner after destroy was called on
        // it.
        assertEquals(0, Banner.loadsWhenDestroyed);

        // The preference is written before the second launch so the new activity reads it, hides
        // the banner and puts ads into list rows.
        Preferences.getInstance().putBoolean(Preferences.Keys.SUPPORT_NATIVE, true);
        activity = app.launch();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_gms_ads).getVisibility());
        ListView list = activity.findViewById(R.id.list_ringtone);
        activity.findViewById(R.id.new_ring_action).performClick();
        AppRule.waitFor(() -> list.getAdapter().getCount() == 25);
        assertEquals(View.GONE, list.getAdapter().getView(5, null, list).findViewById(R.id.ads_layout).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(6, null, list).findViewById(R.id.ads_layout).getVisibility());
    }

    @Test
    public void aSetShowsTheLoadedInterstitialAndLoadsTheNext() {
        Robolectric.setupContentProvider(HostProviders.Media.class, "media");
        MainActivity activity = app.launch();
        // Read after launch, so loads made while starting are not counted; setting the alarm must
        // add exactly one.
        int loads = CountingInterstitial.loads;
        CountingInterstitial.loaded = true;
        AppRule.row(activity.findViewById(R.id.list_ringtone), "Classic Bell").findViewById(R.id.btn_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_set_alarm).performClick();
        AppRule.idle();
        assertEquals(1, CountingInterstitial.shows);
        assertEquals(loads + 1, CountingInterstitial.loads);
    }

    @Test
    public void everySixthPlayShowsTheInterstitialAndAPauseDoesNotCount() {
        MainActivity activity = app.launch();
        ListView list = activity.findViewById(R.id.list_ringtone);
        CountingInterstitial.loaded = true;
        activity.findViewById(R.id.new_ring_action).performClick();
        String[] names = {"Piano Light", "Piano Bright", "Xylophone Hop", "Piano Song", "Piano Drops", "Piano Calm"};
        for (int i = 0; i < 5; i++) {
            PlayTest.play(AppRule.row(list, names[i]));
        }
        assertEquals(0, CountingInterstitial.shows);
        View fifth = AppRule.row(list, names[4]);
        // Clicking the fifth row's name twice includes a pause, and the check below shows that
        // neither click counts toward the sixth play.
        fifth.findViewById(R.id.ringtone_list_name).performClick();
        fifth.findViewById(R.id.ringtone_list_name).performClick();
        assertEquals(0, CountingInterstitial.shows);
        PlayTest.play(AppRule.row(list, names[5]));
        // The show is only observed after the main looper runs its pending work.
        AppRule.idle();
        assertEquals(1, CountingInterstitial.shows);
    }
}
