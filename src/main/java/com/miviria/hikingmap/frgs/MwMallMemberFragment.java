/*
 * Store member menu: seven labels, each routed through toFrag to MWMainActivity.replaceFragment.
 * Six of them open a fixed page. The customer-service label first builds a message channel in
 * askMwService. When the view is created, GetCouponCountTask fetches the number of coupons, and
 * the coupon label shows it when it is above zero. The fragment takes no arguments and keeps no
 * state beyond the context and the view references.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.MyMessageChannel;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetCouponCountTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;

/**
 * The mall's member page: profile, purchases, coupons (with their count), customer service, the
 * return instructions and shopping notes web pages, and settings.
 */
public class MwMallMemberFragment extends MWFragment {
    private static final String TAG = "MwMallMemberFragment";

    private Context mContext;

    /**
     * The seven menu labels, each with a click listener set in initViews.
     */
    private TextView textViewProfile, textViewPurchases, textViewCoupon, textViewCustomer,
            textViewReturnInstructions, textViewShoppingNotes, textViewSetting;

    public static MwMallMemberFragment newInstance() {
        return new MwMallMemberFragment();
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MALL_MEMBER;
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
        // The context is the host activity, which toFrag later casts to MWMainActivity.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mw_mall_member, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        textViewProfile = (TextView) v.findViewById(R.id.fragMallMember_profile);
        textViewPurchases = (TextView) v.findViewById(R.id.fragMallMember_purchases);
        textViewCoupon = (TextView) v.findViewById(R.id.fragMallMember_coupon);
        textViewCustomer = (TextView) v.findViewById(R.id.fragMallMember_customer);
        textViewReturnInstructions = (TextView) v.findViewById(R.id.fragMallMember_returnInstructions);
        textViewShoppingNotes = (TextView) v.findViewById(R.id.fragMallMember_shoppingNotes);
        textViewSetting = (TextView) v.findViewById(R.id.fragMallMember_setting);
    }

    private void initViews() {
        textViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages opened with a null payload need no data from this menu.
                toFrag(FragUtils.FragID.PERSONAL_EDIT, null);
            }
        });
        textViewPurchases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toFrag(FragUtils.FragID.MW_MALL_ORDER_LIST, null);
            }
        });
        textViewCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toFrag(FragUtils.FragID.MY_COUPONS, null);
            }
        });
        textViewCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askMwService();
            }
        });
        textViewReturnInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web page fragment receives the return instructions constant from Consts as
                // its payload; the shopping notes label below works the same way with its own
                // constant.
                toFrag(FragUtils.FragID.WEB, Consts.RETURN_INSTRUCTIONS);
            }
        });
        textViewShoppingNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toFrag(FragUtils.FragID.WEB, Consts.SHOPPING_NOTES);
            }
        });
        textViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toFrag(FragUtils.FragID.SETTING, null);
            }
        });

        getCouponCount();
    }

    /**
     * Every menu action passes the same two flags; only the page id and the payload change.
     */
    private void toFrag(FragUtils.FragID id, Object o) {
        ((MWMainActivity) mContext).replaceFragment(id, false, true, o);
    }

    /**
     * Opens the message channel of the store's service.
     */
    private void askMwService() {
        // Same fixed channel values as MallOrderDetailFragment.askMwService, but with no order id,
        // so no order line starts the message.
        MyMessageChannel msgChannel = new MyMessageChannel(307204L);
        msgChannel.setChannelName(mContext.getString(R.string.app_name));
        msgChannel.setChannelType(0L);
        toFrag(FragUtils.FragID.MESSAGE_NEW, msgChannel);
    }

    /**
     * Called from initViews, so the count is fetched again each time the view is created.
     */
    private void getCouponCount() {
        GetCouponCountTask task = new GetCouponCountTask(mContext);
        task.setTaskCallback(new GetCouponCountTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, int couponCount) {
                // The label keeps its plain text unless there is at least one coupon, e.g.
                // "Coupons(3)".
                if (isSuccess && couponCount > 0 && isAdded()) {
                    // The isAdded check above keeps an answer that arrives after the fragment is
                    // detached from reaching mContext or the label; a failed request leaves the
                    // plain label.
                    textViewCoupon.setText(String.format("%s(%d)", mContext.getString(R.string.item_coupons), couponCount));
                }
            }
        });
        task.execute();
    }
}
