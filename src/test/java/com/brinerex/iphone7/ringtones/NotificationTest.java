/*
 * Runs NotificationService rounds against the test server. A round posts the first notification
 * not yet sent, adds its id to the idSentList preference, and passes the sent ids in the next
 * request. A tap on the notification opens MainActivity on the search or more-apps page. The hour
 * helpers move the default time zone so the local clock reads a chosen hour, and restoreZone puts
 * the original zone back after each test.
 */
package com.brinerex.iphone7.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.brinerex.iphone7.ringtones.fragment.SearchFragment;
import com.brinerex.iphone7.ringtones.service.NotificationService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Rule
    public AppRule app = new AppRule();
    /**
     * Captured when the test instance is made, before any helper changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local hour the given one by the default time zone's offset from UTC. */
    private static void hour(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For example, at 14 UTC, hour(6) gives an offset of -8 and sets GMT-08:00, and hour(23)
        // gives +9 and sets GMT+09:00.
        int offset = hour - utc;
        // %02d pads the hour to two digits, as the custom GMT zone id form expects.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:00", offset < 0 ? "-" : "+", Math.abs(offset))));
    }

    /** A daytime hour on UTC's date, so the app's date and the server's agree. */
    private static void daytime() {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Clamping the current UTC hour to 7..22 keeps the offset at zero inside that range and
        // small outside it, so the local date stays UTC's; at 3 UTC it picks 7 and sets GMT+04:00.
        hour(Math.max(7, Math.min(22, utc)));
    }

    private static List<Notification> posted() {
        // Notifications are posted through the application's manager, so that is the manager whose
        // shadow records them.
        NotificationManager manager = (NotificationManager) MainApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static Intent opened(Notification notification) {
        // The intent saved in the PendingIntent is what a tap on the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void bootStartsTheNotificationService() {
        // Both the standard boot action and the quick-boot action must start the service.
        for (String boot : new String[]{Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON"}) {
            MainApplication.get().sendBroadcast(new Intent(boot));
            AppRule.idle();
            Intent started = shadowOf(MainApplication.get()).getNextStartedService();
            // the ads SDK's own bind intent, with no component, may be recorded first
            while (started.getComponent() == null) {
                started = shadowOf(MainApplication.get()).getNextStartedService();
            }
            assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aRoundPostsTheFirstUnsentNotificationWhichOpensItsSearch() {
        daytime();
        // Building the service runs only onCreate; each round is started by calling
        // createNotification directly.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.createNotification();
        Notification first = posted().get(0);
        assertEquals("New on iPhone 7 Ringtones", shadowOf(first).getContentTitle().toString());
        assertEquals("Piano ringtones are trending", shadowOf(first).getBigText().toString());
        assertEquals("piano", opened(first).getStringExtra("onSearchKey"));

        // Launching with the notification's own intent checks the whole path from a tap to the
        // search results.
        MainActivity activity = app.launch(opened(first));
        assertEquals(Utils.SearchFrag, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        ListView search = AppRule.pageList(activity, SearchFragment.class);
        // The search for piano gives 15 rows from the server, and the first name is compared only
        // once all of them are there.
        AppRule.waitFor(() -> AppRule.names(search).size() == 15);
        assertEquals("Piano Rise", AppRule.names(search).get(0));
    }

    @Test
    public void sentNotificationsAreNotSentAgainAndAMoreAppOneOpensThatPage() {
        daytime();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.createNotification();
        service.createNotification();
        service.createNotification();
        // Three rounds give two posts: by the third round, n1 and n2 are both in idSentList, so
        // nothing is left to post.
        assertEquals(2, posted().size());
        assertEquals("n1,n2", Preferences.getInstance().getString("idSentList"));
        // The latest request carries the sent ids as the sentid parameter, in the order they were
        // stored.
        assertTrue(app.server.requests.get(app.server.requests.size() - 1).contains("sentid=n1,n2&"));

        // The more-apps notification is found by its title, so the test does not depend on the
        // order of posted notifications.
        Intent moreApp = opened(posted().stream().filter(n -> shadowOf(n).getContentTitle().toString().equals("Try our apps")).findFirst().get());
        assertEquals("1", moreApp.getStringExtra("openApp"));
        MainActivity activity = app.launch(moreApp);
        assertEquals(Utils.MoreAppFrag, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void nothingIsPostedAtNightAndFromElevenOverFiftySentIdsAreCleared() {
        // 51 entries is one more than fifty, the count above which the list gets cleared.
        Preferences.getInstance().putValue("idSentList", String.join(",", Collections.nCopies(51, "old")));
        hour(6);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.createNotification();
        assertEquals(0, posted().size());
        // At 6 o'clock nothing is posted and the list is left as it was, so the clearing is tied
        // to the late hour and not to every round.
        assertEquals(51, Preferences.getInstance().getString("idSentList").split(",").length);

        hour(23);
        service.createNotification();
        assertEquals(0, posted().size());
        // At 23 the round still posts nothing, but the over-long list is emptied.
        assertEquals("", Preferences.getInstance().getString("idSentList"));
    }
}
