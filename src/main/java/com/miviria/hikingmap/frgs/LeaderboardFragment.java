/*
 * Shows one ranking list of a given rank type, fetched by a background task and then scrolled
 * toward the signed-in user's own entry. The type comes in through newInstance, is kept in the
 * arguments, and is read back in onAttach, so a recreated fragment keeps it. initViews reads the
 * user's uid, sets up an empty adapter and starts the fetch. The callback fills the list on
 * success and hides the loading layout whether or not the fetch succeeded. The fragment registers
 * with the host activity between onResume and onPause.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterOsmRanks;
import com.miviria.hikingmap.datas.OsmRankData;
import com.miviria.hikingmap.frgs.utils.GetOsm100RanksTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class LeaderboardFragment extends MWFragment {

	/////// Views ///////
	private RecyclerView recyclerViewTracks;
	private LinearLayout layoutLoading;
	/////// Views End ///////

	private static final String TAG = "LeaderboardFragment";
	private Context mContext;
	MwPref mwPref;

	int showType;

	private AdapterOsmRanks adapterOsmRanks;
	/**
	 * Holds -1 until initViews parses the stored uid, then is compared with each ranked entry's
	 * uid.
	 */
	private long selfUid = -1;

	private ArrayList<String> medalTypes = new ArrayList<String>(); 
	
	public static LeaderboardFragment newInstance(int showType) {
		LeaderboardFragment fragment = new LeaderboardFragment();
		// showType is set on the field and kept in the arguments bundle so it survives recreation.
		fragment.showType = showType;
		Bundle args = new Bundle();
		args.putInt("showType", showType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mwPref = ((MWMainActivity) getActivity()).getPref();
		// Reads the type back with the field's current value as the default, so a missing key
		// keeps whatever newInstance set.
		if (getArguments() != null) {
			showType = getArguments().getInt("showType", showType);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_osm_leaderboard, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		initViews();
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

	private void findViews(View view) {
		recyclerViewTracks = (RecyclerView) view.findViewById(R.id.fragOsmLeaderboard_tracks);
		layoutLoading = (LinearLayout) view.findViewById(R.id.fragOsmLeaderboard_loading);
	}

	private void initViews() {
		// The stored uid must be a decimal number that fits in a long; otherwise Long.parseLong
		// throws and the list is never set up.
		selfUid = Long.parseLong(((MWMainActivity) mContext).getPref().getUid());
		adapterOsmRanks = new AdapterOsmRanks(mContext, new ArrayList<OsmRankData>());

		recyclerViewTracks.setHasFixedSize(true);
		recyclerViewTracks.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		recyclerViewTracks.setAdapter(adapterOsmRanks);

		getOsmRanks();
	}

	private void getOsmRanks() {
		layoutLoading.setVisibility(View.VISIBLE);

		// The rank type decides which ranking the task loads for this page.
		GetOsm100RanksTask task = new GetOsm100RanksTask(mContext, showType);
		task.setTaskCallback(new GetOsm100RanksTask.TaskCallback() {
			@Override
			public void onFinish(boolean isOK, ArrayList<OsmRankData> results) {
				if (isOK) {
					refreshList(results);
				}
				// Hidden after both success and failure, so a failed fetch ends with an empty list
				// and no loading indicator.
				layoutLoading.setVisibility(View.GONE);
			}
		});
		task.execute();
	}

	private void refreshList(ArrayList<OsmRankData> results) {
		// An empty result adds nothing and leaves the list where it is.
		if (results.size() > 0) {
			adapterOsmRanks.add(results, true);
			
			// Stays 0 when the user's uid is not among the results, which never triggers a scroll.
			int selfIndex = 0;
			for(OsmRankData data : results){
				// The long selfUid is compared numerically with the unboxed value from
				// Long.valueOf.
				if(selfUid == Long.valueOf(data.uid)){
					selfIndex = results.indexOf(data);
				}
			}
			
			// Scroll so that the user's own rank is shown a few rows below the top
			if(selfIndex > 10){
				// For example, a user at index 25 makes the list scroll to position 20, while an
				// index of 10 or less leaves the list at the top.
				recyclerViewTracks.scrollToPosition(selfIndex - 5);
			}
		}
	}

	@Override
	public int msgId() {
		return PageConsts.PAGE_ID_LEADERBOARD;
	}

	@Override
	public void msgDispatch(Message msg) {
		
	}
	

}
