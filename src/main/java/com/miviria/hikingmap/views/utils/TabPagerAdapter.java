package com.miviria.hikingmap.views.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager that pairs tab titles with fragments by index, so the two lists must be the same length.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> titles;
    private ArrayList<Fragment> frags;

    public TabPagerAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> frags) {
        super(fm);
        this.titles = titles;
        this.frags = frags;
    }

    @Override
    public Fragment getItem(int position) {
        return frags.get(position);
    }

    @Override
    public int getCount() {
        return frags.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
