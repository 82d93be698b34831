/*
 * Pager adapter over a list of help fragments that is filled through addFragment.
 */
package com.alletia.meteoalarm.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages are the fragments added, in the order they were added.
 */
public class HelpPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public HelpPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment _fragment) {
        // A fragment added after the pager is attached shows up only once notifyDataSetChanged is
        // called. A position outside the list makes getItem throw IndexOutOfBoundsException.
        fragments.add(_fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
