/*
 * Covers the dialog that opens from a row's btn_click button: setting a tone as the ringtone
 * through the media provider, downloading a server tone, and setting a contact's ringtone through
 * the PHONE731 chooser. launch registers the media provider under the "media" authority before the
 * activity starts, so the inserted row and its flags can be read back from media.rows. openDialog
 * returns the latest dialog after the click.
 */
package com.brinerex.iphone7.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.brinerex.iphone7.ringtones.contact.PHONE731;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import server.HostProviders;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneTest {
    @Rule
    public AppRule app = new AppRule();
    private HostProviders.Media media;
    private MainActivity activity;
    private ListView list;

    @Before
    public void launch() {
        // The provider is registered before launch, so the app's inserts reach it.
        media = Robolectric.setupContentProvider(HostProviders.Media.class, "media");
        activity = app.launch();
        list = activity.findViewById(R.id.list_ringtone);
    }

    private Dialog openDialog(String name) {
        AppRule.row(list, name).findViewById(R.id.btn_click).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void setAsRingtoneCopiesTheFileAndMakesItTheDefault() {
        Dialog dialog = openDialog("Classic Bell");
        // A bundled tone offers no download action.
        assertEquals(View.GONE, dialog.findViewById(R.id.text_set_download).getVisibility());
        dialog.findViewById(R.id.text_set_call).performClick();
        AppRule.idle();

        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
        String path = media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA);
        // The copy gets a p7_ringtones name and is not empty.
        assertTrue(path.endsWith("/p7_ringtonesclassic_bell.mp3ll.mp3") && new File(path).length() > 0);
        assertEquals(true, media.rows.get(0).getAsBoolean("is_ringtone"));
        assertEquals(false, media.rows.get(0).getAsBoolean("is_alarm"));
        // The default ringtone setting now points at row id 1, the row just inserted.
        assertEquals(Uri.parse(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE)).getLastPathSegment(), "1");
    }

    @Test
    public void downloadListsTheRingtoneFirstToPlayFromItsFileReportsItAndIsNotOfferedAgain() {
        activity.findViewById(R.id.new_ring_action).performClick();
        Dialog dialog = openDialog("Piano Light");
        // A server tone that has not been downloaded offers the download action.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.text_set_download).getVisibility());
        dialog.findViewById(R.id.text_set_download).performClick();

        AppRule.waitFor(() -> "Ringtone downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // The downloaded tone is listed first, ahead of the three bundled tones.
        AppRule.waitFor(() -> AppRule.names(list).equals(Arrays.asList("Piano Light", "Classic Bell", "Soft Chime", "Morning Beep")));
        // The download is reported to the server under the tone's id, 112.
        AppRule.waitFor(() -> app.server.requests.stream().anyMatch(r -> r.startsWith("/us/download/112?")));

        PlayTest.play(AppRule.row(list, "Piano Light"));
        String file = Utils.dataDownloaded().get(0).getFile();
        // The tone now plays from its downloaded file rather than from storage.
        assertEquals(DataSource.toDataSource(activity, Uri.parse(file)), shadowOf(PlayTest.player()).getDataSource());

        activity.findViewById(R.id.new_ring_action).performClick();
        // Back on the new list, the same tone no longer offers a download.
        assertEquals(View.GONE, openDialog("Piano Light").findViewById(R.id.text_set_download).getVisibility());
    }

    @Test
    public void aDownloadThatFailsIsNotMarkedDownloaded() {
        activity.findViewById(R.id.new_ring_action).performClick();
        Dialog dialog = openDialog("Piano Light");
        // Stopping the server makes the download fail.
        app.server.stop();
        dialog.findViewById(R.id.text_set_download).performClick();
        // The online action is hidden once the attempt ends, and the download is still offered
        // afterwards, because nothing was marked as downloaded.
        AppRule.waitFor(() -> dialog.findViewById(R.id.text_set_online).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, openDialog("Piano Light").findViewById(R.id.text_set_download).getVisibility());
    }

    @Test
    public void contactActionOpensTheChooserThatSetsThePickedContactsRingtone() {
        // The contacts provider must be in place before the pick, so the update can be read back
        // from its rows.
        HostProviders.Contacts contacts = Robolectric.setupContentProvider(HostProviders.Contacts.class, ContactsContract.AUTHORITY);
        openDialog("Soft Chime").findViewById(R.id.text_set_contact).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser is started with ACTION_EDIT and carries the tone's URI as its data.
        assertEquals(Intent.ACTION_EDIT, chooser.getAction());
        assertEquals(PHONE731.class.getName(), chooser.getComponent().getClassName());

        PHONE731 contact = Robolectric.buildActivity(PHONE731.class, chooser).setup().get();
        // Picking the first contact writes the tone's URI as that contact's custom ringtone.
        shadowOf(contact.getListView()).performItemClick(0);
        assertEquals(chooser.getData().toString(), contacts.rows.get(0).getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        // Only contact 7 is updated.
        assertEquals(Arrays.asList("7"), Arrays.asList(contacts.updatedIds));
        assertEquals("Contact ringtone set", ShadowToast.getTextOfLatestToast());
        // The chooser finishes after the pick.
        assertTrue(contact.isFinishing());
    }
}
