/*
 * Shows the details of one store order. A factory method stores either an order id string or a
 * positive list id in the arguments, and onAttach reads them back. onViewCreated binds every view
 * and wires the back controls. getOrderDetail then runs GetStoreOrderDetailTaskNew, and on success
 * refreshPage turns the returned JSON into visible text and rows. Several sections are filled only
 * when fromList is true, which only newInstanceOld with a positive id sets: the status icon,
 * shipment, the totals breakdown, coupons, invoice and the stage progress. While resumed, the
 * fragment is registered with MWMainActivity.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.MallCartFee;
import com.miviria.hikingmap.frgs.utils.GetStoreOrderDetailTaskNew;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.views.CartFeeItemViewNew;
import com.miviria.hikingmap.views.MallProductView;
import com.miviria.hikingmap.views.OrderStageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are set once in findViews and used by every later method. Because onAttach runs
 * before onViewCreated, orderId, oid and fromList already hold their argument values when
 * getOrderDetail reads them.
 */
public class OrderContentFragment extends MWFragment {
    private static final String TAG = "OrderContentFragment";
    private static final String ARG_ORDER_ID = "orderId";
    private static final String ARG_OID = "oid";
    private static final String ARG_FROM_LIST = "fromList";
    private Context mContext;
    private String packageName;
    private String orderId;
    /**
     * Zero means no list id was given; getOrderDetail treats any value of zero or less as missing.
     */
    private long oid = 0; // list page oid
    /**
     * Gates every section that refreshPage fills only for pages opened through newInstanceOld.
     */
    private boolean fromList = false; // from list page or not

    private MallProductView productView;
    private CartFeeItemViewNew cartFeeItemViewNew;

    private LinearLayout layoutBack;
    private ImageView imageViewStatus, imageViewBankCodeCopy, imageViewShipmentTrackCopy;
    private TextView textViewStatus, textViewOrderTip, textViewOrderNumber, textViewOrderDate, textViewPayMethod,
    textViewAmount, textViewBankCode, textViewAccountNo, textViewPayDeadline, textViewRecipientName, textViewRecipientPhone,
    textViewRecipientAddr, textViewPayStatus, textViewPayMethod1, textViewPayDate, textViewCvsCode,
            textViewInvoiceCode, textViewInvoiceDate, textViewInvoiceType, textViewInvoiceStatus,
            textViewRecipientAddrHeader, textViewOrderDetailSubTotal, textViewOrderDetailCouponTitle,
            textViewOrderDetailShipTitle, textViewOrderDetailShipValue, textViewOrderDetailCouponValue,
            textViewOrderDetailTotal, textViewShipmentMethod, textViewShipmentDate,
            textViewShipmentCarrier, textViewShipmentTrack;
    private OrderStageView os1, os2, os3, os4, os5;
    private LinearLayout layoutPayment, layoutPayDate, layoutBank, layoutBankAcc, layoutCvs,
    layoutPayDeadline, layoutInvoice, layoutOrderDetail, layoutItems,
            layoutOrderDetailFees, layoutOrderDetailCoupon, layoutOrderDetailShip, layoutLoading,
            layoutShipment, layoutShipDateFrame, layoutShipCarFrame, layoutShipTrackFrame, layoutProgress;
    private Button buttonBackMall;

