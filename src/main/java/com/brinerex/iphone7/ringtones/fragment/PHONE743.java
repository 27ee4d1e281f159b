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

import com.brinerex.iphone7.ringtones.PHONE703;
import com.brinerex.iphone7.ringtones.PHONE706;
import com.brinerex.iphone7.ringtones.PHONE709;
import com.brinerex.iphone7.ringtones.R;
import com.brinerex.iphone7.ringtones.adapter.PHONE711;
import com.brinerex.iphone7.ringtones.listener.PHONE74E;
import com.brinerex.iphone7.ringtones.listener.PHONE74EL;
import com.brinerex.iphone7.ringtones.model.PHONE7M2;

import java.util.ArrayList;
import java.util.List;

/**
 * Ringtone list fragment that routes row taps to the shared player and reloads on the
 * "UpdateListView" broadcast.
 */
public abstract class PHONE743<T extends Activity> extends PHONE741<T> {
    protected List<PHONE7M2> mList = new ArrayList<>();
    protected PHONE711 mAdapter;
    protected BroadcastReceiver update;
    protected ListView mListView;
    protected ProgressBar waitProgressBar;
    /**
     * Any player event ends the loading spinner that is shown for online ringtones.
     */
    protected PHONE74EL<PHONE7M2> playRingtone = new PHONE74EL<PHONE7M2>() {
        @Override
        public void onEvent(PHONE74E<PHONE7M2> event) {
            waitProgressBar.setVisibility(View.GONE);
        }
    };
    protected AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.list_ringtone_layout);
            view.setSelected(true);

            // Only rows tagged with a ringtone play. Other rows are ignored here.
            if (layout.getTag() instanceof PHONE7M2) {
                PHONE7M2 ringtone = (PHONE7M2) layout.getTag();

                if (ringtone.isRingtone()) {
                    ProgressBar proBar = (ProgressBar) layout.findViewById(R.id.progressBarTimeRingDetail);
                    ImageView imgIconStatus = (ImageView) layout.findViewById(R.id.icon_list_ringtone_status);
                    playRingtone(proBar, imgIconStatus, ringtone);
                }
            }
        }
    };
    /**
     * Wires each row as it is bound. The row's tag must be a PHONE711.ViewHolder.
     */
    protected PHONE703 loadListener = new PHONE703() {
        @Override
        public void setListener(View view) {
            final PHONE711.ViewHolder holder = (PHONE711.ViewHolder) view.getTag();

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    PHONE7M2 ringtone = (PHONE7M2) holder.layout.getTag();

                    if (ringtone.isRingtone()) {
                        // A tapped icon is updated directly. A tapped name updates the row's
                        // status icon.
                        if (view instanceof ImageView) {
                            playRingtone(holder.proBarTime, (ImageView) view, ringtone);
                        } else {
                            playRingtone(holder.proBarTime, holder.imgStatus, ringtone);
                        }
                    } else if (ringtone.getUrl() != null) {
                        doOnClickWithURLEmpty(ringtone);
                    }
                }
            };

            holder.imgStatus.setOnClickListener(clickListener);
            holder.tvRingtoneName.setOnClickListener(clickListener);

            // A recycled row that shows the current track is marked playing and rebound, so the
            // player updates this row's views.
            PHONE7M2 ringtone = (PHONE7M2) holder.layout.getTag();
            if (ringtone != null && PHONE709.getInstances().getPos() == Long.valueOf(ringtone.getId())) {
                holder.imgStatus.setBackgroundResource(R.drawable.icon_playing);
                PHONE709.getInstances().setChangeView(holder.proBarTime, holder.imgStatus);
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
        getContext().registerReceiver(getBroadcastReceiver(), new IntentFilter("UpdateListView"));
    }

    @Override
    protected void processCreateView() {
        mListView = (ListView) rootView.findViewById(R.id.list_ringtone);
        mListView.setVisibility(View.VISIBLE);
        waitProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_loading);
        waitProgressBar.setVisibility(View.GONE);
        PHONE709.getInstances().addPlayEventListener(playRingtone);

        afterCreateView();
    }

    protected void afterCreateView() {
    }

    protected void playRingtone(ProgressBar proBar, ImageView imgIconStatus, PHONE7M2 ringtone) {
        // The player tracks the current item by the ringtone's id.
        long position = Long.valueOf(ringtone.getId());
        PHONE709 mPlayer = PHONE709.getInstances();

        // Tapping a different ringtone restarts the player on it. Tapping the current one toggles
        // pause.
        if (mPlayer.getPos() != position) {
            if (ringtone.isOnline()) {
                // The spinner is shown only for an online ringtone that is stopped. The
                // playRingtone listener hides it again.
                if (ringtone.getStatus().equals("stop")) {
                    waitProgressBar.setVisibility(View.VISIBLE);
                }
            }

            mPlayer.reset();
            mPlayer.setCurrentPos(position);
            mPlayer.chaylachet(ringtone, getMainActivity(), proBar, imgIconStatus);
        } else {
            mPlayer.pauseResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mList.clear();
        this.mAdapter = null;
        this.rootView = null;
        // The next view registers its own listener on the player, which outlives this fragment.
        PHONE709.getInstances().removePlayEventListener(playRingtone);
        // Pairs with the registration made in registerReceiver.
        getContext().unregisterReceiver(getBroadcastReceiver());
    }

    protected void doOnClickWithURLEmpty(PHONE7M2 ringtone){

    }

    protected abstract BroadcastReceiver getBroadcastReceiver();

    /**
     * Banner and native ads are exclusive: a banner is shown only when "supportNative" is off.
     */
    protected boolean supportBanner() {
        boolean supportNative = PHONE706.getInstance().getBoolean("supportNative");
        return !supportNative;
    }
}
