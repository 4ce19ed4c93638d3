/*
 * Lists the ratings of one store product. When a network connection is present, the list and
 * adapter are set up and GetProductRatingsTask loads ratings for the id passed to newInstance,
 * with the loading layout shown while it runs. Without a connection only a toast appears, and the
 * list gets no adapter. While resumed, the fragment is registered with the hosting MWMainActivity.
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterMallProductRating;
import com.miviria.hikingmap.datas.MallProductRating;
import com.miviria.hikingmap.frgs.utils.GetProductRatingsTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.internets.GdInternet;

import java.util.ArrayList;

public class MallProductRatingFragment extends MWFragment {
    private static final String TAG = "MallProductRatingFragment";

    //context
    private Context mContext;

    //for layout views
    private LinearLayout layoutLoading;
    private RecyclerView recyclerViewRating;
    private AdapterMallProductRating adapterMallProductRating;

    //for product id
    private String productId;

    private ArrayList<MallProductRating> productRatings;
    
    /**
     * A null id is not stored, leaving the field null; that surfaces only later, when
     * getProductRating parses it.
     */
    public static MallProductRatingFragment newInstance (String productId) {
        MallProductRatingFragment mallProductRatingFragment = new MallProductRatingFragment();

        if(productId != null){
            mallProductRatingFragment.productId = productId;
        }

        return mallProductRatingFragment;
    }

    @Override
    public void onResume(){
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity context){
        super.onAttach(context);

        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_product_rating,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);

        findViews(view);
        initViews();
    }

    @Override
    public void msgDispatch(Message msg) {

    }


    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MALL_PRODUCT_RATING;
    }

    private void findViews(View view){
        recyclerViewRating = view.findViewById(R.id.fragMallProductRating_recycle);
        layoutLoading = view.findViewById(R.id.fragMallProductRating_loading);
    }

    private void initViews(){
        // The connectivity check runs once, when the view is created; nothing here tries again
        // after the network comes back.
        if(GdInternet.isConnect(mContext)){
            recyclerViewRating.setHasFixedSize(true);
            adapterMallProductRating = new AdapterMallProductRating(mContext, new ArrayList<>());
            recyclerViewRating.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recyclerViewRating.setAdapter(adapterMallProductRating);

            getProductRating();
        }else{
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    private void getProductRating(){
        // Shown before the task starts and hidden in the callback whatever the result.
        layoutLoading.setVisibility(View.VISIBLE);
        GetProductRatingsTask task = new GetProductRatingsTask(mContext, Integer.valueOf(productId));
        task.setTaskCallback(new GetProductRatingsTask.TaskCallback() {
            @Override
            public void onFinish(boolean task, ArrayList<MallProductRating> mallProductRatings) {
                if(task){
                    refreshRating(mallProductRatings);
                }
                layoutLoading.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    /**
     * The adapter exists here because getProductRating is reached only from the connected branch
     * of initViews, which creates it.
     */
    private void refreshRating(ArrayList<MallProductRating> mallProductRatings){
        adapterMallProductRating.add(mallProductRatings, true);
    }
}
