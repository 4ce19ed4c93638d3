/*
 * Shows a vertical list of hot routes fetched by a background task, with a loading layout
 * displayed while the fetch runs. The list starts with an empty adapter, and initViews then starts
 * the task. Its callback hands a successful result to updateRoutes, which adds the routes and
 * hides the loading layout. A failed fetch leaves the adapter empty and the loading layout
 * showing, since only updateRoutes hides it. The fragment registers with the host activity between
 * onResume and onPause.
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
import com.miviria.hikingmap.datas.AdapterHotRoutes;
import com.miviria.hikingmap.datas.HotRoute;
import com.miviria.hikingmap.frgs.utils.GetHotRoutesTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class HotRouteFragment extends MWFragment {

	private static final String TAG = "HotRouteFragment";
	
	private RecyclerView recyclerView;
	private LinearLayout layoutLoading;
	private AdapterHotRoutes adapterHotRoutes;
	
	
	private Context mContext;
	MwPref mwPref;

	public static HotRouteFragment newInstance() {
		HotRouteFragment fragment = new HotRouteFragment();
		return fragment;
	}

	/**
	 * Requires an MWMainActivity host, as getActivity is cast to it to read the preferences
	 * object.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mwPref = ((MWMainActivity) getActivity()).getPref();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_hot_routes, container, false);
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
	
	private void findViews(View view){
		recyclerView = (RecyclerView) view.findViewById(R.id.fragHotRoutes_list);
		layoutLoading = (LinearLayout) view.findViewById(R.id.fragHotRoutes_loading);
	}
	
	private void initViews(){
		layoutLoading.setVisibility(View.VISIBLE);
		// Starts empty so the list has an adapter before any data arrives; fetched routes are
		// later added to this same adapter instead of replacing it.
		adapterHotRoutes = new AdapterHotRoutes(mContext, new ArrayList<HotRoute>());
		
		// Declares that item changes never change the RecyclerView's own size, so it can skip
		// relaying itself out for them.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapterHotRoutes);
		
		getHotRoutes();
	}
	
	/**
	 * A new task is made on each call, and the callback is set before execute so the finished
	 * result reaches it.
	 */
	private void getHotRoutes(){
		GetHotRoutesTask task = new GetHotRoutesTask(mContext);
		task.setTaskCallback(new GetHotRoutesTask.TaskCallback() {
			@Override
			public void onFinish(boolean isOK, ArrayList<HotRoute> results) {
				if (isOK) {
					updateRoutes(results);
				}
			}
		});
		task.execute();
	}
	
	/**
	 * The null check only skips adding the routes; the loading layout is hidden in either case.
	 */
	private void updateRoutes(ArrayList<HotRoute> results){
		if(adapterHotRoutes != null)
			adapterHotRoutes.add(results, true);
		layoutLoading.setVisibility(View.GONE);
	}
	
	@Override
	public int msgId() {
		return PageConsts.PAGE_ID_HOT_ROUTE;
	}
	@Override
	public void msgDispatch(Message msg) {
		
	}

}
