/*
 * Loads one store order by its id and shows it as a vertical list of rows. The id is kept in the
 * argument bundle and read back in onAttach. initViews shows the loading layout, creates the
 * adapter with a listener for the question and tracking rows, and starts
 * GetStoreOrderDetailTaskNew. The task's callback turns the raw answer string into rows through
 * MallOrderDetail.getInstances and then hides the loading layout. A question row opens the service
 * message channel tied to this order. A tracking row opens the given URL in the web page fragment.
 */
package com.miviria.hikingmap.frgs;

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
import com.miviria.hikingmap.datas.AdapterMallOrderDetail;
import com.miviria.hikingmap.datas.MallOrderDetail;
import com.miviria.hikingmap.datas.MyMessageChannel;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetStoreOrderDetailTaskNew;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;

/**
 * One store order as rows of the order detail adapter (header, key/value, product, tracking,
 * question and coupon rows), read from the answer's "details" array.
 */
public class MallOrderDetailFragment extends MWFragment {
    private static final String TAG = "MallOrderDetailFragment";
    /**
     * Key of the order id in the argument bundle.
     */
    private static final String ARG_ORDER_ID = "orderId";

    private Context mContext;
    private String orderId;

    private RecyclerView recyclerView;
    private LinearLayout layoutLoading;
    private AdapterMallOrderDetail adapterMallOrderDetail;

    public static MallOrderDetailFragment newInstance(String orderId) {
        MallOrderDetailFragment fragment = new MallOrderDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORDER_ID, orderId);
        fragment.setArguments(args);
        // Set directly as well, so the id is there before onAttach runs.
        fragment.orderId = orderId;
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_ORDER_DETAIL;
    }

    @Override
    public void msgDispatch(Message msg) {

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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Reading the id here sets it before getOrderDetail and askMwService use it.
        if (getArguments() != null) {
            orderId = getArguments().getString(ARG_ORDER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_order_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.fragMallOrderDetail_list);
        layoutLoading = (LinearLayout) v.findViewById(R.id.fragMallOrderDetail_loading);
    }

    private void initViews() {
        // Stays visible until the task's callback runs.
        layoutLoading.setVisibility(View.VISIBLE);

        // Starts with no rows; rows only arrive through add in the task's callback.
        adapterMallOrderDetail = new AdapterMallOrderDetail(mContext, new ArrayList<MallOrderDetail>());
        adapterMallOrderDetail.setupAdapterListener(new AdapterMallOrderDetail.AdapterListener() {
            @Override
            public void questionMwService() {
                askMwService();
            }

            @Override
            public void trackAction(String url) {
                // The carrier's tracking page is a web page.
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.WEB, false, true, url);
            }
        });
        // Vertical list, not reversed, so rows keep the order in which getInstances returns them.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterMallOrderDetail);

        getOrderDetail();
    }

    /**
     * Opens the message channel of the store's service, linked to this order.
     */
    private void askMwService() {
        // The channel id and type 0 are the same fixed values that
        // MwMallMemberFragment.askMwService uses; only the order id set below differs.
        MyMessageChannel msgChannel = new MyMessageChannel(307204L);
        msgChannel.setChannelName(mContext.getString(R.string.app_name));
        msgChannel.setChannelType(0L);
        // A channel that carries an order id gets the order number as the first line of its
        // message in MyMessageFragment.prefillMessage.
        msgChannel.setOrderId(orderId);
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, msgChannel);
    }

    private void getOrderDetail() {
        // Runs once for each view creation, with the id restored in onAttach.
        GetStoreOrderDetailTaskNew task = new GetStoreOrderDetailTaskNew(mContext, orderId);
        task.setTaskCallback(new GetStoreOrderDetailTaskNew.TaskCallback() {
            @Override
            public void onFinish(boolean result, String msg) {
                // On failure the list stays empty; the loading view goes away either way.
                if (result) {
                    // msg is the raw answer text; getInstances builds the rows from it, and the
                    // adapter receives them with the flag set to true.
                    adapterMallOrderDetail.add(MallOrderDetail.getInstances(msg), true);
                }
                layoutLoading.setVisibility(View.GONE);
            }
        });
        task.execute();
    }
}