    /**
     * Only the order id string goes into the arguments. A null id is stored as null, so
     * getOrderDetail falls back to oid, which stays 0 here, and shows the check toast. No oid or
     * fromList keys are stored, so onAttach reads their Bundle defaults, 0 and false, and the
     * list-only sections stay untouched.
     */
    public static OrderContentFragment newInstance(String orderId){
        OrderContentFragment fragment = new OrderContentFragment();
        if(orderId != null){
            fragment.orderId = orderId;
        }
        Bundle args = new Bundle();
        args.putString(ARG_ORDER_ID, fragment.orderId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * fromList becomes true only for a positive oid. For example, 1234 stores oid=1234 and
     * fromList=true, and getOrderDetail later requests "1234" because no order id string is stored
     * and getString returns null. An oid of 0 or less stores 0 and false, so the page has no id at
     * all.
     */
    public static OrderContentFragment newInstanceOld(long oid){
        OrderContentFragment fragment = new OrderContentFragment();
        if(oid > 0){
            fragment.fromList = true;
            fragment.oid = oid;
        }
        Bundle args = new Bundle();
        args.putLong(ARG_OID, fragment.oid);
        args.putBoolean(ARG_FROM_LIST, fragment.fromList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_ORDER_CONTENT;
    }

    /**
     * Messages routed to this page are ignored.
     */
    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * Registration and removal are paired across onResume and onPause, so the activity holds this
     * fragment only while it is resumed. The cast requires an MWMainActivity host; any other host
     * throws ClassCastException.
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

    /**
     * Fields set directly by the factory methods are lost when the fragment is recreated, and only
     * the arguments Bundle survives. So they are re-read here, before any view code uses them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        packageName = context.getPackageName();
        // Arguments are null only when the fragment was built without a factory method; the fields
        // then keep their defaults of null, 0 and false.
        if(getArguments() != null){
            orderId = getArguments().getString(ARG_ORDER_ID);
            oid = getArguments().getLong(ARG_OID);
            fromList = getArguments().getBoolean(ARG_FROM_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_order_content, container, false);
    }

    /**
     * findViews must come first, since initViews and the request it starts use the bound view
     * fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        initViews();
    }

    /**
     * Every id looked up here must exist in frag_order_content. A missing one leaves its field
     * null, and the first later call on it throws NullPointerException.
     */
    private void findViews(View v){
        layoutBack = (LinearLayout) v.findViewById(R.id.fragOrderContent_back);

        imageViewStatus = (ImageView) v.findViewById(R.id.fragOrderContent_status);

        textViewStatus = (TextView) v.findViewById(R.id.fragOrderContent_statusText);
        textViewOrderTip = (TextView) v.findViewById(R.id.fragOrderContent_orderTip);
        textViewOrderNumber = (TextView) v.findViewById(R.id.fragOrderContent_id);
        textViewOrderDate = (TextView) v.findViewById(R.id.fragOrderContent_date);
        textViewPayMethod = (TextView) v.findViewById(R.id.fragOrderContent_payMethod);
        textViewAmount = (TextView) v.findViewById(R.id.fragOrderContent_amount);
        textViewBankCode = (TextView) v.findViewById(R.id.fragOrderContent_bankCode);
        textViewAccountNo = (TextView) v.findViewById(R.id.fragOrderContent_accountNo);
        textViewPayDeadline = (TextView) v.findViewById(R.id.fragOrderContent_payDeadLine);

        layoutItems = (LinearLayout) v.findViewById(R.id.fragOrderContent_items);

        buttonBackMall = (Button) v.findViewById(R.id.fragOrderContent_backMall);

        textViewRecipientName = (TextView) v.findViewById(R.id.fragOrderContent_recipientName);
        textViewRecipientPhone = (TextView) v.findViewById(R.id.fragOrderContent_recipientPhone);
        textViewRecipientAddr = (TextView) v.findViewById(R.id.fragOrderContent_recipientAddress);
        textViewRecipientAddrHeader = (TextView) v.findViewById(R.id.fragOrderContent_recipientAddrHeader);

        layoutPayment = (LinearLayout) v.findViewById(R.id.fragOrderContent_payment);
        layoutPayDate = (LinearLayout) v.findViewById(R.id.fragOrderContent_pay_date);
        textViewPayStatus = (TextView) v.findViewById(R.id.fragOrderContent_payStatus);
        textViewPayDate = (TextView) v.findViewById(R.id.fragOrderContent_payDate);
        textViewPayMethod1 = (TextView) v.findViewById(R.id.fragOrderContent_payMethod1);
        layoutBank = (LinearLayout) v.findViewById(R.id.fragOrderContent_bank);
        layoutBankAcc = (LinearLayout) v.findViewById(R.id.fragOrderContent_bankAcc);
        layoutCvs = (LinearLayout) v.findViewById(R.id.fragOrderContent_cvs);
        textViewCvsCode = (TextView) v.findViewById(R.id.fragOrderContent_cvsCode);
        imageViewBankCodeCopy = (ImageView) v.findViewById(R.id.fragOrderContent_bankCodeCopy);
        layoutPayDeadline = (LinearLayout) v.findViewById(R.id.fragOrderContent_pay_deadline);

        layoutInvoice = (LinearLayout) v.findViewById(R.id.fragOrderContent_invoice);
        textViewInvoiceCode = (TextView) v.findViewById(R.id.fragOrderContent_invoiceCode);
        textViewInvoiceDate = (TextView) v.findViewById(R.id.fragOrderContent_invoiceDate);
        textViewInvoiceType = (TextView) v.findViewById(R.id.fragOrderContent_invoiceType);
        textViewInvoiceStatus = (TextView) v.findViewById(R.id.fragOrderContent_invoiceStatus);

        layoutOrderDetail = (LinearLayout) v.findViewById(R.id.fragOrderContent_orderDetail);
        textViewOrderDetailSubTotal = (TextView) v.findViewById(R.id.fragOrderContent_orderDetailSubTotal);
        layoutOrderDetailShip = (LinearLayout) v.findViewById(R.id.fragOrderContent_orderDetailShip);
        layoutOrderDetailFees = (LinearLayout) v.findViewById(R.id.fragOrderContent_orderDetailFees);
        textViewOrderDetailShipTitle = (TextView) v.findViewById(R.id.fragOrderContent_orderDetailShipTitle);
        textViewOrderDetailShipValue = (TextView) v.findViewById(R.id.fragOrderContent_orderDetailShipValue);
        textViewOrderDetailTotal = (TextView) v.findViewById(R.id.fragOrderContent_orderDetailTotal);
        layoutOrderDetailCoupon = (LinearLayout) v.findViewById(R.id.fragOrderContent_orderDetailCoupon);
        textViewOrderDetailCouponTitle = (TextView) v.findViewById(R.id.fragOrderContent_orderDetailCouponTitle);
        textViewOrderDetailCouponValue = (TextView) v.findViewById(R.id.fragOrderContent_orderDetailCouponValue);

        layoutLoading = (LinearLayout) v.findViewById(R.id.fragOrderContent_loadingLayout);

        layoutShipment = (LinearLayout) v.findViewById(R.id.fragOrderContent_shipment);
        layoutShipDateFrame = (LinearLayout) v.findViewById(R.id.fragOrderContent_shipmentDateFrame);
        layoutShipCarFrame = (LinearLayout) v.findViewById(R.id.fragOrderContent_shipmentCarrierFrame);
        layoutShipTrackFrame = (LinearLayout) v.findViewById(R.id.fragOrderContent_shipmentTrackFrame);
        textViewShipmentMethod = (TextView) v.findViewById(R.id.fragOrderContent_shipmentMethod);
        textViewShipmentDate = (TextView) v.findViewById(R.id.fragOrderContent_shipmentDate);
        textViewShipmentCarrier = (TextView) v.findViewById(R.id.fragOrderContent_shipmentCarrier);
        textViewShipmentTrack = (TextView) v.findViewById(R.id.fragOrderContent_shipmentTrack);
        imageViewShipmentTrackCopy = (ImageView) v.findViewById(R.id.fragOrderContent_shipmentTrackCopy);

        layoutProgress = (LinearLayout) v.findViewById(R.id.fragOrderContent_progressLayout);
        os1 = (OrderStageView) v.findViewById(R.id.fragOrderContent_stage1);
        os2 = (OrderStageView) v.findViewById(R.id.fragOrderContent_stage2);
        os3 = (OrderStageView) v.findViewById(R.id.fragOrderContent_stage3);
        os4 = (OrderStageView) v.findViewById(R.id.fragOrderContent_stage4);
        os5 = (OrderStageView) v.findViewById(R.id.fragOrderContent_stage5);

    }

    /**
     * Shows the loading overlay before the request starts. It is hidden again either by
     * getOrderDetail's no-id branch or at the end of refreshPage.
     */
    private void initViews(){
        Log.e(TAG, "orderId>> "+orderId+", oid>> "+oid);
        layoutLoading.setVisibility(View.VISIBLE);

        // Both the header back area and the back-to-mall button pop the back stack, returning to
        // whichever page opened this one.
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        buttonBackMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        getOrderDetail();

    }

    /**
     * The order id string is preferred; the numeric list id is used only when that string is null.
     * Example: orderId null and oid 1234 gives the request id "1234". With neither, a toast is
     * shown and the overlay removed, and no task runs.
     */
    private void getOrderDetail(){
        String realOrderId = orderId;
        if(realOrderId == null){
            if(oid <= 0){
                Toast.makeText(mContext, "order id need check!", Toast.LENGTH_LONG).show();
                layoutLoading.setVisibility(View.GONE);
                return;
            }
            realOrderId = String.valueOf(oid);
        }
        // A new task is built for each call. Its callback gets a success flag and a message
        // string, and on success that string is parsed as the order JSON.
        GetStoreOrderDetailTaskNew gsodtn = new GetStoreOrderDetailTaskNew(mContext, realOrderId);
        gsodtn.setTaskCallback(new GetStoreOrderDetailTaskNew.TaskCallback() {
            @Override
            public void onFinish(boolean result, String msg) {
                // Only a successful result reaches refreshPage.
                if(result){
                    refreshPage(msg);
                }
            }
        });
        gsodtn.execute();
    }

    /**
     * Each top-level field is guarded by isNull, so missing or null keys leave the layout's
     * default text. A JSONException from an unguarded getString or getInt jumps to the catch and
     * skips every later section. The overlay is still hidden because that line sits after the
     * catch.
     */
    private void refreshPage(String results){
        try {

            JSONObject res = new JSONObject(results);
            if(!res.isNull("order_id")) textViewOrderNumber.setText(res.getString("order_id"));
            // Status text and icon come from the response only for list-opened pages.
            if(fromList){
                if(!res.isNull("order_status")) textViewStatus.setText(res.getString("order_status"));
                // Only "pending" and "cancelled" change the icon and hide the tip line; any other
                // status keeps the layout's default icon and tip.
                if(!res.isNull("order_woo_status")){
                    String wooStatus = res.getString("order_woo_status");
                    if(wooStatus.equals("pending")){
                        imageViewStatus.setImageResource(R.drawable.ic_store_other_state);
                        textViewOrderTip.setVisibility(View.GONE);
                    } else if(wooStatus.equals("cancelled")){
                        imageViewStatus.setImageResource(R.drawable.ic_store_fail);
                        textViewOrderTip.setVisibility(View.GONE);
                    }
                }

                // The key is matched exactly as spelled, "shippment". The whole shipment section
                // appears only when it is present, and each sub-row appears only when its own
                // field is present.
                if(!res.isNull("shippment")){
                    layoutShipment.setVisibility(View.VISIBLE);

                    JSONObject shipment = res.getJSONObject("shippment");
                    if(!shipment.isNull("method_title")) textViewShipmentMethod.setText(shipment.getString("method_title"));
                    if(!shipment.isNull("pickup_date")) {
                        layoutShipDateFrame.setVisibility(View.VISIBLE);
                        textViewShipmentDate.setText(shipment.getString("pickup_date"));
                    }
                    if(!shipment.isNull("carrier_name")) {
                        layoutShipCarFrame.setVisibility(View.VISIBLE);
                        textViewShipmentCarrier.setText(shipment.getString("carrier_name"));
                    }
                    if(!shipment.isNull("tracking_code")) {
                        layoutShipTrackFrame.setVisibility(View.VISIBLE);
                        textViewShipmentTrack.setText(shipment.getString("tracking_code"));
                        // The copy listener is attached only when a tracking code exists. It reads
                        // the TextView at click time, so it copies whatever that view shows then.
                        imageViewShipmentTrackCopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Consts.setClipboard(mContext, textViewShipmentTrack.getText().toString());
                            }
                        });
                    }
                }
            }

            // A missing order_paid counts as 0, so the payment logic below treats the order as
            // unpaid.
            int orderPaid = 0;
            if(!res.isNull("order_paid")) orderPaid = res.getInt("order_paid");

            // The raw order date goes through Consts.parseDateWithoutT before display.
            if(!res.isNull("order_date")) textViewOrderDate.setText(Consts.parseDateWithoutT(res.getString("order_date")));
            // The amount string gets a currency prefix, for example "1500" becomes "NT$1500".
            if(!res.isNull("order_total")) textViewAmount.setText("NT$" + res.getString("order_total"));

            if(!res.isNull("recipient")){
                JSONObject recipient = res.getJSONObject("recipient");
                if(!recipient.isNull("recipient_name")) textViewRecipientName.setText(recipient.getString("recipient_name"));
                if(!recipient.isNull("recipient_phone")) textViewRecipientPhone.setText(recipient.getString("recipient_phone"));
                if(!recipient.isNull("recipient_addr")) textViewRecipientAddr.setText(recipient.getString("recipient_addr"));
            }

            // Runs after the recipient block, so a CVS pickup replaces the home address and its
            // header. cvs_subtype, cvs_store_name and cvs_store_addr are read without guards, and
            // a missing one throws, skipping the rest of the page. Example: subtype "S", name "N",
            // addr "A" displays "S N" then "A" on a new line.
            if(!res.isNull("cvs_ship")){
                JSONObject cvs = res.getJSONObject("cvs_ship");
                if(!cvs.isNull("cvs_store_id")){
                    textViewRecipientAddrHeader.setText(R.string.item_pickup_shop);
                    String address = cvs.getString("cvs_subtype") + " "
                            + cvs.getString("cvs_store_name") + "\n"
                            + cvs.getString("cvs_store_addr");

                    textViewRecipientAddr.setText(address);
                }
            }

            // The order_detail, invoice and progress sections all sit inside this block. An order
            // without a payment object therefore shows none of them, even when those keys are
            // present.
            if(!res.isNull("payment")){
                JSONObject payment = res.getJSONObject("payment");
                if(!payment.isNull("pay_status")) textViewPayStatus.setText(payment.getString("pay_status"));
                if(!payment.isNull("paid_date")){
                    layoutPayDate.setVisibility(View.VISIBLE);
                    textViewPayDate.setText(payment.getString("paid_date"));
                }
                // The tip and status follow orderPaid and the method string. If paid, tip2 is
                // shown. If unpaid with "atm" or "cvs", the complete tip is shown. Any other
                // unpaid method shows the payment-failed tip and fail icon. Example: orderPaid 0
                // with method "credit" sets the failure text, replacing any status set in the
                // list-only block above.
                if(!payment.isNull("method_title")) {
                    String method = payment.getString("method");
                    String methodTitle = payment.getString("method_title");
                    textViewPayMethod.setText(methodTitle);
                    textViewPayMethod1.setText(methodTitle);
                    if(orderPaid == 1){
                        textViewOrderTip.setText(R.string.item_order_complete_tip2);
                    } else {
                        if (method.equals("atm") || method.equals("cvs")) {
                            textViewOrderTip.setText(R.string.item_order_complete_tip);
                        } else {
                            textViewOrderTip.setText(R.string.item_payment_failed);
                            imageViewStatus.setImageResource(R.drawable.ic_store_fail);
                            textViewStatus.setText(R.string.item_reasons_for_return_payment_fail);
                        }
                    }

                }

                // Each of bank_code, account_no, cvs_code and deadline reveals only its own row,
                // so an ATM order and a CVS order show different rows from the same layout.
                if(!payment.isNull("extra_info")){
                    JSONObject extra = payment.getJSONObject("extra_info");
                    if(extra != null){
                        if(!extra.isNull("bank_code")) {
                            layoutBank.setVisibility(View.VISIBLE);
                            textViewBankCode.setText(extra.getString("bank_code"));
                        }
                        if(!extra.isNull("account_no")) {
                            layoutBankAcc.setVisibility(View.VISIBLE);
                            textViewAccountNo.setText(extra.getString("account_no"));
                            // The copy icon sits in the bank row but copies the account number,
                            // read from its TextView at click time.
                            imageViewBankCodeCopy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Consts.setClipboard(mContext, textViewAccountNo.getText().toString());
                                }
                            });
                        }
                        if(!extra.isNull("cvs_code")) {
                            layoutCvs.setVisibility(View.VISIBLE);
                            textViewCvsCode.setText(extra.getString("cvs_code"));
                        }
                        if(!extra.isNull("deadline")) {
                            layoutPayDeadline.setVisibility(View.VISIBLE);
                            textViewPayDeadline.setText(extra.getString("deadline"));
                        }
                    }
                }

