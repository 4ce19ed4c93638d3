/*
 * Wraps three leaderboard pages in a view pager with a sliding tab strip whose labels come from
 * string resources. initViews builds the titles and the fragments in matching order, one
 * LeaderboardFragment per rank type, and hands both lists to the adapter. It then binds the tab
 * strip to the pager. The fragment registers with the host activity between onResume and onPause
 * and returns 0 from msgId.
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
import com.miviria.hikingmap.datas.OsmRankData;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;

public class LeaderboardWallFragment extends MWFragment {
	
	private static final String TAG = "LeaderboardWallFragment";
	private Context mContext;
	private MwPref mwPref;

	/////// Views ///////
	private ViewPager pager;
	private PagerSlidingTabStrip tab;
	private LeaderboardFragment fragment;
	/////// Views End ///////
	
	
	@Override
	public void onAttach(Activity activity) {
		// The attaching activity is kept as the context and cast for the preferences, so the host
		// must be an MWMainActivity.
		super.onAttach(activity);
		this.mContext = activity;
		mwPref = ((MWMainActivity) activity).getPref();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_wall, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		initViews();
	}

	private void findViews(View view){
		pager = (ViewPager) view.findViewById(R.id.wallFrag_pager);
		tab = (PagerSlidingTabStrip) view.findViewById(R.id.wallFrag_pagerTab);
	}
	
	private void initViews() {
		// The value from convertPixelToDp is truncated to an int before it is used as the tab text
		// size.
		tab.setTextSize((int) mwPref.convertPixelToDp(100));
		tab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		tab.setTextColor(Color.BLACK);
		
		// titles and frags are parallel lists: the title at index i labels the page at index i, so
		// both must be filled in the same order.
		ArrayList<String> titles = new ArrayList<String>();


		ArrayList<Fragment> frags = new ArrayList<Fragment>();

		
		titles.add(mContext.getResources().getString(R.string.item_more_leaderboard_100_m));
		titles.add(mContext.getResources().getString(R.string.item_more_leaderboard_100_s));
		titles.add(mContext.getResources().getString(R.string.item_more_leaderboard_k));

		
		// Each tab is its own LeaderboardFragment, which fetches the ranking for the rank type
		// given here.
		frags.add(newTab(OsmRankData.RANK_100_M));
		frags.add(newTab(OsmRankData.RANK_100_S));
		frags.add(newTab(OsmRankData.RANK_K));

		
		pager.setAdapter(new WallPageAdapter(this.getChildFragmentManager(), titles, frags));
		
		// Bound only after setAdapter, because the strip builds its tabs from the pager's adapter
		// and reads each label through getPageTitle.
		tab.setViewPager(pager);
			
		
	}
	
	/**
	 * Each page gets its rank type through LeaderboardFragment.newInstance, which also stores it
	 * in the arguments.
	 */
	private LeaderboardFragment newTab(int type) {
		return LeaderboardFragment.newInstance(type);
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
	
	/**選單 Fragment 頁面 Adapter**/
	public class WallPageAdapter extends FragmentPagerAdapter {
		/**
		 * getPageTitle looks titles up by page position, so this list needs at least as many
		 * entries as frags.
		 */
		private ArrayList<String> titles;
		private ArrayList<Fragment> frags;
		public WallPageAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> frags) {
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
		
		/**
		 * POSITION_NONE makes the pager treat every page as moved when notifyDataSetChanged is
		 * called, so it rebuilds them.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	public static LeaderboardWallFragment newInstance() {
		LeaderboardWallFragment fragment = new LeaderboardWallFragment();
		return fragment;
	}
	
	/**
	 * Returns 0 rather than a PageConsts id as the other pages do.
	 */
	@Override
	public int msgId() {
		return 0;
	}

	@Override
	public void msgDispatch(Message msg) {
		
	}


}
