/*
 * Base for fragments that may show a banner ad above their own content. onCreateView builds the
 * root once through getRootView, shows or hides the ad area according to supportBanner, then lets
 * the subclass finish with processCreateView; later calls reuse that root. The AdView is reloaded
 * on resume when the device is online, paused on pause and on view teardown, and destroyed with
 * the fragment.
 */
package com.brinerex.iphone7.ringtones.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinerex.iphone7.ringtones.MainApplication;
import com.brinerex.iphone7.ringtones.Utils;
import com.brinerex.iphone7.ringtones.NetworkState;
import com.brinerex.iphone7.ringtones.R;
import com.google.android.gms.ads.AdView;

public abstract class BannerFragment<T extends Activity> extends BaseFragment<T> {
    protected AdView mAdView = null;
    protected View rootView;
    protected View mLayoutAd = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is built once and kept; a subclass that sets rootView to null forces a rebuild.
        if (rootView == null) {
            rootView = getRootView(inflater);

            try {
                mLayoutAd = rootView.findViewById(R.id.layout_gms_ads);
                if (this.supportBanner()) {
                    mLayoutAd.setVisibility(View.VISIBLE);
                    mAdView = (AdView) rootView.findViewById(R.id.ad_detail);
                    mAdView.loadAd(MainApplication.buildAdRequest());
                } else {
                    mLayoutAd.setVisibility(View.GONE);
                }

                // Any failure above, such as a root without the ad layout, is logged and skips
                // processCreateView, but the root is still returned.
                processCreateView();
            } catch (Exception e) {
                Utils.LOG(e, "Error: ");
            }
        } else {
            // A view can have only one parent, so the kept root is detached from its old container
            // before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Runs on every onCreateView, including when the root is reused.
        registerReceiver();

        return rootView;
    }

    protected void registerReceiver() {

    }

    protected abstract boolean supportBanner();

    @Override
    public void onResume() {
        super.onResume();

        boolean isOnline = NetworkState.isOnline(getContext());

        // When offline or with banners off, the ad area is hidden; otherwise a fresh ad request is
        // made on each resume.
        if (isOnline && supportBanner()) {
            if (mLayoutAd != null) {
                mAdView = (AdView) rootView.findViewById(R.id.ad_detail);
                mAdView.loadAd(MainApplication.buildAdRequest());
                mLayoutAd.setVisibility(View.VISIBLE);
            }
        } else {
            if (mLayoutAd != null) {
                mLayoutAd.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The root view and its ad are kept for the next onCreateView, so the ad is only paused
        // here; onDestroy destroys it.
        if (mAdView != null) {
            mAdView.pause();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }

    protected abstract View getRootView(LayoutInflater inflater);

    protected abstract void processCreateView();
}
