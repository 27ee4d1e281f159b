/*
 * Plays one ringtone at a time through a single MediaPlayer held by a lazily created singleton.
 * play first runs prepare, which stops any current playback or refuses an online ringtone when
 * there is no connection. It then resolves a path (bundled asset, cached file, local file or
 * download URL), and an AsyncTask sets the data source and calls prepareAsync. Playback starts in
 * the prepared callback only while a row position is set through setCurrentPos; reset, which also
 * runs on completion, clears that position, the bound views and the loading index. An inner helper
 * polls the player every 500 ms to drive a progress bar and status icon, and registered listeners
 * hear of each start and each refused offline play.
 */
package com.brinerex.iphone7.ringtones;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinerex.iphone7.ringtones.listener.Event;
import com.brinerex.iphone7.ringtones.listener.EventListener;
import com.brinerex.iphone7.ringtones.model.Ringtone;
import com.brinerex.iphone7.ringtones.request.UrlBuilder;
import com.brinerex.iphone7.ringtones.ui.DialogWifiSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RingtonePlayer {
    /**
     * Number of counted starts after which doPlay resets playConter and asks for an interstitial.
     */
    private final int MAX_LISTEN = 5;
    /**
     * Single shared instance, created on the first getInstances call.
     */
    private static RingtonePlayer instances;
    /**
     * Created once in the constructor and reused for every ringtone; the background step of play
     * calls its reset before each new data source.
     */
    private MediaPlayer mPlayer;
    private Ringtone ringPlaying;
    private ImageView imgIconStatus;
    private String path;
    private ProgressBar progressBarTiming;
    /**
     * Latest background task started by play; prepare and the error listener cancel it.
     */
    private AsyncTask<Void, Void, Void> task;
    private UpdateTimeProgress updateTimeProgress;
    private Context context;
    /**
     * Raised by doPlay and pauseResume and lowered by pause, so a pause followed by a resume
     * leaves it unchanged.
     */
    private int playConter = 0;
    /**
     * Row position of the ringtone being loaded; -1 means none, and while it is -1 the prepared
     * callback does not start playback.
     */
    private long currentPos = -1;
    /**
     * Notified by doPlay on each start and by prepare when an online ringtone is refused for lack
     * of network.
     */
    private List<EventListener<Ringtone>> playEventListeners = new ArrayList<>();

    /**
     * play uses this context for cached and local file data sources and for the error toast, so it
     * has to be set before such ringtones are played.
     */
    public void setContext(Context context){
        this.context=context;
    }
    /**
     * The completion listener makes the player reset itself whenever a ringtone plays to its end.
     */
    private RingtonePlayer() {
        updateTimeProgress = new UpdateTimeProgress();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(playerDoneListener);

    }

    /**
     * Every caller gets the same player, and with it the same listeners and bound views.
     */
    public static RingtonePlayer getInstances() {
        if (instances == null) {
            instances = new RingtonePlayer();
        }
        return instances;
    }

    protected boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * UpdateTimeProgress.stop hides the bar, shows the normal icon and marks the ringtone "stop",
     * so it has to run before the fields it reads are nulled here. Clearing currentPos keeps a
     * still-pending prepare from starting playback.
     */
    public void reset() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayer.stop();
        }
        updateTimeProgress.stop();
        ringPlaying = null;
        progressBarTiming = null;
        imgIconStatus = null;
        indexLoading = -1;
        currentPos = -1;
    }

    /**
     * A ringing or answered call pauses the ringtone that plays; back to idle changes nothing.
     */
    public void activePhoneStateListener(Context ctx) {
        TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // The isPlaying check keeps pause, and its lowering of playConter, from running
                // when nothing is playing.
                if (state != TelephonyManager.CALL_STATE_IDLE && isPlaying()) {
                    pause();
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public long getPos() {
        return currentPos;
    }

    public void setCurrentPos(long currentPos) {
        this.currentPos = currentPos;
    }

    /**
     * The row id is the same value as getPos.
     */
    public long getRowID() {

        return getPos();
    }

    /**
     * Row index whose ringtone is loading; -1 means nothing is loading, and every exit of play's
     * loading path sets it back to -1.
     */
    private Integer indexLoading = -1;

    public Integer getIndexLoading() {
        return indexLoading;
    }

    public void setIndexLoading(Integer indexLoading) {
        this.indexLoading = indexLoading;
    }

    private MediaPlayer.OnCompletionListener playerDoneListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            reset();
        }
    };
    /**
     * Any active playback is stopped first: its task is cancelled, reset runs, and the calling
     * thread sleeps 100 ms. Returns false after notifying listeners and opening the Wi-Fi settings
     * dialog when the ringtone is online and the device has no connection; otherwise returns true.
     */
    private boolean prepare(Activity acti, Ringtone ring) {
        if (mPlayer.isPlaying()) {
            if (task != null) {
                task.cancel(true);
            }
            reset();
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ring.isOnline() && (!NetworkState.isOnline(acti))) {
            for (EventListener<Ringtone> eventListener : playEventListeners) {
                eventListener.onEvent(new Event<>("Ringtone", ring));
            }
            DialogWifiSetting.openDailog(acti);

            return false;
        }
        return true;
    }

    /**
     * Resolves the source path on the calling thread, then hands data source setup and
     * prepareAsync to an AsyncTask; the actual start happens in the prepared callback.
     */
    public synchronized void play(final Ringtone ring, final Activity acti, ProgressBar proBar, final ImageView imgIconStatus) {
        if (prepare(acti, ring)) {
            // Views are rebound only when non-null, so passing null keeps whichever views were
            // bound earlier.
            if (proBar != null) {
                progressBarTiming = proBar;
            }
            if (imgIconStatus != null) {
                this.imgIconStatus = imgIconStatus;
            }

            ringPlaying = ring;
            path = ring.getFile();
            // Online ringtones and ringtones with an empty file both switch to the URL from
            // ring.online(true).getUrl(); any other file is kept, and only one starting with
            // "cache:" is checked below.
            if (ring.isOnline() || path.isEmpty()) {
                path = ring.online(true).getUrl();
            } else {
                if (path.indexOf("cache:") == 0) {
                    // use the cached file if it exists, otherwise fall back to the url
                    File file = Utils.fileMp3(context, path.replace("cache:", ""));
                    if (file.exists()) {
                        // The "cache:" prefix is kept so the background step takes its cache
                        // branch.
                        path = "cache:" + file.getPath();
                    } else {
                        path = ring.online(true).getUrl();
                    }
                }
            }
            try {
                task = new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... arg0) {
                        try {
                            // Puts the shared player back in the idle state so a new data source
                            // can be set after an earlier ringtone.
                            mPlayer.reset();
                            if (path.contains("file:///android_asset/")) {
                                String sourcePath = path.replace("file:///android_asset/",
                                        "");
                                AssetFileDescriptor afd = acti.getAssets().openFd(
                                        sourcePath);
                                mPlayer.setDataSource(afd.getFileDescriptor(),
                                        afd.getStartOffset(), afd.getLength());
                                afd.close();
                            } else if (path.indexOf("cache:") == 0) {
                                // Strips the first "cache:" and parses the rest as a URI.
                                mPlayer.setDataSource(context,
                                        Uri.parse(path.replaceFirst("cache:", "")));
                            } else {
                                if (ring.isOnline()) {
                                    // Online ringtones stream from a download URL that UrlBuilder
                                    // builds around the path.
                                    mPlayer.setDataSource(UrlBuilder.getInstance().download().with(path).url());
                                } else {
                                    File f = new File(path);
                                    if (f.exists()) {
                                        mPlayer.setDataSource(context, Uri.parse(f.getPath()));
                                    } else {
                                        // A missing local file is reported by a toast posted to
                                        // the UI thread, because this code runs on a background
                                        // thread.
                                        final String p = path;
                                        acti.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "Play error: " + p, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                }

                            }
                            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // A reset between prepareAsync and this callback leaves
                                    // currentPos at -1, so the prepared ringtone stays silent.
                                    if (getRowID() != -1) {
                                        mp.start();
                                        ring.setStatus("playing");
                                        doPlay(ring);
                                    }
                                    // Loading ends here whether or not playback started.
                                    setIndexLoading(-1) ;
                                }
                            });
                            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    setIndexLoading(-1) ;
                                    if (task != null) {
                                        task.cancel(true);
                                    }
                                    // Returning true marks the error as handled, so MediaPlayer
                                    // does not also call the completion listener.
                                    return true;
                                }
                            });
                            mPlayer.prepareAsync();
                            // The poller starts while preparation is still pending; its ticks
                            // update views only once isPlaying is true.
                            updateTimeProgress.start();
                        } catch (Exception ex) {
                            setIndexLoading(-1) ;
                            Utils.LOG(ex, new String[]{"media play error"});
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void data) {
                        // Runs on the UI thread once the background setup returns, which can be
                        // before the prepared callback.
                        setIndexLoading(-1) ;

                    }
                }.execute();
            } catch (Exception e) {
                setIndexLoading(-1) ;
                Utils.LOG(e, new String[]{"Media play error", e.getMessage()});
            }
        }
    }

    /**
     * Counts starts. When the count reaches MAX_LISTEN it goes back to 0 and showInterstitial is called,
     * so with MAX_LISTEN at 5 that happens on every sixth start.
     */
    private void doPlay(Ringtone ring) {
        for (EventListener<Ringtone> eventListener : playEventListeners) {
            eventListener.onEvent(new Event<>("Ringtone", ring));
        }
        if (playConter >= MAX_LISTEN) {
            playConter = 0;
            try {
                MainApplication.get().showInterstitial();
            } catch (Exception ex) {
                Utils.LOG(getClass().getName(), "Failed to show interstitialAd: ", ex);
            }
        } else playConter++;
    }

    /**
     * Marks the ringtone paused, pauses the player and stops the poller, which also shows the
     * pause icon. playConter is lowered so that the resume in pauseResume, which raises it, does
     * not count as a new start.
     */
    public void pause() {
        playConter--;
        if (ringPlaying != null) {
            ringPlaying.setStatus("pause");
        }
        mPlayer.pause();
        updateTimeProgress.pause();
    }

    /**
     * When not playing, the player resumes from its current position, the ringtone is marked
     * "playing" and the poller restarts.
     */
    public void pauseResume() {
        if (mPlayer.isPlaying()) {
            pause();
        } else {
            playConter++;
            if (ringPlaying != null) {
                ringPlaying.setStatus("playing");
            }
            mPlayer.start();
            updateTimeProgress.start();
        }
    }

    /**
     * MediaPlayer reports milliseconds; integer division gives whole seconds, e.g. 30500 ms
     * becomes 30, which the poller uses as the bar maximum.
     */
    public int getDuration() {
        return mPlayer.getDuration() / 1000;
    }

    /**
     * The current position in whole seconds is also written into indexLoading before it is
     * returned.
     */
    public int getCurrentTime() {
        indexLoading = mPlayer.getCurrentPosition() / 1000;
        return indexLoading;
    }

    /**
     * Unlike play, this stores null arguments as given.
     */
    public void setChangeView(ProgressBar barTiming, ImageView imgIcon) {
        imgIconStatus = imgIcon;
        progressBarTiming = barTiming;
    }

    /**
     * Drives the bound progress bar and status icon from the player through a Handler loop; it
     * reads the outer fields on each tick, so rebound views take effect on the next one.
     */
    private class UpdateTimeProgress {

        private Handler hand = new Handler();
        /**
         * Reposts itself every 500 ms until removed, even while the player is paused; each tick
         * while playing sets the bar maximum to the duration and the progress to the position,
         * both in seconds.
         */
        private Runnable runMain = new Runnable() {

            @Override
            public void run() {
                if (mPlayer.isPlaying()) {
                    setImageBackground("playing");
                    progressBarTiming.setVisibility(View.VISIBLE);
                    progressBarTiming.setIndeterminate(false);
                    progressBarTiming.setMax(getDuration());
                    progressBarTiming.setProgress(getCurrentTime());
                }
                hand.postDelayed(runMain, 500);
            }
        };

        public void pause() {
            setImageBackground("pause");
            hand.removeCallbacks(runMain);
        }

        /**
         * Nothing is scheduled when no progress bar is bound.
         */
        public void start() {
            if (progressBarTiming != null) {
                hand.postDelayed(runMain, 500);
            }
        }

        /**
         * "pause" and "playing" pick their own icons; any other value, such as "stop", picks the
         * normal icon. Does nothing when no icon is bound.
         */
        public void setImageBackground(String stt) {
            if (imgIconStatus != null) {
                int res;
                if ("pause".equals(stt)) {
                    res = R.drawable.icon_pause;
                } else if ("playing".equals(stt)) {
                    res = R.drawable.icon_playing;
                } else {
                    res = R.drawable.icon_normal;
                }
                imgIconStatus.setBackgroundResource(res);
            }

        }

        public void stop() {
            if (progressBarTiming != null) {
                progressBarTiming.setVisibility(View.INVISIBLE);
            }
            setImageBackground("stop");
            if (ringPlaying != null) {
                ringPlaying.setStatus("stop");
            }
            hand.removeCallbacks(runMain);
        }
    }

    /**
     * Listeners are kept in a list, so adding one twice makes it hear each event twice, and each
     * remove drops one occurrence.
     */
    public void addPlayEventListener(EventListener<Ringtone> playRingtone) {
        this.playEventListeners.add(playRingtone);
    }

    public void removePlayEventListener(EventListener<Ringtone> playRingtone) {
        this.playEventListeners.remove(playRingtone);
    }
}
