/*
 * Shows one user's sport records on two pages, a summary and a best record, switched by swiping or
 * by two tab buttons. The user identity and starting page come from the factory methods. When no
 * user id was given, preCheck fills Data from the profile stored in preferences. It gets those
 * preferences from the host activity in onAttach, which must run before onCreateView. The same
 * Data object is passed to both child pages when they are built. The fragment is registered with
 * the main activity only between onResume and onPause.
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
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class BestDocumentaryFragment extends MWFragment
{
    private static final String TAG = "BestDocumentaryFragment";

    /**
     * These match the pager indexes, with the summary page first in the list built by initViews
     * and the best page second.
     */
    private static final int PAGE_SUMMARY = 0;
    private static final int PAGE_BEST = 1;

    private MwPref mwPref;

    private Context mContext;

    private Button buttonSummary;
    private Button buttonBestRecord;

    private ViewPager viewPager;

    /**
     * Defaults to the best page. Only the RecordSummaryNewFragment.Data factory, called with
     * non-null input, switches it to the summary.
     */
    private int displayPage = PAGE_BEST;
    
    Data inputData = new Data();
    
    /**
     * Holds the identity passed to the child pages; a uid of -1 marks that no user was supplied.
     */
    public class Data
    {
        long uid = -1;
        boolean isPersonal = true;
        String userName;
        UserProfile userProfile;

    }
    
    public static BestDocumentaryFragment newInstance()
    {
        BestDocumentaryFragment fragment = new BestDocumentaryFragment();
        return fragment;
    }

    public static BestDocumentaryFragment newInstance(HomeFragment.Personal input)
    {
        BestDocumentaryFragment fragment = new BestDocumentaryFragment();
        // A null input keeps the defaults, so preCheck later loads the stored profile.
        if( input != null )
        {
            fragment.inputData.userProfile = input._user_profile;
            fragment.inputData.userName = input._personal_name;
            fragment.inputData.uid = input._personal_id;
            fragment.inputData.isPersonal = input._is_personal;
        }

        return fragment;
    }
    
    public static Fragment newInstance(RecordSummaryNewFragment.Data input)
    {
        BestDocumentaryFragment fragment = new BestDocumentaryFragment();
        if( input != null )
        {
            fragment.inputData.userProfile = input._user_profile;
            fragment.inputData.userName = input._personal_name;
            fragment.inputData.uid = input._personal_id;
            fragment.inputData.isPersonal = input._is_personal;
            fragment.displayPage = PAGE_SUMMARY;
        }

        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.mContext = activity;

        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only uid, userName and displayPage are saved. After recreation, isPersonal and
        // userProfile come back as the Data defaults, true and null. preCheck refills them only if
        // the saved uid is -1.
        outState.putLong("uid", inputData.uid);
        outState.putString("userName", inputData.userName);
        outState.putInt("displayPage", displayPage);
    }

    @Override
    public void msgDispatch(Message msg)
    {
    }

    @Override
    public int msgId()
    {
        return PageConsts.PAGE_ID_BEST_DOCUMENTARY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A rebuilt screen shows the user and opens on the page that it was given.
        if (savedInstanceState != null)
        {
            inputData.uid = savedInstanceState.getLong("uid");
            inputData.userName = savedInstanceState.getString("userName");
            displayPage = savedInstanceState.getInt("displayPage");
        }
        // Runs after the restore, so a saved uid is kept. It reads mwPref, which onAttach set.
        preCheck();
        View view = inflater.inflate(R.layout.frag_best_documentary, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedStateInstance)
    {
        super.onViewCreated(view, savedStateInstance);

        findViews(view);
        initViews();
    }

    @Override
    public void onResume()
    {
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
        buttonSummary = (Button) view.findViewById(R.id.fragBestDocumentary_summary);
        buttonBestRecord = (Button) view.findViewById(R.id.fragBestDocumentary_best);
        viewPager = (ViewPager) view.findViewById(R.id.fragBestDocumentary_viewPager);
    }

    private void initViews()
    {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(SportSummaryFragment.newInstance(inputData));
        fragments.add(SportBestFragment.newInstance(inputData));

        viewPager.setAdapter(new BestDocumentaryPageAdapter(getChildFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int index)
            {
                if (index == 0)
                {
                    buttonSummary.setSelected(true);
                    buttonBestRecord.setSelected(false);
                }
                else
                {
                    buttonSummary.setSelected(false);
                    buttonBestRecord.setSelected(true);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });
        // Selected first to match the pager's initial page 0. When displayPage is 1, the
        // setCurrentItem call at the end fires onPageSelected and moves the selection to the best
        // button.
        buttonSummary.setSelected(true);
        buttonSummary.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                buttonSummary.setSelected(true);
                buttonBestRecord.setSelected(false);
                viewPager.setCurrentItem(0);
            }
        });
        buttonBestRecord.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                buttonSummary.setSelected(false);
                buttonBestRecord.setSelected(true);
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.setCurrentItem(displayPage);
    }
    
    private void preCheck()
    {
        if( inputData.uid == -1 )
        {
            UserProfile profile = mwPref.getUserProfile();
            // Long.parseLong throws NumberFormatException if the stored uid is not a number. A
            // profile loaded here marks the data as not personal.
            inputData.uid = Long.parseLong(profile.uid);
            inputData.userName = profile.name;
            inputData.isPersonal = false;
            inputData.userProfile = profile;
        }
    }

    public class BestDocumentaryPageAdapter extends FragmentPagerAdapter
    {
        private ArrayList<Fragment> frags;

        public BestDocumentaryPageAdapter(FragmentManager fm, ArrayList<Fragment> frags)
        {
            super(fm);
            this.frags = frags;
        }

        @Override
        public Fragment getItem(int index)
        {
            return frags.get(index);
        }

        @Override
        public int getCount()
        {
            return frags.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            // As in the feed segment, a reported data change makes the pager rebuild both pages.
            return POSITION_NONE;
        }
    }
}
