/*
 * Fills a list view with ringtone rows and with header rows for entries that are not ringtones.
 * Each ringtone row shows its title, a status icon and a button that opens the set-ringtone
 * dialog, or the Wi-Fi settings dialog when an online ringtone is tapped without a connection. A
 * LoadViewListener, if set, receives every built row. Native ads are loaded into some ringtone
 * rows when support is on and the device is online.
 */
package com.brinerex.iphone7.ringtones.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinerex.iphone7.ringtones.MainActivity;
import com.brinerex.iphone7.ringtones.LoadViewListener;
import com.brinerex.iphone7.ringtones.NetworkState;
import com.brinerex.iphone7.ringtones.SetRingtoneDialog;
import com.brinerex.iphone7.ringtones.RingtonePlayer;
import com.brinerex.iphone7.ringtones.R;
import com.brinerex.iphone7.ringtones.model.Ringtone;
import com.brinerex.iphone7.ringtones.ui.DialogWifiSetting;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.List;

public class RingtoneAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Ringtone> mList;
    private MainActivity mainActivity;
    private boolean supportNative = false;
    private LoadViewListener loadViewListener;

    /**
     * The getInstances call only makes sure the shared player exists.
     */
    public RingtoneAdapter(MainActivity mContext, List<Ringtone> _mList) {
        mInflater = LayoutInflater.from(mContext);
        this.mainActivity = mContext;
        this.mList = _mList;
        RingtonePlayer.getInstances();

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Positions past the end are clamped to the last item, e.g. position 10 of an 8-item list
     * returns item 7; an empty list still fails, because index -1 is out of range.
     */
    @Override
    public Ringtone getItem(int position) {
        if (position >= getCount()) {
            position = getCount() - 1;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Only swaps the list; notifyDataSetChanged has to be called for the view to redraw.
     */
    public void setList(List<Ringtone> list) {
        this.mList = list;
    }

    public void setLoadViewListener(LoadViewListener listener) {
        loadViewListener = listener;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is never reused: each call inflates a new row and builds a new holder, which
        // is what the SuppressLint covers.
        final ViewHolder holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.listview_ringtones, null);
        holder.layout = (RelativeLayout) convertView.findViewById(R.id.list_ringtone_layout);
        holder.imgStatus = (ImageView) convertView.findViewById(R.id.icon_list_ringtone_status);
        holder.proBarTime = (ProgressBar) convertView.findViewById(R.id.progressBarTimeRingDetail);
        holder.proBarTime.setProgress(0);
        holder.tvRingtoneName = mainActivity.getViewById(convertView, R.id.ringtone_list_name);
        holder.btnClick = (ImageButton) convertView.findViewById(R.id.btn_click);
        final Ringtone ringtone = getItem(position);
        // The click handler reads the ringtone back from this tag through the button's parent
        // view, not from the captured position.
        holder.layout.setTag(ringtone);
        // Non-ringtone entries become centered header rows with no icon or button and with extra
        // bottom padding.
        if (!ringtone.isRingtone()) {
            convertView.findViewById(R.id.layout_icon_left).setVisibility(View.GONE);
            holder.btnClick.setVisibility(View.GONE);
            holder.tvRingtoneName.setGravity(Gravity.CENTER);
            int paddingBot = mainActivity.getResources().getDimensionPixelOffset(R.dimen.keyword_padding_bottom);
            holder.layout.setPadding(0, 0, 0, paddingBot);

        } else {
            convertView.findViewById(R.id.layout_icon_left).setVisibility(View.VISIBLE);
            // Only "pause" gets its own icon here; "playing" and any other status show the normal
            // icon.
            if ("pause".equals(ringtone.getStatus())) {
                holder.imgStatus.setBackgroundResource(R.drawable.icon_pause);
            } else {
                holder.imgStatus.setBackgroundResource(R.drawable.icon_normal);
            }
            holder.btnClick.setVisibility(View.VISIBLE);
            holder.btnClick.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Ringtone ring = (Ringtone) ((View) v.getParent()).getTag();
                    if (ring.isOnline() && (!NetworkState.isOnline(mainActivity))) {
                        DialogWifiSetting.openDailog(mainActivity);
                    } else {
                        // The handler does nothing; it only gives Message.obtain a target so the
                        // message can carry the ringtone to SetRingtoneDialog.
                        Handler hand = new Handler() {
                            public void handleMessage(Message msg) {

                            }
                        };
                        Message msg = Message.obtain(hand);
                        msg.obj = ring;
                        SetRingtoneDialog.showFileSaveDialog(mainActivity, mainActivity.getResources(), msg);
                    }
                }
            });
        }
        String title = ringtone.getName();
        // Three fixed category names are replaced by localized strings; the two "Top" names match
        // regardless of case, while "search_trends" must match exactly and is shown in capitals.
        if (title.equalsIgnoreCase("Top New")) {
            holder.tvRingtoneName.setText(R.string.top_new);
        } else if (title.equalsIgnoreCase("Top Downloads")) {
            holder.tvRingtoneName.setText(R.string.top_downloads);
        } else if (title.equals("search_trends")) {
            holder.tvRingtoneName.setText(R.string.search_trends);
            holder.tvRingtoneName.setAllCaps(true);
        } else {
            holder.tvRingtoneName.setText(title);
        }
        convertView.setTag(holder);
        if (loadViewListener != null) {
            loadViewListener.setListener(convertView);
        }
        // Hien ads
        if (isSupportNative() && ringtone.isRingtone() &&
                ((position == 6) || ((position > 10) && ((position + 6) % 11 == 0)))) {
            // Ads go on rows at position 6 and then at each position above 10 where position + 6
            // is a multiple of 11, i.e. 16, 27, 38 and so on.
            if (NetworkState.isOnline(mainActivity)) {
                NativeExpressAdView mAdView = (NativeExpressAdView) convertView.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);
                convertView.findViewById(R.id.ads_layout).setVisibility(View.VISIBLE);
            }
        }


        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Always false, so an AdapterView never treats this adapter as empty, even when the list has
     * no items.
     */
    public boolean isEmpty() {
        return false;
    }

    public class ViewHolder {
        public ImageView imgStatus;
        public TextView tvRingtoneName;
        public ImageButton btnClick;
        public RelativeLayout layout;
        public ProgressBar proBarTime;
    }

    public interface OnLoadMore {
        void loadMore();
    }

    /**
     * Read in getView, so the change affects only rows built afterwards.
     */
    public void setSupportNative(boolean supportNative) {
        this.supportNative = supportNative;
    }

    public boolean isSupportNative() {
        return supportNative;
    }
}
