/*
 * Hosts a three-page pager of medal, hiking map and photo wall fragments, with one selector button
 * per page and a sort spinner that only appears on the medal page. Button clicks and swipes both
 * leave exactly one button selected and the pager on the matching page. A click sets the selection
 * itself and calls setCurrentItem, while a swipe updates the buttons from onPageSelected. Choosing
 * a sort order in the spinner sends a broadcast carrying the chosen index rather than calling a
 * page fragment directly. The fragment is added to the host activity in onResume, removed in
 * onPause, and reports its page id through msgId.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class HikingHomeFragment extends MWFragment {

	private static final String TAG = "HikingHomeFragment";
	/**
	 * Set in onAttach from the attaching activity, and used later to build the spinner adapter and
	 * to send the sort broadcast.
	 */
	private Context mContext;
	private MwPref mwPref;
	
	
	/////// Views ///////
	private Button buttonSelectMedal;
	private Button buttonSelectMap;
	private Button buttonSelectWall;
	private ViewPager viewPager;
	private Spinner spinnerSort;
	/////// Views End ///////
	
	// medal:0, map:1
	private int displayPage = 0;
	private static final int PAGE_MEDAL = 0;
	private static final int PAGE_MAP = 1;
	
	
	public static HikingHomeFragment newInstance() {
		HikingHomeFragment fragment = new HikingHomeFragment();
		return fragment;
	}

	/**
	 * The host activity must be an MWMainActivity, since getActivity is cast to it to read the
	 * shared preferences object.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mwPref = ((MWMainActivity) getActivity()).getPref();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_hiking_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		initViews();
	}

	/**
	 * Pairs addFrag here with removeFrag in onPause, so the activity holds this fragment only
	 * between these two calls.
	 */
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
	
	private void findViews(View view){
		buttonSelectMedal = (Button) view.findViewById(R.id.fragHikingHome_medal);
		buttonSelectMap = (Button) view.findViewById(R.id.fragHikingHome_map);
		buttonSelectWall = (Button) view.findViewById(R.id.fragHikingHome_wall);
		viewPager = (ViewPager) view.findViewById(R.id.fragHikingHome_viewPager);
		spinnerSort = (Spinner) view.findViewById(R.id.fragHikingHome_sort);
	}
	
	/**
	 * Pages are added in pager order, so list indexes 0, 1 and 2 are the positions that the
	 * buttons and onPageSelected use for medal, map and wall.
	 */
	private void initViews(){
		ArrayList<Fragment> frags = new ArrayList<Fragment>();
		frags.add(MedalFragmentNew.newInstance());
		frags.add(MapHikingFragment.newInstance());
		frags.add(ClimbPhotoWallFragment.newInstance());
		
		initSpinnerData();
		
		viewPager.setAdapter(new BestDocumentaryPageAdapter(getChildFragmentManager(), frags));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			// Keeps the buttons in step with swipes: position 0 shows the spinner and selects the
			// medal button, 1 selects the map button, and any other position selects the wall
			// button, with the spinner hidden for both.
			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					spinnerSort.setVisibility(View.VISIBLE);
					buttonSelectMedal.setSelected(true);
					buttonSelectMap.setSelected(false);
					buttonSelectWall.setSelected(false);
				}else if(position == 1){
					spinnerSort.setVisibility(View.GONE);
					buttonSelectMedal.setSelected(false);
					buttonSelectMap.setSelected(true);
					buttonSelectWall.setSelected(false);
				}else{
					spinnerSort.setVisibility(View.GONE);
					buttonSelectMedal.setSelected(false);
					buttonSelectMap.setSelected(false);
					buttonSelectWall.setSelected(true);
				}
			}
		});
		
		// The medal button is selected here by hand because setCurrentItem to the page a fresh
		// pager is already on does not fire onPageSelected.
		buttonSelectMedal.setSelected(true);
		buttonSelectMedal.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				buttonSelectMedal.setSelected(true);
				buttonSelectMap.setSelected(false);
				buttonSelectWall.setSelected(false);
				// If the pager is already on this page, no page change fires, so the button states
				// set just above are the ones that stay.
				viewPager.setCurrentItem(0);
			}
		});
		buttonSelectMap.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				buttonSelectMedal.setSelected(false);
				buttonSelectMap.setSelected(true);
				buttonSelectWall.setSelected(false);
				viewPager.setCurrentItem(1);
			}
		});
		buttonSelectWall.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				buttonSelectMedal.setSelected(false);
				buttonSelectMap.setSelected(false);
				buttonSelectWall.setSelected(true);
				viewPager.setCurrentItem(2);
			}
		});

		viewPager.setCurrentItem(displayPage);
	}
	
	/**
	 * Serves a fixed list of page fragments; getItem is only asked for a position when the child
	 * fragment manager holds no fragment for it yet.
	 */
	public class BestDocumentaryPageAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> frags;
		public BestDocumentaryPageAdapter(FragmentManager fm, ArrayList<Fragment> frags) {
			super(fm);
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
		/**
		 * POSITION_NONE makes the pager treat every page as moved whenever notifyDataSetChanged is
		 * called, so it rebuilds them then.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
	
	@Override
	public int msgId() {
		return PageConsts.PAGE_ID_HIKING_HOME;
	}
	@Override
	public void msgDispatch(Message msg) {
		
	}

	
	/////////////////////////////////////////////////////////
	// ************** Medal Function ******************** //
	////////////////////////////////////////////////////////
	private void initSpinnerData(){
		// Spinner positions follow the order labels are added, 0 for the level label and 1 for the
		// date label, and that position is the value sortMedals broadcasts.
		ArrayList<String> sortTypes = new ArrayList<String>();
		sortTypes.add("依等級");
		sortTypes.add("依日期");

		
		// The closed spinner draws with spinner_simple_text while its drop-down list uses
		// spinner_medal_sort.
		ArrayAdapter<String> adapterSortType = new ArrayAdapter<String>(mContext, R.layout.spinner_simple_text, sortTypes);
		adapterSortType.setDropDownViewResource(R.layout.spinner_medal_sort);
		spinnerSort.setAdapter(adapterSortType);
		
		spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				sortMedals(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**
	 * Sends the index as an int extra under the same key as the action name, to any receiver
	 * registered for that action; picking the date label, for example, broadcasts 1.
	 */
	private void sortMedals(int index){
		Intent mIntent = new Intent();
		mIntent.setAction("ACTION_REFRESH_MEDALS");
		mIntent.putExtra("ACTION_REFRESH_MEDALS", index);
		mContext.sendBroadcast(mIntent);
	}
}
