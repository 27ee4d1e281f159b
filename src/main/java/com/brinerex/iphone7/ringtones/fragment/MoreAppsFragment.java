/*
 * Shows a grid of other apps fetched by DataLoader.getMoreApps. The BannerFragment base supplies
 * the lifecycle hooks: getRootView gives the layout and processCreateView finds the grid in it.
 * Each onResume makes sure the grid has an adapter. When the device is online and the grid is
 * empty, it starts a background load that puts in a new adapter when done. The activity's
 * no-internet panel is hidden when online and shown when offline with nothing loaded.
 */
package com.brinerex.iphone7.ringtones.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.brinerex.iphone7.ringtones.MainActivity;
import com.brinerex.iphone7.ringtones.NetworkState;
import com.brinerex.iphone7.ringtones.R;
import com.brinerex.iphone7.ringtones.adapter.MoreAppsAdapter;
import com.brinerex.iphone7.ringtones.model.App;
import com.brinerex.iphone7.ringtones.request.DataLoader;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsFragment extends BannerFragment<MainActivity> {
	// use GridView to show More apps
	private GridView grMoreApps;

	public MoreAppsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void processCreateView() {
		RelativeLayout layoutMoreApps = (RelativeLayout) rootView
				.findViewById(R.id.layout_more_apps);
		grMoreApps = (GridView)layoutMoreApps.findViewById(R.id.gridview);
	}

	@Override
	public void onResume() {
		super.onResume();
        // An empty adapter is put in the first time, so the count checks below always have an
        // adapter to ask.
        MoreAppsAdapter appAdapter = (MoreAppsAdapter) grMoreApps.getAdapter();
        if (appAdapter == null) {
        	appAdapter = new MoreAppsAdapter(getMainActivity(),new ArrayList<App>());
        	grMoreApps.setAdapter(appAdapter);
        }
		if (NetworkState.isOnline(getContext())) {
            // Loading only when empty means going back to the page does not fetch again, while an
            // empty load leaves the count at 0, so the next resume tries again.
            if (appAdapter.getCount()==0) {
                reloadApps();
            }
			// The panel belongs to the activity layout, so it is looked up through getActivity()
			// rather than rootView.
			getActivity().findViewById(R.id.layout_noInternet).setVisibility(View.GONE);
		}else{
            // Offline with apps already loaded keeps showing them and leaves the panel as it is.
            if (appAdapter.getCount()==0){
                getActivity().findViewById(R.id.layout_noInternet).setVisibility(View.VISIBLE);
            }
        }
	}

	private void reloadApps(){
        new AsyncTask<String,Integer,List<App>>(){
            @Override
            protected List<App> doInBackground(String... params) {
                return DataLoader.getMoreApps();
            }

            @Override
            protected void onPostExecute(List<App> result) {
                super.onPostExecute(result);

                // The grid gets a fresh adapter over the result rather than updating the
                // placeholder.
                MoreAppsAdapter appAdapter = new MoreAppsAdapter(getMainActivity(),result);
                grMoreApps.setAdapter(appAdapter);
            }
        }.execute("");
	}


	@Override
	protected boolean supportBanner() {
		return true;
	}

	/**
	 * Get main layout of fragment
	 * 
	 * @param inflater
	 *            from onCreateView
	 */
	@SuppressLint("InflateParams")
	@Override
	protected View getRootView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_more_apps, null);
	}

}
