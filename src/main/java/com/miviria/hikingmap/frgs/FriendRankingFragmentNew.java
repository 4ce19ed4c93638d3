/*
 * Shows a tabbed distance ranking for the user named by queryId. A ViewPager has one page per
 * entry of GroupRankingFragment.RANKING_DATES, and the tab strip takes its titles from
 * RANKING_TITLES at the same index. Each page inflates its own list and loading bar and creates a
 * RankingAdapter. It then runs a GetFriendRankingTaskNew for that period and queryId, which fills
 * the adapter. The task's callback hides the page's loading bar, reports a missing network, and
 * moves the list to the position the task gives.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.library.tabstrip.PagerSlidingTabStrip;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.RankingAdapter;
import com.miviria.hikingmap.datas.RankingItem;
import com.miviria.hikingmap.frgs.utils.GetFriendRankingTaskNew;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.TaskResult;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;

/**
 * The distance ranking of a user and the users that user follows, for this week, last week, this
 * month and last month (one page each); the user's own row is scrolled into view.
 */
public class FriendRankingFragmentNew extends MWFragment {
    private static final String TAG = "FriendRankingFragmentNew";
    private static final String ARG_QUERY_ID = "queryId";

    private Context mContext;
    private String queryId = null;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    public static FriendRankingFragmentNew newInstance(String queryId) {
        FriendRankingFragmentNew frag = new FriendRankingFragmentNew();
        // Set directly as well as in the arguments; onAttach reads the arguments again after the
        // system recreates the fragment.
        frag.queryId = queryId;
        Bundle args = new Bundle();
        args.putString(ARG_QUERY_ID, queryId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Read at attach time, before any page is built, because every page's task needs queryId.
        if (getArguments() != null) {
            queryId = getArguments().getString(ARG_QUERY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend_ranking_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabStrip = view.findViewById(R.id.fragFriendRankingNew_pagerSlidingTabStrip);
        viewPager = view.findViewById(R.id.fragFriendRankingNew_viewPage);
        // The tab strip is bound after the adapter is set, so it can read the page count and
        // titles.
        viewPager.setAdapter(new RankingPagerAdapter());
        tabStrip.setViewPager(viewPager);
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

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_FRIEND_RANKING_NEW;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    private class RankingPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count comes from the date array, and getPageTitle indexes the title array
            // with the same position, so the title array needs at least as many entries.
            return GroupRankingFragment.RANKING_DATES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(GroupRankingFragment.RANKING_TITLES[position]);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with the container for layout parameters but attached only further down,
            // once its task has been started.
            View page = LayoutInflater.from(mContext).inflate(R.layout.frag_group_ranking_list, container, false);
            final ListView list = page.findViewById(R.id.groupRankingListFrag_list);
            final ProgressBar loadBar = page.findViewById(R.id.groupRankingListFrag_loadBar);
            // Friends are ranked by distance.
            RankingAdapter adapter = new RankingAdapter(mContext, loadBar, 0);
            list.setAdapter(adapter);

            // A new task runs each time the ViewPager builds this page, so a page destroyed off
            // screen and built again loads its ranking again.
            GetFriendRankingTaskNew task = new GetFriendRankingTaskNew(mContext, adapter,
                    GroupRankingFragment.RANKING_DATES[position], queryId);
            task.setCallback(new GetFriendRankingTaskNew.TaskCallback() {
                @Override
                public void onFinish(TaskResult result) {
                    // The loading bar is hidden for every result, including a network failure.
                    loadBar.setVisibility(View.GONE);
                    if (result == TaskResult.NG_NO_NETWORK) {
                        ((MWMainActivity) mContext).showMsg(R.string.no_network);
                    }
                }

                @Override
                public void onSelection(int degree) {
                    // Moves the page's list so that the row at the given position is selected and
                    // scrolled into view.
                    list.setSelection(degree);
                }

                @Override
                public void updateRankingUI(ArrayList<RankingItem> rankings) {
                }
            });
            task.execute();

            // The page view is both added to the container and returned as the page key, which is
            // why isViewFromObject compares them directly.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the view; a task started for this page is not stopped here.
            container.removeView((View) object);
        }
    }
}