                // Each item is appended to layoutItems without clearing it first, so every call to
                // refreshPage adds another copy of the rows.
                if(!res.isNull("order_detail")){
                    JSONObject detail = res.getJSONObject("order_detail");
                    if(!detail.isNull("items")){
                        JSONArray items = detail.getJSONArray("items");
                        for(int i = 0; i< items.length(); i++){
                            JSONObject item = items.getJSONObject(i);
                            if(item != null){
                                addItem(item);
                            }
                        }
                    }

                    // The totals breakdown and its fee rows appear only when order_total exists.
                    // Coupons are checked separately and can appear without it.
                    if(fromList){
                        if(!detail.isNull("order_total")){
                            layoutOrderDetail.setVisibility(View.VISIBLE);
                            textViewOrderDetailTotal.setText("NT$" + detail.getString("order_total"));
                            if(!detail.isNull("item_subtotal")) textViewOrderDetailSubTotal.setText("NT$" + detail.getString("item_subtotal"));
                            // The ship row becomes visible whenever ship exists, but its title and
                            // value are set only when both ship_title and ship_total are present.
                            if(!detail.isNull("ship")){
                                layoutOrderDetailShip.setVisibility(View.VISIBLE);
                                JSONObject ship = detail.getJSONObject("ship");
                                if(!ship.isNull("ship_title") && !ship.isNull("ship_total")) {
                                    textViewOrderDetailShipTitle.setText(ship.getString("ship_title"));
                                    textViewOrderDetailShipValue.setText("NT$" + ship.getString("ship_total"));
                                }
                            }
                            if(!detail.isNull("fees")){
                                layoutOrderDetailFees.setVisibility(View.VISIBLE);
                                JSONArray fees = detail.getJSONArray("fees");
                                for(int i = 0; i< fees.length(); i++){
                                    JSONObject item = fees.getJSONObject(i);
                                    if(item != null){
                                        addFee(item);
                                    }
                                }
                            }
                        }
                        // All coupons write to the same title and value views, so after the loop
                        // those views hold the fields of the final array entry.
                        if(!detail.isNull("coupons")){
                            layoutOrderDetailCoupon.setVisibility(View.VISIBLE);
                            JSONArray coupons = detail.getJSONArray("coupons");
                            for(int i = 0; i< coupons.length(); i++){
                                JSONObject coupon = coupons.getJSONObject(i);
                                if(coupon!=null){
                                    // Example: coupon_code "ABC" and coupon_discount "100" give
                                    // the coupons label followed by " ABC", and "-NT$100".
                                    textViewOrderDetailCouponTitle.setText(mContext.getString(R.string.item_coupons)+" "+coupon.getString("coupon_code"));
                                    textViewOrderDetailCouponValue.setText("-NT$"+coupon.getString("coupon_discount"));
                                }
                            }
                        }
                    }
                }

