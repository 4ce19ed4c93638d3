/*
 * Loads the user's coupons with GetMyCouponsTask each time the view is created and shows them in a
 * vertical list. The empty text starts hidden. The callback sets it from the size of the returned
 * list. A failed load changes nothing, so the list stays empty and no text shows.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterCoupon;
import com.miviria.hikingmap.datas.MyCoupon;
import com.miviria.hikingmap.frgs.utils.GetMyCouponsTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;

/**
 * The user's unused mall coupons. The empty text shows when the list loads with no coupon.
 */
public class MyCouponsFragment extends MWFragment {
    private static final String TAG = "MyCouponsFragment";

    private Context mContext;

    private RecyclerView recyclerView;
    private TextView textViewEmpty;
    private AdapterCoupon adapterCoupon;

    public static MyCouponsFragment newInstance() {
        return new MyCouponsFragment();
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MY_COUPONS;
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_my_coupons, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.fragMyCoupons_list);
        textViewEmpty = (TextView) v.findViewById(R.id.fragMyCoupons_empty);
    }

    private void initViews() {
        // Hidden until the answer is known, so it does not flash before the coupons arrive.
        textViewEmpty.setVisibility(View.GONE);

        // Starts empty; coupons arrive only through add in the callback.
        adapterCoupon = new AdapterCoupon(mContext, new ArrayList<MyCoupon>());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterCoupon);

        getCoupons();
    }

    private void getCoupons() {
        GetMyCouponsTask task = new GetMyCouponsTask(mContext);
        task.setTaskCallback(new GetMyCouponsTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<MyCoupon> coupons) {
                // A failed request, or an answer that arrives after the fragment is detached,
                // leaves the views as they are.
                if (isSuccess && isAdded()) {
                    adapterCoupon.add(coupons, true);
                    // Expects a non-null list on success; for example, 0 coupons shows the empty
                    // text and 3 hide it.
                    textViewEmpty.setVisibility(coupons.size() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
        task.execute();
    }
}
