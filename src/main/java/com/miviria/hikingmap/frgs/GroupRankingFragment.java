/*
 * Shows a club's ranking in a ViewPager with one page per period, plus a radio group that picks
 * distance or consecutive days. The chosen type lives in rankingType, and every change builds a
 * new RankingPagerAdapter for that type through showPages, which also reconnects the tab strip.
 * Each page the pager instantiates inflates its own list, gives it a RankingAdapter and starts a
 * GetClubRankingTask for the club, the type and that page's period. A page rebuilt after being
 * destroyed therefore fetches its data again.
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
import android.widget.RadioGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.library.tabstrip.PagerSlidingTabStrip;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.datas.RankingAdapter;
import com.miviria.hikingmap.frgs.utils.GetClubRankingTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.TaskResult;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * A club's member ranking, by total distance or by consecutive days, for this week, last week, this
 * month and last month (one page each).
 */
public class GroupRankingFragment extends MWFragment {
    private static final String TAG = "GroupRankingFragment";

    /** The pages in order, with their ranking dates and titles. */
    static final int[] RANKING_DATES = {MwPref.RANKING_THIS_WEEK, MwPref.RANKING_LAST_WEEK,
            MwPref.RANKING_THIS_MONTH, MwPref.RANKING_LAST_MONTH};
    /**
     * Indexed in parallel with RANKING_DATES, whose length sets the page count, so both arrays
     * need the same length and order.
     */
    static final int[] RANKING_TITLES = {R.string.tab_ranking_this_week, R.string.tab_ranking_last_week,
            R.string.tab_ranking_this_month, R.string.tab_ranking_last_month};

    private Context mContext;
    private Group mGroup;
    /**
     * Kept in the fragment, so a view rebuilt for the same instance restores the chosen type in
     * the radio group.
     */
    private int rankingType = Group.CLUB_RANKING_NORMAL;

    private RadioGroup radioGroupType;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    public static GroupRankingFragment newInstance(Group group) {
        GroupRankingFragment frag = new GroupRankingFragment();
        frag.mGroup = group;
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_ranking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        radioGroupType = view.findViewById(R.id.fragMwGroupRanking_tab);
        tabStrip = view.findViewById(R.id.fragMwGroupRanking_pagerSlidingTabStrip);
        viewPager = view.findViewById(R.id.fragMwGroupRanking_viewPage);

        // The check happens before the listener is attached, so it triggers no showPages call; the
        // single first call comes at the end of onViewCreated.
        radioGroupType.check(rankingType == Group.CLUB_RANKING_CONSECUTIVE
                ? R.id.fragMwGroupRanking_days : R.id.fragMwGroupRanking_total);
        radioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rankingType = checkedId == R.id.fragMwGroupRanking_days
                        ? Group.CLUB_RANKING_CONSECUTIVE : Group.CLUB_RANKING_NORMAL;
                showPages();
            }
        });
        showPages();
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
        return PageConsts.PAGE_ID_GROUP_RANKING;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    /**
     * A new set of pages for the chosen ranking type, keeping the page shown.
     */
    private void showPages() {
        // On the first call there is no adapter yet, so page 0 is used. Later the current page
        // carries over: a user on last month who switches to consecutive days stays on page 3 of
        // the new set.
        int current = viewPager.getAdapter() != null ? viewPager.getCurrentItem() : 0;
        viewPager.setAdapter(new RankingPagerAdapter(rankingType));
        viewPager.setCurrentItem(current);
        // The tab strip is attached after the new adapter is in place, so it reads the titles and
        // count of the current set.
        tabStrip.setViewPager(viewPager);
    }

    private class RankingPagerAdapter extends PagerAdapter {
        private final int type;

        RankingPagerAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            return RANKING_DATES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(RANKING_TITLES[position]);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(mContext).inflate(R.layout.frag_group_ranking_list, container, false);
            final ListView list = page.findViewById(R.id.groupRankingListFrag_list);
            final ProgressBar loadBar = page.findViewById(R.id.groupRankingListFrag_loadBar);
            // The loading bar goes to the adapter as well, and the task callback below hides it.
            RankingAdapter adapter = new RankingAdapter(mContext, loadBar, type);
            list.setAdapter(adapter);

            // mGroup must be set through newInstance(Group). Its club id, the adapter's type and
            // this page's period select the ranking to fetch.
            GetClubRankingTask task = new GetClubRankingTask(mContext, adapter, mGroup.getClub_id(), type, RANKING_DATES[position]);
            task.delegate = new GetClubRankingTask.TaskCallback() {
                @Override
                public void onFinish(TaskResult result) {
                    loadBar.setVisibility(View.GONE);
                    if (result == TaskResult.NG_NO_NETWORK) {
                        ((MWMainActivity) mContext).showMsg(R.string.no_network);
                    }
                }

                @Override
                public void onSelection(int position) {
                    // The task can ask the list to jump to a row, given by position.
                    list.setSelection(position);
                }
            };
            task.execute();

            container.addView(page);
            // The page view itself is the key object, which is why isViewFromObject compares
            // identity and destroyItem casts it back to a View.
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
