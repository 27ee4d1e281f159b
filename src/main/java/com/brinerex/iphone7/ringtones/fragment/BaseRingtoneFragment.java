/*
 * Base for screens that list ringtones and play them through the shared RingtonePlayer.
 * processCreateView finds the list and a loading spinner, subscribes playRingtone to player
 * events, then calls afterCreateView for the subclass. A tap on a row, its status icon or its name
 * ends in playRingtone, which either starts a different ringtone or pauses and resumes the current
 * one. An "UpdateListView" receiver supplied by the subclass is registered with each view and
 * unregistered in onDestroy.
 */
package com.brinerex.iphone7.ringtones.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brinerex.iphone7.ringtones.LoadViewListener;
import com.brinerex.iphone7.ringtones.Preferences;
import com.brinerex.iphone7.ringtones.RingtonePlayer;
import com.brinerex.iphone7.ringtones.R;
import com.brinerex.iphone7.ringtones.adapter.RingtoneAdapter;
import com.brinerex.iphone7.ringtones.listener.Event;
import com.brinerex.iphone7.ringtones.listener.EventListener;
import com.brinerex.iphone7.ringtones.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRingtoneFragment<T extends Activity> extends BannerFragment<T> {
    protected List<Ringtone> mList = new ArrayList<>();
    protected RingtoneAdapter mAdapter;
    protected BroadcastReceiver update;
    protected ListView mListView;
    protected ProgressBar waitProgressBar;
    /**
     * Any event from the player hides the loading spinner that playRingtone shows while an online
     * ringtone starts.
     */
    protected EventListener<Ringtone> playRingtone = new EventListener<Ringtone>() {
        @Override
        public void onEvent(Event<Ringtone> event) {
            waitProgressBar.setVisibility(View.GONE);
        }
    };
    protected AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.list_ringtone_layout);
            view.setSelected(true);

            // Only rows whose layout tag is a Ringtone with isRingtone set are played; other taps
            // just select the row.
            if (layout.getTag() instanceof Ringtone) {
                Ringtone ringtone = (Ringtone) layout.getTag();

                if (ringtone.isRingtone()) {
                    ProgressBar proBar = (ProgressBar) layout.findViewById(R.id.progressBarTimeRingDetail);
                    ImageView imgIconStatus = (ImageView) layout.findViewById(R.id.icon_list_ringtone_status);
                    playRingtone(proBar, imgIconStatus, ringtone);
                }
            }
        }
    };
    /**
     * Wires each row as it is bound. The row's tag must be a RingtoneAdapter.ViewHolder.
     */
    protected LoadViewListener loadListener = new LoadViewListener() {
        @Override
        public void setListener(View view) {
            final RingtoneAdapter.ViewHolder holder = (RingtoneAdapter.ViewHolder) view.getTag();

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The ringtone is read at click time from the layout tag, so it matches
                    // whatever the row is bound to then.
                    Ringtone ringtone = (Ringtone) holder.layout.getTag();

                    if (ringtone.isRingtone()) {
                        // A tap on the status icon updates that icon; a tap on the name updates
                        // the row's status icon instead.
                        if (view instanceof ImageView) {
                            playRingtone(holder.proBarTime, (ImageView) view, ringtone);
                        } else {
                            playRingtone(holder.proBarTime, holder.imgStatus, ringtone);
                        }
                    } else if (ringtone.getUrl() != null) {
                        // Non-ringtone rows that have a URL go to the subclass hook, which does
                        // nothing here.
                        doOnClickWithURLEmpty(ringtone);
                    }
                }
            };

            holder.imgStatus.setOnClickListener(clickListener);
            holder.tvRingtoneName.setOnClickListener(clickListener);

            Ringtone ringtone = (Ringtone) holder.layout.getTag();
            // If this row shows the ringtone the player is on, it gets the playing icon, and the
            // player is pointed at this row's views so its progress appears here.
            if (ringtone != null && RingtonePlayer.getInstances().getPos() == Long.valueOf(ringtone.getId())) {
                holder.imgStatus.setBackgroundResource(R.drawable.icon_playing);
                RingtonePlayer.getInstances().setChangeView(holder.proBarTime, holder.imgStatus);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("InflateParams")
    protected View getRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_ringtones, null);
    }

    @Override
    protected void registerReceiver() {
        // getBroadcastReceiver must return the same instance each time so that onDestroy
        // unregisters the receiver that was registered.
        getContext().registerReceiver(getBroadcastReceiver(), new IntentFilter("UpdateListView"));
    }

    @Override
    protected void processCreateView() {
        mListView = (ListView) rootView.findViewById(R.id.list_ringtone);
        mListView.setVisibility(View.VISIBLE);
        waitProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_loading);
        waitProgressBar.setVisibility(View.GONE);
        RingtonePlayer.getInstances().addPlayEventListener(playRingtone);

        afterCreateView();
    }

    protected void afterCreateView() {
    }

    protected void playRingtone(ProgressBar proBar, ImageView imgIconStatus, Ringtone ringtone) {
        long position = Long.valueOf(ringtone.getId());
        RingtonePlayer mPlayer = RingtonePlayer.getInstances();

        // Example: with the player on id 5, tapping id 5 pauses or resumes it, while tapping id 7
        // resets the player and starts 7.
        if (mPlayer.getPos() != position) {
            if (ringtone.isOnline()) {
                // The spinner shows only for an online ringtone whose status is "stop"; the next
                // player event clears it.
                if (ringtone.getStatus().equals("stop")) {
                    waitProgressBar.setVisibility(View.VISIBLE);
                }
            }

            // The position is set before play, so row binding and later taps already see the new
            // ringtone as current.
            mPlayer.reset();
            mPlayer.setCurrentPos(position);
            mPlayer.play(ringtone, getMainActivity(), proBar, imgIconStatus);
        } else {
            mPlayer.pauseResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mList.clear();
        // Dropping rootView makes the next onCreateView build a new root instead of reusing this
        // one.
        this.mAdapter = null;
        this.rootView = null;
        // The next view registers its own listener on the player, which outlives this fragment.
        RingtonePlayer.getInstances().removePlayEventListener(playRingtone);
        getContext().unregisterReceiver(getBroadcastReceiver());
    }

    protected void doOnClickWithURLEmpty(Ringtone ringtone){

    }

    protected abstract BroadcastReceiver getBroadcastReceiver();

    protected boolean supportBanner() {
        // The banner is used only when the supportNative preference is off.
        boolean supportNative = Preferences.getInstance().getBoolean("supportNative");
        return !supportNative;
    }
}
