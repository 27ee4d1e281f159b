/*
 * Shows a dialog for one Ringtone whose option views are each tagged with the RingtoneType taken
 * from allAction. A click reads that tag, calls setRingtone and then dismisses the dialog. Offline
 * ringtones are copied and registered in the media store at once. For online ones, an AsyncTask
 * does the copy and stores the result in the volatile ringUri, while a separate thread polls that
 * field and applies the tone once it appears. onPostExecute hides the wait views and, for
 * downloads, records the ringtone in Preferences and refreshes the activity's list.
 */
package com.brinerex.iphone7.ringtones;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinerex.iphone7.ringtones.contact.PHONE731;
import com.brinerex.iphone7.ringtones.enums.RingtoneType;
import com.brinerex.iphone7.ringtones.model.Ringtone;
import com.brinerex.iphone7.ringtones.request.DataLoader;
import com.brinerex.iphone7.ringtones.request.UrlBuilder;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Custom dialog set ringtone
 */
public class SetRingtoneDialog extends Dialog {

    /**
     * Owning activity, used for the content resolver, UI-thread toasts and starting the contact
     * picker.
     */
    private MainActivity activity;
    /**
     * Its obj is the Ringtone being acted on; clickSetRingtone reads it again on each click.
     */
    private Message message;
    /**
     * The wait views are shown while an online copy runs and are hidden again in onPostExecute.
     */
    private ProgressBar waitProgressBar;
    private TextView waitText;
    private static String TAG = "SetRingtoneDialog";

    /**
     * Only forwards to Dialog; it sets none of this class's fields and loads no layout.
     */
    protected SetRingtoneDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * message.obj must be a Ringtone, because it is cast without a check.
     */
    private SetRingtoneDialog(MainActivity activity, Resources resource, Message message) {
        super(activity);
        this.activity = activity;
        // A transparent window background, so only the layout's own drawing is visible.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.set_ringtone_layout);
        this.message = message;
        RelativeLayout layoutDetailRingtone = (RelativeLayout) this.findViewById(R.id.layout_detail_ringtone);
        waitProgressBar = (ProgressBar) layoutDetailRingtone.findViewById(R.id.progress_bar_waiting);
        // The wait views start hidden; clickSetRingtone shows them only for online ringtones.
        waitProgressBar.setVisibility(View.GONE);
        waitText = (TextView) layoutDetailRingtone.findViewById(R.id.text_set_online);
        waitText.setVisibility(View.GONE);
        Ringtone ringtone = (Ringtone) message.obj;
        // The download option is hidden when there is nothing to download: the ringtone is local,
        // or its hash is already in the downloaded record.
        if(!ringtone.isOnline() || Preferences.getInstance().hasDonwloaded(ringtone.getHash())){
           layoutDetailRingtone.findViewById(R.id.text_set_download).setVisibility(View.GONE);
        }

        RelativeLayout mainDetail = (RelativeLayout) layoutDetailRingtone.findViewById(R.id.layout_detail_action);
        // cancelListener and clickSetRingtone are instance field initializers, which run right
        // after super(activity), so both are set before this constructor body uses them.
        registerActions(mainDetail);

        this.findViewById(R.id.cancel).setOnClickListener(cancelListener);
    }

    public static void showFileSaveDialog(MainActivity activity, Resources resource, Message message) {
        new SetRingtoneDialog(activity, resource, message).show();
    }

    /**
     * Maps each action view id to the RingtoneType it applies. SparseArray iterates in ascending
     * id order, which only affects the order in which the listeners are set.
     */
    private static final SparseArray<RingtoneType> allAction = new SparseArray<RingtoneType>() {{
        put(R.id.text_set_call, RingtoneType.RINGTONE);
        put(R.id.text_set_sms, RingtoneType.NOTIFICATION);
        put(R.id.text_set_alarm, RingtoneType.ALARM);
        put(R.id.text_set_contact, RingtoneType.CONTACT);
        put(R.id.text_set_download, RingtoneType.DOWNLOAD);
    }};

    private void registerActions(RelativeLayout main) {
        for (int i = 0; i < allAction.size(); i++) {
            registerAction(main, allAction.keyAt(i), allAction.valueAt(i));
        }
    }

