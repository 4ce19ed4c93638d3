/*
 * Hosts three paged tabs (ranking, friend list and search) in a ViewPager joined to a
 * PagerSlidingTabStrip. The ranking and list pages get queryId. The String factory stores queryId
 * both in a field and in the arguments bundle, and onAttach reads it back from the bundle. The
 * Integer factory sets only the tab to open first. While resumed, the fragment is registered with
 * MWMainActivity.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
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
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FriendFragment extends MWFragment {
    private static final String ARG_QUERY_ID = "queryId";

    private ViewPager pager;
    private PagerSlidingTabStrip pagerTab;
    
    private String queryId = null;
    private int displayIndex = 0;

    /**
     * The id is put in the arguments bundle, even when it is null, as well as in the field.
     * onAttach later overwrites the field from the bundle, so the bundle value is the one that
     * counts.
     */
    public static FriendFragment newInstance(String uid) {
        FriendFragment instance = new FriendFragment();
        if(uid != null) {
            instance.queryId = uid;
        }
        Bundle args = new Bundle();
        args.putString(ARG_QUERY_ID, uid);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Only the start tab is set here, and only in a field. queryId stays null, and no arguments
     * are set.
     */
    public static Fragment newInstance(Integer pageIndex) {
        FriendFragment instance = new FriendFragment();
        if(pageIndex != null) {
            instance.displayIndex = pageIndex;
        }
        return  instance;
    }

    public static Fragment newInstance() {
        FriendFragment instance = new FriendFragment();
        return  instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the String factory sets arguments, so the other two factories skip this and keep
        // queryId null.
        if(getArguments() != null) {
            queryId = getArguments().getString(ARG_QUERY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MWMainActivity act = (MWMainActivity) getActivity();
        act.addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MWMainActivity act = (MWMainActivity) getActivity();
        act.removeFrag(this);
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void findViews(View v) {
        pagerTab = (PagerSlidingTabStrip) v.findViewById(R.id.friendFrag_pagerTab);
        pager = (ViewPager) v.findViewById(R.id.friendFrag_pager);
    }

    /**
     * titles and fragments must keep the same order and count, because the adapter reads both by
     * the same position. Fresh page fragments are built each time the view is created.
     */
    private void initViews() {
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        titles.add(getActivity().getResources().getString(R.string.friend_frag_tab_ranking));
        titles.add(getActivity().getResources().getString(R.string.friend_frag_tab_list));
        titles.add(getActivity().getResources().getString(R.string.search));

        fragments.add(FriendRankingFragmentNew.newInstance(queryId));
        fragments.add(FriendListFragment.newInstance(queryId));
        fragments.add(FriendSearchFragment.newInstance());

        // The child fragment manager ties the pages to this fragment rather than to the activity.
        pager.setAdapter(new FriendPageAdapter(getChildFragmentManager(), titles, fragments));
        // Index 0 is already the default page. ViewPager clamps any other index to the valid range
        // 0–2.
        if(displayIndex != 0) {
            pager.setCurrentItem(displayIndex);
        }
        // The strip is attached after the adapter is set, so it can take the page titles from it.
        pagerTab.setViewPager(pager);
    }
    
    /**
     * Serves pages and titles by position from the two lists passed in. The lists are stored as
     * given, not copied.
     */
    public class FriendPageAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> frags;
        private ArrayList<String> titles;

        public FriendPageAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> frags) {
            super(fm);
            this.titles = titles;
            this.frags = frags;
        }

        @Override
        public Fragment getItem(int index) {
            return frags.get(index);
        }

        @Override
        public int getCount() {
            return frags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed on any data-set
            // change, so it rebuilds them.
            return POSITION_NONE;
        }
    }
}
