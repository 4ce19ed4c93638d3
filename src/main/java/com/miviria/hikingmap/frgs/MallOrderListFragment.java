/*
 * Displays a vertical list of store orders loaded by GetStoreOrderListTask and hides the loading
 * layout once each load finishes. When the view is created, the list and its adapter are set up
 * and a first load starts. A local broadcast receiver, registered at the same time, runs the load
 * again whenever the "ACTION_REFRESH_ORDER_LIST" action is sent, so other screens can ask for a
 * reload without holding a reference to this fragment. While resumed, the fragment is registered
 * with the hosting MWMainActivity through addFrag and removed again on pause.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterMallOrder;
import com.miviria.hikingmap.datas.MallOrder;
import com.miviria.hikingmap.frgs.utils.GetStoreOrderListTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;

public class MallOrderListFragment extends MWFragment {
    private static final String TAG = "MallOrderListFragment";

    //context
    private Context mContext;

    //init views
    private LinearLayout layoutLoading;
    private RecyclerView recyclerViewOrderList;
    /**
     * Created once per view in initViews with an empty list; each load result is pushed into this
     * same adapter rather than replacing it.
     */
    private AdapterMallOrder adapterMallOrder;

    //refresh receiver
    private BroadcastReceiver broadcastReceiver;

    public static MallOrderListFragment newInstance() { return new MallOrderListFragment(); }

    /**
     * The host activity must be an MWMainActivity or this cast throws ClassCastException; pairing
     * with onPause keeps the fragment in the activity's list only while it is resumed.
     */
    @Override
    public void onResume(){
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /**
     * Keeps the activity as the Context used by the adapter, the load task and
     * LocalBroadcastManager; it is set before onViewCreated runs, so those later calls see a
     * non-null value.
     */
    @Override
    public void onAttach(Activity context){
        super.onAttach(context);

        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mw_mall_order_list, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // TextUtils.equals makes a null action simply fail the check instead of throwing.
                if(TextUtils.equals(intent.getAction(), "ACTION_REFRESH_ORDER_LIST")){
                    getOrderList();
                }
            }
        };
        // The filter holds the same action string that the receiver checks, so only that broadcast
        // reaches onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_ORDER_LIST");
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //unregister receiver together with the view it refreshes
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //unregister receiver
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void msgDispatch(Message msg) {

    }


    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MALL_MEMBER;
    }

    private void findViews(View view){
        layoutLoading = view.findViewById(R.id.fragMallOrderList_loading);
        recyclerViewOrderList = view.findViewById(R.id.fragMallOrderList_recycle);
    }

    private void initViews(){
        recyclerViewOrderList.setHasFixedSize(true);
        adapterMallOrder = new AdapterMallOrder(mContext, new ArrayList<>());
        recyclerViewOrderList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerViewOrderList.setAdapter(adapterMallOrder);

        // The first load starts only after the adapter is attached, so the callback always has an
        // adapter to fill.
        getOrderList();
    }

    /**
     * Each call builds a new task, so a refresh broadcast that arrives while a load is running
     * starts a second load instead of reusing the first.
     */
    private void getOrderList(){
        GetStoreOrderListTask task = new GetStoreOrderListTask(mContext);
        task.setTaskCallback(new GetStoreOrderListTask.TaskCallback() {
            @Override
            public void onFinish(boolean task, ArrayList<MallOrder> mallOrders) {
                if(task){
                    refreshOrderList(mallOrders);
                }
                // Runs on success and failure alike, so a failed load leaves the list as it was
                // but still removes the loading layout.
                layoutLoading.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    private void refreshOrderList(ArrayList<MallOrder> mallOrders){
        adapterMallOrder.add(mallOrders, true);
    }
}
