/*
 * Shows the same three friend pages (ranking, list and search), but picks them with three buttons
 * and swaps one child fragment inside a frame. refreshUI marks the tapped button as selected and
 * clears the other two. A tap on the button already selected does nothing. Otherwise displayFrame
 * builds a fresh page and replaces whatever the frame held. The start page comes from
 * displayIndex, and the fragment is registered with MWMainActivity while resumed.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.MWFragment;

public class FriendFragmentNew extends MWFragment {
    private static final String TAG = FriendFragmentNew.class.getSimpleName();

    /***** UI Fields Begin *********/
    private LinearLayout layoutBar;
    private Button buttonRanking;
    private Button buttonList;
    private Button buttonSearch;
    private FrameLayout frameLayout;
    /***** UI Fields End *************/

    /********* Data Fields Beg **************/
    private Context mContext;

    private String queryId = null;
    /**
     * The page to open first: 1 is the list, 2 is search, and any other value is ranking.
     */
    private int displayIndex = 0;
    /***** Data Fields End *************/

    private FriendRankingFragmentNew friendRankingFragmentNew = null;
    private FriendListFragment friendListFragment = null;
    private FriendSearchFragment friendSearchFragment = null;

    /**
     * A null index leaves displayIndex at 0, which opens ranking.
     */
    public static FriendFragmentNew newInstance(Integer index) {
        FriendFragmentNew instance = new FriendFragmentNew();
        if(index != null) {
            instance.displayIndex = index;
        }
        return instance;
    }

    public static FriendFragmentNew newInstance() {
        FriendFragmentNew instance = new FriendFragmentNew();
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_friend_new, container, false);
        return v;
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
        layoutBar = (LinearLayout) v.findViewById(R.id.fragFriendNew_bar);
        buttonRanking = (Button) v.findViewById(R.id.fragFriendNew_ranking);
        buttonList = (Button) v.findViewById(R.id.fragFriendNew_list);
        buttonSearch = (Button) v.findViewById(R.id.fragFriendNew_search);
        frameLayout = (FrameLayout) v.findViewById(R.id.fragFriendNew_frame);
    }

    private void initViews() {
        buttonRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUI(buttonRanking);
            }
        });
        buttonList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUI(buttonList);
            }
        });
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUI(buttonSearch);
            }
        });
        // Picks the first page. Because the buttons are new views here and none is selected yet,
        // refreshUI always goes on to build a page.
        switch (displayIndex) {
            case 1:
                refreshUI(buttonList);
                break;
            case 2:
                refreshUI(buttonSearch);
                break;
            default:
                refreshUI(buttonRanking);
                break;
        }
    }

    /**
     * The selected flag marks the current page, so a repeated tap returns early and the shown page
     * is not rebuilt.
     */
    private void refreshUI(Button buttonClick) {
        if(buttonClick.isSelected()) {
            return;
        } else if(buttonClick.equals(buttonList)) {
            buttonRanking.setSelected(false);
            buttonList.setSelected(true);
            buttonSearch.setSelected(false);
        } else if(buttonClick.equals(buttonSearch)) {
            buttonRanking.setSelected(false);
            buttonList.setSelected(false);
            buttonSearch.setSelected(true);
        } else {
            buttonRanking.setSelected(true);
            buttonList.setSelected(false);
            buttonSearch.setSelected(false);
        }

        displayFrame(buttonClick);
    }

    /**
     * Each call builds a new page instance. replace removes whatever fragment the frame held
     * before, and the page's class name serves as its tag.
     */
    private void displayFrame(Button buttonClick) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if(buttonClick.equals(buttonList)) {
            friendListFragment = new FriendListFragment();
            friendListFragment = FriendListFragment.newInstance(queryId);
            transaction.replace(R.id.fragFriendNew_frame, friendListFragment, friendListFragment.getClass().getName());
        } else if(buttonClick.equals(buttonSearch)) {
            friendSearchFragment = new FriendSearchFragment();
            friendSearchFragment = FriendSearchFragment.newInstance();
            transaction.replace(R.id.fragFriendNew_frame, friendSearchFragment, friendSearchFragment.getClass().getName());
        } else {
            friendRankingFragmentNew = new FriendRankingFragmentNew();
            friendRankingFragmentNew = FriendRankingFragmentNew.newInstance(queryId);
            transaction.replace(R.id.fragFriendNew_frame, friendRankingFragmentNew, friendRankingFragmentNew.getClass().getName());
        }

        // commit schedules the transaction, and the fragment manager runs it later rather than
        // inside this call.
        transaction.commit();
    }
}
