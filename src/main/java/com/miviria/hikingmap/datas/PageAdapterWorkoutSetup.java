package com.miviria.hikingmap.datas;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the workout setup pager, one fragment per workout type, in the order given.
 */
public class PageAdapterWorkoutSetup extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public PageAdapterWorkoutSetup(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return fragments != null ? fragments.size() : 0;
    }
}
