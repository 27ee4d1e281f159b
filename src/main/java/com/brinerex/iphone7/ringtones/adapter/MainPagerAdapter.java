/*
 * Maps pager positions to the app's banner fragments. getCount bounds the positions the pager asks
 * for, and getItem turns each position into a new fragment by matching it against tab constants
 * from Utils.
 */
package com.brinerex.iphone7.ringtones.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brinerex.iphone7.ringtones.MainActivity;
import com.brinerex.iphone7.ringtones.R;
import com.brinerex.iphone7.ringtones.Utils;
import com.brinerex.iphone7.ringtones.fragment.BannerFragment;
import com.brinerex.iphone7.ringtones.fragment.RingtoneListFragment;
import com.brinerex.iphone7.ringtones.fragment.MoreAppsFragment;
import com.brinerex.iphone7.ringtones.fragment.SearchFragment;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * Pager with three tabs, all using the same indicator icon.
 */
public class MainPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.perm_group_indicator;

    }

    /**
     * FragmentPagerAdapter calls this only when a page's fragment does not exist yet. Positions
     * outside 0 to 2 get the same fragment type as page 0.
     */
    @Override
    public Fragment getItem(int pos) {
        // The variable is typed as BannerFragment<MainActivity>, so each case must build a
        // subclass of that type. The switch then returns it as a plain Fragment.
        BannerFragment<MainActivity> fragment = null;
        switch (pos) {
            // Case labels must be compile-time constants with distinct values, so each tab
            // constant in Utils selects exactly one page.
            case Utils.ListRingtoneFrag:
                fragment = new RingtoneListFragment();
                break;
            case Utils.SearchFrag:
                fragment = new SearchFragment();
                break;
            case Utils.MoreAppFrag:
                fragment = new MoreAppsFragment();
                break;
            default:
                fragment = new RingtoneListFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The pager asks only for positions below this count. Raising it without adding a case
        // would make the new page fall through to the default and show another ringtone list.
        return 3;
    }
}
