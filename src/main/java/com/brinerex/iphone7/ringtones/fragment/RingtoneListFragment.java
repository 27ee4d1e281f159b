/*
 * Shows a home list of ringtones merged from downloaded and offline sources, which can be swapped
 * for a top-new or top-downloads list fetched in the background. afterCreateView loads the home
 * list and subscribes to MainActivity's "ReloadRingtones" events. Every load ends in
 * loadData(List), which shows or hides the no-internet panel, binds the adapter and restores the
 * scroll position. The "UpdateListView" broadcast reloads the home list unless this class is named
 * in its exclusion extra.
 */
package com.brinerex.iphone7.ringtones.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.brinerex.iphone7.ringtones.MainActivity;
import com.brinerex.iphone7.ringtones.MainApplication;
import com.brinerex.iphone7.ringtones.Utils;
import com.brinerex.iphone7.ringtones.NetworkState;
import com.brinerex.iphone7.ringtones.R;
import com.brinerex.iphone7.ringtones.adapter.RingtoneAdapter;
import com.brinerex.iphone7.ringtones.listener.Event;
import com.brinerex.iphone7.ringtones.listener.EventListener;
import com.brinerex.iphone7.ringtones.model.Ringtone;
import com.brinerex.iphone7.ringtones.request.DataLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RingtoneListFragment extends BaseRingtoneFragment<MainActivity> {
    /**
     * Static, so the last scroll position is kept across fragment instances and restored on every
     * load.
     */
    public static int currentScrollIndex = 0;
    private AbsListView.OnScrollListener scrollListenner = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            // i is the first visible item, which setSelection later scrolls back to.
            currentScrollIndex = i;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void afterCreateView() {
        loadData();

        getMainActivity().setEventListener(new EventListener<MainActivity.LISTTYPE>() {
            @Override
            public void onEvent(Event<MainActivity.LISTTYPE> event) {
                if (event.getEventType().equals("ReloadRingtones")) {
                    // The list is cleared before the source is chosen, so any other list type
                    // leaves it cleared.
                    mList.clear();

                    final MainActivity.LISTTYPE listType = event.getSource();

                    if (listType == MainActivity.LISTTYPE.HOMELIST) {
                        loadData();
                    } else if (listType == MainActivity.LISTTYPE.TOPNEW || listType == MainActivity.LISTTYPE.TOPDOWN) {
                        // Fetched off the UI thread; the result reaches loadData on the UI thread
                        // in onPostExecute.
                        new AsyncTask<MainActivity.LISTTYPE, Void, List<Ringtone>>() {
                            @Override
                            protected List<Ringtone> doInBackground(MainActivity.LISTTYPE... params) {
                                return listType == MainActivity.LISTTYPE.TOPNEW ? DataLoader.getTopNew() : DataLoader.getTopDownloads();
                            }

                            @Override
                            protected void onPostExecute(List<Ringtone> ringtones) {
                                super.onPostExecute(ringtones);
                                // The screen may have been left before the list arrived.
                                if (getActivity() != null) {
                                    RingtoneListFragment.this.loadData(ringtones);
                                }
                            }
                        }.execute(listType);
                    }
                }
            }
        });
    }

    private void loadData() {
        List<Ringtone> ringtones = new ArrayList<>();
        // The order sets priority: downloaded ringtones first, then both offline sets, so a
        // ringtone found in several sources keeps its earliest entry.
        ringtones.addAll(Utils.dataDownloaded());
        addList(ringtones, Utils.dataOffline(getMainActivity(), true));
        addList(ringtones, Utils.dataOffline(getMainActivity()));
        loadData(ringtones);
    }

    /**
     * Duplicates are found with contains, so they rely on Ringtone equality.
     */
    private void addList(List<Ringtone> desc, List<Ringtone> src) {
        for (Ringtone ring : src) {
            if (!desc.contains(ring)) {
                desc.add(ring);
            }
        }
    }

    private void loadData(List<Ringtone> ringtones) {
        // The no-internet panel shows only when there is nothing to list and the device is
        // offline; an empty list while online hides it.
        if (ringtones.isEmpty() && !NetworkState.isOnline(getActivity())) {
            getActivity().findViewById(R.id.layout_noInternet).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.layout_noInternet).setVisibility(View.GONE);
        }
        mList = ringtones;

        // The adapter and list listeners are set up once; later loads only swap the list and
        // notify the adapter.
        if (mAdapter == null) {
            mAdapter = new RingtoneAdapter(getMainActivity(), mList);
            mAdapter.setList(mList);
            mAdapter.setSupportNative(!supportBanner());
            mAdapter.setLoadViewListener(this.loadListener);
            mListView.setOnItemClickListener(itemClick);
            mListView.setOnScrollListener(scrollListenner);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setList(mList);
            mAdapter.notifyDataSetChanged();
        }

        // Restores the static scroll index; for example, after scrolling to item 12 and reloading,
        // the list reopens at item 12.
        mListView.setSelection(currentScrollIndex);

        // A non-empty list fills its parent; an empty one shrinks to its content.
        if (mList.size() > 0) {
            mListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (mList.size() == 0) {
            mListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Each load also requests a new banner ad when banners are used.
        if (supportBanner()) {
            if (mAdView != null) {
                mAdView.loadAd(MainApplication.buildAdRequest());
            }
        }

    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        // Created once and cached in update so that register and unregister get the same object;
        // otherwise unregisterReceiver would be given a receiver it never registered.
        if (update == null) {
            update = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Classes listed in the extra skip this reload; an absent list skips this fragment
                    List<String> value = intent.getStringArrayListExtra("keyNotGetBroadCast");

                    if (value == null || value.isEmpty()) {
                        value = Arrays.asList(new String[]{RingtoneListFragment.class.toString()});
                    }

                    // Names are compared in Class.toString form, e.g. "class
                    // com.brinerex.iphone7.ringtones.fragment.RingtoneListFragment", so senders must
                    // use that form.
                    if (!value.contains(RingtoneListFragment.class.toString())) {
                        // Reloads only after processCreateView has found the list view.
                        if (mList != null && mListView != null) {
                            // Always reloads the home list, whichever list type is on screen.
                            loadData();
                        }
                    }
                }
            };
        }

        return update;
    }


}