    private void registerAction(RelativeLayout main, int viewId, RingtoneType type) {
        View view = activity.getViewById(main, viewId);
        // clickSetRingtone casts this tag back to RingtoneType.
        view.setTag(type);
        view.setOnClickListener(clickSetRingtone);
    }

    /**
     * It is written by the AsyncTask's background thread and read by the polling thread, hence
     * volatile. null means the copy has not finished, or has failed.
     */
    private volatile Uri ringUri = null;

    // copies the ringtone file and registers it in the media store
    private Uri saveToMediaStore(Ringtone item, RingtoneType type) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        // Each type except CONTACT adds a boolean column named by its getType(), true only for the
        // requested type. For example, for ALARM only ALARM's column is true, and for CONTACT
        // every added column is false.
        for (RingtoneType f : RingtoneType.values()) {
            if (f != RingtoneType.CONTACT) {
                values.put(f.getType(), f.getType().equals(type.getType()));
            }
        }
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri uri = null;
        // A null copy skips all media-store work and returns null, which callers treat as failure.
        File destFile = Utils.copyRing(activity.getApplicationContext(), item, type);
        if (destFile != null) {
            if (type == RingtoneType.DOWNLOAD) {
                item.getHash();
                // For downloads, the copied file's path is passed to item.file before
                // onPostExecute clones the ringtone for the cache.
                item.file(destFile.getPath());
            }
            try {
                values.put(MediaStore.MediaColumns.ARTIST, "ringtones.example");
                values.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, destFile.getName());
                values.put(MediaStore.MediaColumns.SIZE, destFile.length());
                Uri newUri = MediaStore.Audio.Media.getContentUriForPath(destFile.getAbsolutePath());
                // uri is set before the delete, so an exception from the delete still lets the
                // insert run. An exception from getContentUriForPath leaves uri null.
                uri = newUri;
                String where = MediaStore.MediaColumns.DATA + "=?";
                // Removes any row already pointing at this path, so saving the same file again
                // does not leave duplicate entries.
                activity.getContentResolver().delete(newUri, where, new String[]{destFile.getAbsolutePath()});
            } catch (Exception e) {
                Utils.LOG(e, TAG, "Exception");
            }
            if (uri != null) {
                // The caller applies the inserted row's URI, not the table URI. insert may return
                // null, which counts as failure.
                uri = activity.getContentResolver().insert(uri, values);
            }
        }
        return uri;
    }

    /**
     * Posts to the UI thread, so both the polling thread and the main thread can call it.
     */
    private void showToast(final int toast) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * DOWNLOAD only reports success: the file is saved, but no default is changed. On success,
     * MainApplication is also asked to show an interstitial.
     */
    private void applyRingtone(Uri uri, RingtoneType type) {
        if (uri != null) {
            if (type != RingtoneType.DOWNLOAD) {
                RingtoneManager.setActualDefaultRingtoneUri(activity, type.getMediaType(), uri);
            }
            showToast(type.getOk());
            MainApplication.get().showInterstitial();
        } else {
            showToast(type.getNok());
        }
    }


    /**
     * Offline ringtones are handled synchronously on the calling thread; online ones split the
     * work between an AsyncTask and a polling thread.
     */
    private void setRingtone(final Ringtone item, final RingtoneType type) {
        if (!item.isOnline()) {
            Uri uri = saveToMediaStore(item, type);
            if (type == RingtoneType.CONTACT) {
                chooseContact(uri);
            } else {
                applyRingtone(uri, type);
            }
        } else {
            // Reset so that the poller cannot act on a URI left over from an earlier online
            // action.
            ringUri = null;
            new AsyncTask<ObjectInput, Integer, Ringtone>() {

                @Override
                protected Ringtone doInBackground(ObjectInput... params) {
                    ObjectInput input = params[0];
                    Ringtone downloadRing = input.ringtone;
                    ringUri = saveToMediaStore(downloadRing, input.type);
                    return downloadRing;
                }

                @Override
                protected void onPostExecute(Ringtone ring) {
                    waitText.setVisibility(View.GONE);
                    waitProgressBar.setVisibility(View.GONE);
                    if (ringUri == null) {
                        // The copy failed: nothing is listed, and the waiting thread applies nothing.
                        showToast(type.getNok());
                    } else if (type == RingtoneType.DOWNLOAD) {
                        Preferences preferences = Preferences.getInstance();
                        // Adds the hash, so hasDonwloaded hides the download option the next time
                        // the dialog opens.
                        preferences.putDonwloaded(String.valueOf(ring.getHash()));
                        Set<String> downloadData = new HashSet<String>(preferences.getStringSet(Preferences.Keys.RINGTONE_CACHE_DATA, new HashSet<String>()));
                        // The clone is marked offline and indexed one past the current size; for
                        // example, with 3 cached entries it gets index 4.
                        downloadData.add(ring.clone().online(false).setIndex(downloadData.size()+1).toString());
                        preferences.putStringSet(Preferences.Keys.RINGTONE_CACHE_DATA, downloadData);
                        // Refreshes the activity's list so that the new cached entry appears.
                        activity.updateListView();
                    }

                }
            }.execute(new ObjectInput(item, type));
            // waits for the background copy to finish, then applies the ringtone
            Thread thread = new Thread() {
                public void run() {
                    // Polls every 300 ms and stops once retry exceeds 50, about 15 seconds in all.
                    // On timeout nothing is applied; a failed copy's toast comes from onPostExecute.
                    int retry = 0;
                    while (true) {
                        try {
                            if (ringUri != null) {
                                if (type == RingtoneType.CONTACT) {
                                    chooseContact(ringUri);
                                } else {
                                    applyRingtone(ringUri, type);
                                }
                                // After the tone is applied or the contact picker is opened,
                                // requests the download callback URL built for this ringtone's id.
                                DataLoader.getSource(UrlBuilder.getInstance().download().callbackWidth(item.getId()), false);
                                break;
                            } else {
                                sleep(300);
                                retry++;
                            }
                            if (retry > 50) {
                                break;
                            }
                        } catch (InterruptedException e) {
                            Utils.LOG(e, TAG, "Thread waiting error: ");
                            break;
                        } catch (Exception e) {
                            Utils.LOG(e, TAG, "InterruptedException error: ");
                            break;
                        }
                    }
                }
            };
            // Started right after execute returns, so polling begins while the copy is still
            // running.
            try {
                thread.start();
            } catch (Exception e) {
                Utils.LOG(e, TAG, "InterruptedException error: ");
            }
        }
    }


    /**
     * Opens PHONE731 explicitly with ACTION_EDIT on the saved URI; its result comes back to the
     * activity under REQUEST_CODE_CHOOSE_CONTACT. Returns true even when starting it fails, since
     * failures are only logged.
     */
    private boolean chooseContact(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, uri);
            intent.setClassName(MainActivity.class.getPackage().getName(), PHONE731.class.getName());
            activity.startActivityForResult(intent, Utils.REQUEST_CODE_CHOOSE_CONTACT);
        } catch (Exception e) {
            Utils.LOG(e, "Couldn't open Choose Contact window");
        }
        return true;
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {

        public void onClick(View view) {
            dismiss();
        }
    };

    /**
     * The finally block dismisses the dialog even if setRingtone throws. For online ringtones, the
     * dialog closes while the copy continues in the background.
     */
    private View.OnClickListener clickSetRingtone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                RingtoneType type = (RingtoneType) v.getTag();
                Ringtone ringtone = (Ringtone) message.obj;
                if (ringtone.isOnline()) {
                    waitProgressBar.setVisibility(View.VISIBLE);
                    waitText.setText(getContext().getString(R.string.set_online, type.getValueType()));
                    waitText.setVisibility(View.VISIBLE);
                }
                setRingtone(ringtone, type);
            } finally {
                dismiss();
            }
        }
    };


    /**
     * Bundles the ringtone and its type into the single parameter type that the AsyncTask takes.
     */
    private class ObjectInput {

        public Ringtone ringtone;
        public RingtoneType type;

        public ObjectInput(Ringtone ringtone, RingtoneType type) {
            this.ringtone = ringtone;
            this.type = type;
        }
    }


}