                if(fromList){
                    if(!res.isNull("invoice")){
                        layoutInvoice.setVisibility(View.VISIBLE);
                        JSONObject invoice = res.getJSONObject("invoice");
                        if(!invoice.isNull("invoice_type_str")) textViewInvoiceType.setText(invoice.getString("invoice_type_str"));
                        if(!invoice.isNull("invoice_code")) textViewInvoiceCode.setText(invoice.getString("invoice_code"));
                        // The invoice creation time is formatted with the same
                        // Consts.parseDateWithoutT call as the order date.
                        if(!invoice.isNull("create_time")) textViewInvoiceDate.setText(Consts.parseDateWithoutT(invoice.getString("create_time")));
                        if(!invoice.isNull("invoice_status")) textViewInvoiceStatus.setText(invoice.getString("invoice_status"));
                    }

                    // The progress row becomes visible only when the flag equals 1. order_progress
                    // below still updates the stage views, even when that row stays hidden.
                    if(!res.isNull("show_order_progress") && res.getInt("show_order_progress") == 1) {
                        layoutProgress.setVisibility(View.VISIBLE);
                    }

                    if(!res.isNull("order_progress")){
                        JSONObject orderProgress = res.getJSONObject("order_progress");
                        // Missing counts default to 0. With both at 0, updateOrderProgress leaves
                        // only the first stage active and hides the fifth.
                        int totalStages = !orderProgress.isNull("total_stages") ? orderProgress.getInt("total_stages") : 0;
                        int currentStage = !orderProgress.isNull("current_stage") ? orderProgress.getInt("current_stage") :0;

                        updateOrderProgress(totalStages, currentStage);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * Resets all five stage views to their defaults first, so the result depends only on the two
     * arguments, then activates stages cumulatively through nested checks. Example: total 5,
     * current 5 sets os2, os3 and os4 with 2 and os5 with 4. Example: total 4, current 4 sets os2
     * and os3 with 2, os4 with 4, and keeps os5 hidden. Any current of 1 or less activates only
     * os1.
     */
    private void updateOrderProgress(int totalStages, int currentStage){
        Log.e(TAG, "updateOrderProgress totalStages>> "+totalStages+", currentStage>> "+currentStage);
        os1.updateInfo(true, mContext.getString(R.string.item_order_progress_est), 1);
        os2.updateInfo(false, mContext.getString(R.string.item_order_progress_pick), 0);
        os3.updateInfo(false, mContext.getString(R.string.item_order_progress_ship), 0);
        os4.updateInfo(false, mContext.getString(R.string.item_order_progress_arrived), 3);
        os5.updateInfo(false, mContext.getString(R.string.item_order_picked_up), 3);
        // The fifth stage is hidden unless totalStages is exactly 5.
        os5.setVisibility(View.GONE);
        if(totalStages == 5) os5.setVisibility(View.VISIBLE);

        if(currentStage > 1) {
            os2.updateInfo(true, mContext.getString(R.string.item_order_progress_pick), 2);
            if(currentStage > 2) {
                os3.updateInfo(true, mContext.getString(R.string.item_order_progress_ship), 2);
                if(currentStage > 3) {
                    // os4 is given the same last-stage value that os5 gets only when the order has
                    // four stages. In a five-stage order it takes the middle value 2 instead.
                    if(totalStages == 4){
                        os4.updateInfo(true, mContext.getString(R.string.item_order_progress_arrived), 4);
                    } else {
                        os4.updateInfo(true, mContext.getString(R.string.item_order_progress_arrived), 2);
                    }

                    if(currentStage > 4) {
                        os5.updateInfo(true, mContext.getString(R.string.item_order_picked_up), 4);
                    }
                }
            }
        }

    }

    /**
     * Builds one product row. The price gets a "NT$" prefix and the quantity an "x" suffix, so
     * quantity "2" shows "2x". A missing key throws and is caught here, so only that item is
     * skipped and the loop in refreshPage goes on. productView holds the most recently added row.
     */
    private void addItem(JSONObject item){
        try {
            String name = item.getString("product_name");
            String price = "NT$"+item.getString("price");
            String qty = item.getString("quantity")+"x";
            String img = item.getString("img");
            productView = new MallProductView(mContext, null, name, price, qty, img);
            layoutItems.addView(productView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one fee row from fee_title and fee_total; the amount is passed on without a currency
     * prefix. A missing key is caught here, so only that fee is skipped.
     */
    private void addFee(JSONObject item){
        try {

            String name = item.getString("fee_title");
            String price = item.getString("fee_total");

            MallCartFee fee = new MallCartFee();
            fee.setLabel(name);
            fee.setAmount(price);

            cartFeeItemViewNew = new CartFeeItemViewNew(mContext, null, fee);
            layoutOrderDetailFees.addView(cartFeeItemViewNew);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
