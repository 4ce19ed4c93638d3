/*
 * Shows four tabs of wall records in a ViewPager linked to a PagerSlidingTabStrip, and reopens on
 * the tab last chosen, which it saves in MwPref on each page change. Each tab is a
 * WallRecordFragment whose photo requests come back here. The requesting tab is remembered in
 * wallRecordFragment, the activity is asked to pick or take a photo, and prepareLeaveComment later
 * passes the finished comment to that same tab.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.RecordView;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;

public class WallFragment extends MWFragment {
    private static final String TAG = "WallFragment";
    private MwPref mwPref;
    private ViewPager pager;
    private PagerSlidingTabStrip tab;
    private Context mContext;
    /**
     * The tab that made the latest photo request. It is null until one does and is replaced by
     * each later request.
     */
    private WallRecordFragment wallRecordFragment;

    /**
     * The activity must be an MWMainActivity, since it is cast to reach the preferences and later
     * to send photo intents and switch screens.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity) activity).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_wall, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.wallFrag_pager);
        tab = (PagerSlidingTabStrip) view.findViewById(R.id.wallFrag_pagerTab);
    }

    private void initViews() {
        tab.setTextSize((int) mwPref.convertPixelToDp(100));
        tab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tab.setTextColor(Color.BLACK);

        // titles and fragments are matched by index, so entry i of one labels entry i of the
        // other. Both lists are filled in the same order with four entries each.
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<Fragment> fragments = new ArrayList<>();

        // 加入最新、本地、好友、活動頁籤
        titles.add(mContext.getResources().getString(R.string.tab_new));
        titles.add(mContext.getResources().getString(R.string.tab_local));
        titles.add(mContext.getResources().getString(R.string.tab_friends));
        titles.add(mContext.getResources().getString(R.string.tab_experience));
        fragments.add(newTab(RecordView.RecordType.HOT));
        fragments.add(newTab(RecordView.RecordType.LOCATE));
        fragments.add(newTab(RecordView.RecordType.FRIEND));
        fragments.add(newTab(RecordView.RecordType.EVENT_SHARE));

        WallPageAdapter pageAdapter = new WallPageAdapter(getChildFragmentManager(), titles, fragments);
        pager.setAdapter(pageAdapter);

        final MwPref pref = ((MWMainActivity) mContext).getPref();
        // The saved position is applied before the listener is added, so restoring it is not
        // written back. ViewPager clamps a value outside 0..3 to the nearest tab.
        int position = pref.getWallPagePosition(); // 取得上次點選的頁籤位置
        pager.setCurrentItem(position);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() { // 開啟一頁籤時，紀錄該位置，作為下次開啟預設位置
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                pref.setWallPagePosition(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Linked last, after the adapter is set, so the strip can build one tab from each page
        // title.
        tab.setViewPager(pager);
    }

    /**
     * Each tab gets its own listener. Both callbacks first record which tab asked, so the comment
     * from the later photo step reaches the right list.
     */
    private WallRecordFragment newTab(RecordView.RecordType type) {
        WallRecordFragment frag = WallRecordFragment.newInstance(type);
        frag.setupWallRecordEvent(new WallRecordFragment.WallRecordEvent() {
            @Override
            public void choosePhoto(WallRecordFragment fragment) {
                wallRecordFragment = fragment;
                ((MWMainActivity) mContext).sendChoosePhotoIntent();
            }

            @Override
            public void takePicture(WallRecordFragment fragment) {
                wallRecordFragment = fragment;
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, true, true, TAG);
            }
        });
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /**
     * No page id of its own, and msgDispatch below does nothing with any message it receives.
     */
    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    public static WallFragment newInstance() {
        WallFragment frag = new WallFragment();
        return frag;
    }

    /**
     * Does nothing until some tab has asked for a photo. After that, the comment goes to the tab
     * that asked last.
     */
    public void prepareLeaveComment(String content, File file) {
        if (wallRecordFragment != null) {
            wallRecordFragment.prepareLeaveComment(content, file);
        }
    }

    /**
     * Serves the fragments built in initViews. getItem returns those same instances and never
     * creates new ones.
     */
    public class WallPageAdapter extends FragmentPagerAdapter {

        private ArrayList<String> titles;
        private ArrayList<Fragment> frags;

        public WallPageAdapter(FragmentManager fm, ArrayList<String> _titles, ArrayList<Fragment> _frags) {
            super(fm);
            titles = _titles;
            frags = _frags;
        }

        @Override
        public Fragment getItem(int i) {
            return frags.get(i);
        }

        @Override
        public int getCount() {
            return frags.size();
        }

        /**
         * Indexes titles with the same position as frags, relying on the two lists having equal
         * size.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * POSITION_NONE makes every current page count as changed whenever notifyDataSetChanged is
         * called, so each one is destroyed and instantiated again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
