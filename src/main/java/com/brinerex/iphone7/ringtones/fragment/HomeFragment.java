/*
 * Builds the main paged screen once and keeps it: the first onCreateView inflates the layout,
 * gives the pager a MainPagerAdapter, opens it on the ringtone-list page, ties the
 * IconPageIndicator to it and hands the pager to MainActivity. Later calls return the same view
 * after detaching it from its old parent. Page changes reach onPageSelected through the indicator.
 * It either sends the user back to the ringtone list or records the new index, tells the activity,
 * resets the player and toggles the search box, bottom bar and no-internet panel.
 */
package com.brinerex.iphone7.ringtones.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinerex.iphone7.ringtones.MainActivity;
import com.brinerex.iphone7.ringtones.RingtonePlayer;
import com.brinerex.iphone7.ringtones.R;
import com.brinerex.iphone7.ringtones.Utils;
import com.brinerex.iphone7.ringtones.adapter.MainPagerAdapter;
import com.viewpagerindicator.IconPageIndicator;

public class HomeFragment extends BaseFragment<MainActivity> implements ViewPager.OnPageChangeListener {
    private View rootView = null;
    private MainPagerAdapter mAdapter;
    private ViewPager mPager;
    private IconPageIndicator mIconIndicator;

    public HomeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached in a field, so the adapter, pager wiring and listener registration
        // run once per fragment instance, not each time the view is rebuilt.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_home, null);


            mAdapter = new MainPagerAdapter(getFragmentManager());

            // Any exception from the casts or setup skips the remaining steps, including the
            // hand-off to the activity, and is only logged; the inflated view is still returned.
            try {
                mPager = (ViewPager) rootView.findViewById(R.id.pager);
                mIconIndicator = (IconPageIndicator) rootView.findViewById(R.id.iconIndicator);
                mPager.setAdapter(mAdapter);
                mPager.setCurrentItem(Utils.ListRingtoneFrag);

                mIconIndicator.setViewPager(mPager);
                // The listener goes on the indicator, not the pager: the indicator takes the
                // pager's listener slot in setViewPager and forwards the callbacks.
                mIconIndicator.setOnPageChangeListener(this);


                getMainActivity().setViewPagerMain(mPager);
            } catch (Exception ex) {
                Log.e(getClass().getName(), "Error: .... ", ex);
            }

            // This runs after the try block, so it happens even when the pager setup failed.
            RingtonePlayer play = RingtonePlayer.getInstances();
            play.activePhoneStateListener(getContext());
        } else {
            // detach the cached view from its old parent before reuse
            ViewGroup mParent = (ViewGroup) rootView.getParent();
            if (mParent != null) {
                mParent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Scroll callbacks are required by the interface but need no handling here.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        // navigation here

        MainActivity mainActivity = getMainActivity();

        // A scroll from the more-apps page that lands on the search page is redirected to the
        // ringtone list, unless search was already the last item. In that case nothing below runs,
        // so the search page is never reported.
        if (mainActivity.isScroll()
                && mainActivity.getCurrentListenerItem() == Utils.MoreAppFrag && Utils.SearchFrag == index
                && mainActivity.getLastItem() != Utils.SearchFrag) {

            mainActivity.setCurrentItem(Utils.ListRingtoneFrag,false);
        } else {

            // The selected index is stored under HomeFragment's class string, so other code can
            // read it back from the activity.
            Bundle bun = new Bundle();
            bun.putInt("keyCurrentIndexFrag", index);
            mainActivity.doFragmentListener(index);
            mainActivity.putListBundle(HomeFragment.class.toString(), bun);

            RingtonePlayer play = RingtonePlayer.getInstances();
            // The player is reset on every accepted page change.
            play.reset();


            // Page 1 shows the search box and hides the bottom bar; every other page reverses that
            // and also hides the no-internet panel.
            if (index == Utils.SearchFrag) {

                mainActivity.setSearchBoxVisibility(View.VISIBLE);
                mainActivity.setBottomBarVisibility(View.GONE);

            } else {
                mainActivity.setSearchBoxVisibility(View.GONE);
                mainActivity.setNoInternetVisibility(View.GONE);
                mainActivity.setBottomBarVisibility(View.VISIBLE);
            }
        }
    }
}
