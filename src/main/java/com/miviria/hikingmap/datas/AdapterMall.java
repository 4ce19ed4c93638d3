/*
 * Backs a ViewPager with one fragment per mall category and uses the category names as page
 * titles. Two parallel lists are kept: getCount comes from fragments, while titles come from
 * mallCategories, so position i in each list must describe the same page. getItemPosition always
 * returns POSITION_NONE, so each notifyDataSetChanged makes the pager rebuild all of its pages.
 */
package com.miviria.hikingmap.datas;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class AdapterMall extends FragmentPagerAdapter {
    private ArrayList<MallCategory> mallCategories;
    private ArrayList<Fragment> fragments;

    public AdapterMall(FragmentManager fm, ArrayList<MallCategory> mList, ArrayList<Fragment> f) {
        super(fm);

        this.mallCategories = mList;
        this.fragments = f;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null or empty category list gives blank titles. A non-empty one must be at least as
        // long as fragments, or get throws IndexOutOfBoundsException.
        if (mallCategories != null && mallCategories.size() > 0) {
            return mallCategories.get(position).getName();
        }

        return "";
    }

    /**
     * Grows both lists together, so tabs and fs must have the same length to keep them aligned. A
     * null argument makes addAll throw.
     */
    public void append(ArrayList<MallCategory> tabs, ArrayList<Fragment> fs) {
        if (mallCategories == null) {
            mallCategories = new ArrayList<>();
        }

        if (fragments == null) {
            fragments = new ArrayList<>();
        }

        mallCategories.addAll(tabs);
        fragments.addAll(fs);

        notifyDataSetChanged();
    }

    /**
     * Changes only the titles and leaves fragments untouched, so the caller must keep the counts
     * matching.
     */
    public void add(ArrayList<MallCategory> tabs, boolean clear) {
        if (mallCategories == null) {
            mallCategories = new ArrayList<>();
        }

        if (clear) {
            mallCategories.clear();
        }

        if (tabs != null) {
            mallCategories.addAll(tabs);
        }

        notifyDataSetChanged();
    }

    /**
     * Discards both lists and starts new ones, so the adapter no longer shares them with the
     * caller. A null argument makes addAll throw.
     */
    public void addNew(ArrayList<MallCategory> tabs, ArrayList<Fragment> fs) {
        mallCategories = new ArrayList<>();
        fragments = new ArrayList<>();

        mallCategories.addAll(tabs);
        fragments.addAll(fs);

        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return FragmentPagerAdapter.POSITION_NONE;
    }
}
