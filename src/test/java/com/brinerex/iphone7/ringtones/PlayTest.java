/*
 * Exercises playback from the ringtone list through the shared RingtonePlayer. A tap on a row's
 * name starts or resumes play, a tap on its status icon pauses it, and a ringing call pauses
 * whatever is playing. The data source is the local file for a tone saved on the device and the
 * storage URL for a server tone. player reads the private mPlayer field so tests can check the
 * MediaPlayer's state directly, and play is shared with SetRingtoneTest.
 */
package com.brinerex.iphone7.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinerex.iphone7.ringtones.model.Ringtone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Reads mPlayer by reflection from the instance that getInstances returns; any lookup failure
     * becomes an AssertionError, so the test fails instead of going on.
     */
    static MediaPlayer player() {
        try {
            Field field = RingtonePlayer.class.getDeclaredField("mPlayer");
            field.setAccessible(true);
            return (MediaPlayer) field.get(RingtonePlayer.getInstances());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int backgroundOf(View row) {
        ImageView icon = row.findViewById(R.id.icon_list_ringtone_status);
        // The playing and pause icons are told apart by the drawable resource the icon's
        // background was created from.
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    static Ringtone play(View row) {
        // The row layout's tag holds the row's Ringtone, so the test can watch its status.
        Ringtone ring = (Ringtone) row.findViewById(R.id.list_ringtone_layout).getTag();
        row.findViewById(R.id.ringtone_list_name).performClick();
        // Playback starts asynchronously, and the status "playing" is the sign that it has begun.
        AppRule.waitFor(() -> "playing".equals(ring.getStatus()));
        return ring;
    }

    @Test
    public void tapsPlayPauseAndResumeARingtoneWithItsIconAndProgress() {
        MainActivity activity = app.launch();
        View row = AppRule.row(activity.findViewById(R.id.list_ringtone), "Classic Bell");
        Ringtone ring = play(row);
        assertTrue(player().isPlaying());
        // Letting 600 ms of main-looper time pass runs the delayed UI updates that set the playing
        // icon and show the progress bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(R.drawable.icon_playing, backgroundOf(row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressBarTimeRingDetail).getVisibility());

        // The status icon pauses the tone; the name tap further down resumes the same tone.
        row.findViewById(R.id.icon_list_ringtone_status).performClick();
        assertFalse(player().isPlaying());
        assertEquals("pause", ring.getStatus());
        assertEquals(R.drawable.icon_pause, backgroundOf(row));

        row.findViewById(R.id.ringtone_list_name).performClick();
        assertTrue(player().isPlaying());
        assertEquals("playing", ring.getStatus());
    }

    @Test
    public void aRingingCallPausesThePlayingRingtoneOnly() {
        MainActivity activity = app.launch();
        View row = AppRule.row(activity.findViewById(R.id.list_ringtone), "Classic Bell");
        Ringtone ring = (Ringtone) row.findViewById(R.id.list_ringtone_layout).getTag();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // A ringing call while nothing is playing sets the row's status to stop.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppRule.idle();
        assertEquals("stop", ring.getStatus());

        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The call has ended, so the tone can play again before the second ring.
        play(row);
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppRule.idle();
        assertFalse(player().isPlaying());
        assertEquals("pause", ring.getStatus());
        assertEquals(R.drawable.icon_pause, backgroundOf(row));
    }

    @Test
    public void aCachedRingtonePlaysFromItsFileAndAServerOneFromStorage() {
        // loadSettings first saves the server's cached ringtone, so Cached Harp is already in the
        // list when the activity starts.
        MainApplication.get().loadSettings();
        MainActivity activity = app.launch();
        ListView list = activity.findViewById(R.id.list_ringtone);

        play(AppRule.row(list, "Cached Harp"));
        String cached = Utils.fileMp3(activity, "201.mp3").getPath();
        // A saved tone plays from its local file path, built the way Utils.fileMp3 names the file.
        assertEquals(DataSource.toDataSource(activity, Uri.parse(cached)), shadowOf(player()).getDataSource());


        activity.findViewById(R.id.new_ring_action).performClick();
        play(AppRule.row(list, "Piano Light"));
        // A tone from the new list plays from the storage base plus its file path, here
        // ring/104.mp3.
        assertEquals(DataSource.toDataSource(app.server.base() + "storage/ring/104.mp3"), shadowOf(player()).getDataSource());
    }

    @Test
    public void anOnlineRingtoneOfflineOpensTheWifiDialog() {
        MainActivity activity = app.launch();
        ListView list = activity.findViewById(R.id.list_ringtone);
        activity.findViewById(R.id.new_ring_action).performClick();
        View row = AppRule.row(list, "Piano Light");
        // The connection drops after the list has loaded, so the row exists but playing it needs
        // the network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        row.findViewById(R.id.ringtone_list_name).performClick();
        AppRule.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK opens the Wi-Fi settings screen and dismisses the dialog.
        dialog.findViewById(R.id.dlog_connect_btn_ok).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // A second online row brings the dialog back; cancel closes it, and nothing plays.
        AppRule.row(list, "Piano Bright").findViewById(R.id.ringtone_list_name).performClick();
        AppRule.idle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dlog_connect_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(player().isPlaying());
    }
}
