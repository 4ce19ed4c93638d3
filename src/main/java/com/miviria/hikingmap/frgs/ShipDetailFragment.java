/*
 * Shows the shipment cards for one order id. newInstance stores the id both in a field and in the
 * fragment arguments, and onAttach reads it back from the arguments. Once the view exists, the
 * back row pops the page and GetOrderShippingStatusTask is started. The task's callback hands the
 * answer string to refreshList, which parses it and rebuilds the card list.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.GetOrderShippingStatusTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.views.ShipDetailView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shipping status of one mall order: one ShipDetailView card per shipment in the answer's
 * "ship_detail" array.
 */
public class ShipDetailFragment extends MWFragment {
    private static final String TAG = "ShipDetailFragment";
    private static final String ARG_ORDER_ID = "orderId";

    private Context mContext;
    /**
     * Stays 0 when the fragment was made without arguments.
     */
    private long orderId = 0;

    private LinearLayout layoutBack;
    private LinearLayout layoutList;

    public static ShipDetailFragment newInstance(long orderId) {
        ShipDetailFragment fragment = new ShipDetailFragment();
        fragment.orderId = orderId;
        Bundle args = new Bundle();
        // Kept in the arguments as well, which outlive a recreated fragment, so onAttach can set
        // the field again.
        args.putLong(ARG_ORDER_ID, orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SHIP_DETAIL;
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
        // Fragments made without newInstance have no arguments and keep the field's current value.
        if (getArguments() != null) {
            orderId = getArguments().getLong(ARG_ORDER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_ship_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        layoutBack = (LinearLayout) v.findViewById(R.id.fragShipDetail_back);
        layoutList = (LinearLayout) v.findViewById(R.id.fragShipDetail_list);
    }

    private void initViews() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        getShippingStatus();
    }

    private void getShippingStatus() {
        // One request per view creation; the id is read at this point.
        GetOrderShippingStatusTask task = new GetOrderShippingStatusTask(mContext, orderId);
        task.setTaskCallback(new GetOrderShippingStatusTask.TaskCallback() {
            @Override
            public void onFinish(boolean bSuccess, String result) {
                // On failure the list stays empty.
                if (bSuccess && isAdded()) {
                    // The task can finish after the page has left its activity, so the list is
                    // only rebuilt while the fragment is still added.
                    refreshList(result);
                }
            }
        });
        task.execute();
    }

    private void refreshList(String result) {
        // Old cards are cleared first, so a repeated answer does not add duplicates.
        layoutList.removeAllViews();
        try {
            JSONObject res = new JSONObject(result);
            // A missing key or a JSON null leaves the list empty. Example:
            // {"ship_detail":[{..},{..}]} gives two cards, in array order.
            if (!res.isNull("ship_detail")) {
                JSONArray ships = res.getJSONArray("ship_detail");
                for (int i = 0; i < ships.length(); i++) {
                    layoutList.addView(new ShipDetailView(mContext, null, ships.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            // A parse error is only printed. Cards added before the bad item stay in the list, and
            // a string that is not a JSON object leaves it empty.
            e.printStackTrace();
        }
    }
}
