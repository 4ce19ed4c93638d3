/*
 * Hosts a two-page swipeable view, with an activity-feed list on one page and a climb photo wall
 * on the other, and two buttons acting as tabs. The pager and the buttons keep each other in step.
 * A swipe updates which button looks selected, and a button click selects itself and moves the
 * pager. The fragment is registered with the hosting main activity through addFrag only between
 * onResume and onPause. Its message handler ignores what it receives.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;

public class ActivityFeedSegment extends MWFragment
{
    private static final String TAG = "ActivityFeedSegment";
    private Context mContext;

    private Button btnActivityFeeds;
    private Button btnSummitPhoto;
    private ViewPager viewPager;

    public ActivityFeedSegment()
    {

    }

    public static ActivityFeedSegment newInstance()
    {
        ActivityFeedSegment fragment = new ActivityFeedSegment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void msgDispatch(Message msg)
    {
    }

    @Override
    public int msgId()
    {
        // The child ActivityFeedsFragment returns this same id from its own msgId.
        return PageConsts.PAGE_ID_ACTIVITY_FEED_SEGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.frag_activity_feed_segment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Views must be looked up first, because initViews uses all three fields.
        findViews(view);
        initViews();
    }

    @Override
    public void onResume()
    {
        // The cast assumes the host is MWMainActivity; any other host throws ClassCastException
        // here. The registration made here is undone in onPause.
        super.onResume();

        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    private void findViews(View view)
    {
        btnActivityFeeds = (Button) view.findViewById(R.id.fragActivityFeedSegment_feeds);
        btnSummitPhoto = (Button) view.findViewById(R.id.fragActivityFeedSegment_photo);
        viewPager = (ViewPager) view.findViewById(R.id.fragActivityFeedSegment_viewPager);
    }

    private void initViews()
    {
        // List order fixes the page indexes. Index 0 is the feed list and index 1 is the photo
        // wall, matching the indexes the button handlers pass to setCurrentItem.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(ActivityFeedsFragment.newInstance());
        fragments.add(ClimbPhotoWallFragment.newInstanceN());

        viewPager.setAdapter(new BestDocumentaryPageAdapter(getChildFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }

            @Override
            public void onPageSelected(int i)
            {
                // Fires for swipes as well as for setCurrentItem calls, so the button state
                // follows the page however it was reached. Any index other than 0 selects the
                // photo button.
                btnActivityFeeds.setSelected(i == 0);
                btnSummitPhoto.setSelected(i!= 0);
            }
        });
        // Needed because the pager already sits on page 0. The setCurrentItem(0) at the end
        // changes nothing, so onPageSelected does not fire to select this button.
        btnActivityFeeds.setSelected(true);
        btnActivityFeeds.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                btnActivityFeeds.setSelected(true);
                btnSummitPhoto.setSelected(false);
                viewPager.setCurrentItem(0);
            }
        });
        btnSummitPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                btnActivityFeeds.setSelected(false);
                btnSummitPhoto.setSelected(true);
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Serves a fixed list of fragments that initViews creates up front; getItem just hands them
     * back by position.
     */
    public class BestDocumentaryPageAdapter extends FragmentPagerAdapter
    {
        private ArrayList<Fragment> frags;

        public BestDocumentaryPageAdapter(FragmentManager fm, ArrayList<Fragment> frags)
        {
            super(fm);
            this.frags = frags;
        }

        @Override
        public Fragment getItem(int position)
        {
            return frags.get(position);
        }

        @Override
        public int getCount()
        {
            return frags.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager treat every page as removed whenever the adapter
            // reports a data change, so it rebuilds the pages instead of keeping their old
            // positions.
            return POSITION_NONE;
        }
    }
}
