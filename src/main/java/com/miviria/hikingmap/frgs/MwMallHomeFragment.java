/*
 * Shows the store home page as a vertical list of product groups plus a banner group of sliders,
 * all fetched once by GetStoreIndexGroupsTask. Loading is lazy: getMallHome runs only when the
 * view is ready and the page is visible, so whichever of initViews or setUserVisibleHint finds
 * both conditions true starts the single request. The result goes through refreshHome into
 * AdapterMallGroup.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterMallGroup;
import com.miviria.hikingmap.datas.MallGroup;
import com.miviria.hikingmap.datas.MallSlider;
import com.miviria.hikingmap.frgs.utils.GetStoreIndexGroupsTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;

/**
 * Store home
 */


public class MwMallHomeFragment extends MWFragment {
    private static final String TAG = "MwMallHomeFragment";

    /** Core */
    private Context mContext;

    /** Product List */
    private RecyclerView homeList;
    private AdapterMallGroup adapterMallGroup;

    /** Lazy loading */
    private boolean isVisible = false;
    private boolean isPrepared = false;

    public MwMallHomeFragment() {
        // Required empty public constructor
    }

    public static MwMallHomeFragment newInstance() {
        MwMallHomeFragment fragment = new MwMallHomeFragment();
        return fragment;
    }

    @Override
    public void msgDispatch(Message msg) {
        switch (msg.what){

        }
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MALL_HOME;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the product-grid layout, of which only the recycler list is used here.
        View view =  inflater.inflate(R.layout.frag_mall_content, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        initViews();
    }

    private void findViews(View view){
        homeList = view.findViewById(R.id.fragMallContent_recycleList);
    }

    private void initViews(){
        // getMallHome starts before the adapter below is created; refreshHome fills the adapter
        // only when it exists.
        isPrepared = true;
        getMallHome();

        adapterMallGroup = new AdapterMallGroup(mContext, new ArrayList<MallGroup>());
        homeList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        homeList.setHasFixedSize(false);
        homeList.setAdapter(adapterMallGroup);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()){
            //Visible to user
            isVisible = true;
            getMallHome();

        }else{
            isVisible = false;
        }
    }

    private void getMallHome(){
        if(isPrepared && isVisible){
            // Both flags are cleared before the request, so later visibility changes cannot start
            // another; isPrepared stays false for this instance, so a failed request is not
            // retried.
            isPrepared = false; //Only get data from internet once.
            isVisible = false;

            GetStoreIndexGroupsTask task = new GetStoreIndexGroupsTask(mContext);
            task.setTaskCallback(new GetStoreIndexGroupsTask.TaskCallback() {
                @Override
                public void onFinish(boolean isSuccess, ArrayList<MallGroup> data, ArrayList<MallSlider> banners) {
                    if(isSuccess){
                        refreshHome(data, banners);
                    }
                }
            });
            task.execute();

        }
    }

    private void refreshHome(ArrayList<MallGroup> homeGroup, ArrayList<MallSlider> banner){
        if(adapterMallGroup != null){
            // The groups are added with the flag true; the banner group, with view type 2, is
            // added through addBanner only when there is at least one slider.
            adapterMallGroup.add(homeGroup, true);
            //Wrap the sliders in a banner group
            if(banner != null && banner.size() > 0){
                MallGroup tmpGroup = new MallGroup();
                tmpGroup.setViewType(2);
                tmpGroup.setSliders(banner);
                adapterMallGroup.addBanner(tmpGroup);
            }
        }
    }

}
