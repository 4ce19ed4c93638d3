/*
 * Binds a list of MallOrder objects into order summary cards in a RecyclerView hosted by
 * MWMainActivity. The constructor keeps the caller's list and the activity's MwPref.
 * onBindViewHolder fills each card from one order and wires its taps to several actions: fragment
 * switches on the activity (order content, ship detail, new message), or a confirm-then-cancel
 * flow that runs CancelOrderTask and then sends ACTION_REFRESH_ORDER_LIST as a local broadcast.
 * Because holders are recycled, each optional part of a card is first set GONE and then shown only
 * when that order asks for it. add() appends or replaces orders and redraws the whole list.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.AlertCaller;
import com.miviria.hikingmap.frgs.utils.CancelOrderTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.OrderStageView;

import java.util.ArrayList;

public class AdapterMallOrder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private MwPref mwPref;
    /**
     * The list passed to the constructor is stored as is, not copied; add() changes it in place,
     * so the caller's list sees the same additions and clears.
     */
    private ArrayList<MallOrder> mallOrders;

    /**
     * Holds the views of one item_recycle_order card, looked up once here so binding does not
     * search the view tree again; stage1 to stage5 are the five progress steps drawn on the card.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutFrame;
        private TextView textViewId;
        private TextView textViewDateCreate;
        private TextView textViewFirstItemName;
        private TextView textViewFirstItemPrice;
        private TextView textViewLessNumber;
        private LinearLayout layoutLessFrame;
        private TextView textViewTotalItem;
        private TextView textViewOrderAmount;
        private TextView textViewStatus;
        private TextView textViewContact;
        private TextView textViewCancelOrder;
        private TextView textViewReturnable;
        private LinearLayout layoutProgress;
        private OrderStageView stage1;
        private OrderStageView stage2;
        private OrderStageView stage3;
        private OrderStageView stage4;
        private OrderStageView stage5;
        private LinearLayout layoutShipDetail;
        private TextView textViewShipDetail;
        public OrderViewHolder(View itemView) {
            super(itemView);
            layoutFrame = (LinearLayout) itemView.findViewById(R.id.itemRecycleOrder_frame);
            textViewId = (TextView) itemView.findViewById(R.id.itemRecycleOrder_id);
            textViewDateCreate = (TextView) itemView.findViewById(R.id.itemRecycleOrder_dateCreate);
            textViewFirstItemName = (TextView) itemView.findViewById(R.id.itemRecycleOrder_firstItemName);
            textViewFirstItemPrice = (TextView) itemView.findViewById(R.id.itemRecycleOrder_firstItemPrice);
            layoutLessFrame = (LinearLayout) itemView.findViewById(R.id.itemRecycleOrder_lessFrame);
            textViewLessNumber = (TextView) itemView.findViewById(R.id.itemRecycleOrder_lessItemNumber);
            textViewTotalItem = (TextView) itemView.findViewById(R.id.itemRecycleOrder_totalItem);
            textViewOrderAmount = (TextView) itemView.findViewById(R.id.itemRecycleOrder_orderAmount);
            textViewStatus = (TextView) itemView.findViewById(R.id.itemRecycleOrder_status);
            textViewContact = (TextView) itemView.findViewById(R.id.itemRecycleOrder_contact);
            textViewCancelOrder = itemView.findViewById(R.id.itemRecycleOrder_cancelOrder);
            textViewReturnable = (TextView) itemView.findViewById(R.id.itemRecycleOrder_returnable);
            layoutProgress = (LinearLayout) itemView.findViewById(R.id.itemRecycleOrder_progress);
            stage1 = (OrderStageView) itemView.findViewById(R.id.itemRecycleOrder_stage1);
            stage2 = (OrderStageView) itemView.findViewById(R.id.itemRecycleOrder_stage2);
            stage3 = (OrderStageView) itemView.findViewById(R.id.itemRecycleOrder_stage3);
            stage4 = (OrderStageView) itemView.findViewById(R.id.itemRecycleOrder_stage4);
            stage5 = (OrderStageView) itemView.findViewById(R.id.itemRecycleOrder_stage5);
            layoutShipDetail = itemView.findViewById(R.id.itemRecycleOrder_shipDetail);
            textViewShipDetail = itemView.findViewById(R.id.itemRecycleOrder_shipTextL);
        }
    }

    /**
     * The Context must be an MWMainActivity: it is cast here to get the preference object and
     * again in click handlers for replaceFragment, so any other Context throws ClassCastException.
     */
    public AdapterMallOrder(Context ctx, ArrayList<MallOrder> orders) {
        mContext = ctx;
        mwPref = ((MWMainActivity)mContext).getPref();
        mallOrders = orders;

        mInflater = LayoutInflater.from(ctx);
    }
    /**
     * Every row uses the same card layout, inflated without attaching to parent because
     * RecyclerView adds the view itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_recycle_order, parent, false);
        OrderViewHolder vh;
        vh = new OrderViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates OrderViewHolder, so this check passes for every holder
        // from this adapter.
        if (holder instanceof OrderViewHolder) {
            String str;
            MallOrder order = mallOrders.get(position);
            long id = order.getId();
            String dateCreate = order.getDateCreate();
            long totalAmount = order.getPaymentTotal();
            ArrayList<MallPurchaseItem> items = order.getPurchaseItems();

            OrderViewHolder viewHolder = (OrderViewHolder) holder;
            str = mContext.getString(R.string.order_number);
            str = String.format(str, id);
            viewHolder.textViewId.setText(str);

            viewHolder.textViewDateCreate.setText(Consts.parseDateWithoutT(dateCreate));

            // Each order is expected to carry at least one purchase item, since an empty list
            // makes get(0) throw IndexOutOfBoundsException. Only the first item is shown by name
            // and subtotal.
            MallPurchaseItem item = items.get(0);
            String name = item.getName();
            long price = item.getSubTotal();
            viewHolder.textViewFirstItemName.setText(name);
            viewHolder.textViewFirstItemPrice.setText("NT$"+price);
            // The remaining-items count leaves out the first item, e.g. 3 items gives 2. Its frame
            // is hidden for single-item orders, so a count of 0 is never visible.
            viewHolder.textViewLessNumber.setText(String.format(mContext.getString(R.string.number_of_less_items), (items.size()-1)));
            viewHolder.textViewLessNumber.setVisibility(View.VISIBLE);
            viewHolder.layoutLessFrame.setVisibility(View.GONE);
            if (items.size()>1)
                viewHolder.layoutLessFrame.setVisibility(View.VISIBLE);
            viewHolder.textViewTotalItem.setText(String.format(mContext.getString(R.string.number_of_order_items), items.size()));
            // The item count is the list size and the amount is the order's payment total, not a
            // sum of the item subtotals.
            viewHolder.textViewOrderAmount.setText(String.format(mContext.getString(R.string.order_total_amount), totalAmount));
            viewHolder.textViewStatus.setText(Consts.processOrderStatus(mContext, order.getStatus()));
            // The listener captures this order's id, and a new one is set on every bind, so a
            // recycled card always opens the order it currently shows.
            viewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MALL_ORDER_CONTENT, false, true, id);
                }
            });

            // Cancel is offered only for pending or processing orders that are not flagged
            // non-cancelable. Resetting to GONE first keeps a recycled card from showing the
            // previous order's button.
            viewHolder.textViewCancelOrder.setVisibility(View.GONE);
            if ((TextUtils.equals(order.getStatus(), "pending") ||
                    TextUtils.equals(order.getStatus(), "processing")) && !order.isNonCancelable())
                viewHolder.textViewCancelOrder.setVisibility(View.VISIBLE);
            viewHolder.textViewCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancellation starts only after the user confirms this OK/Cancel dialog.
                    AlertCaller.showOkCancelDialog(mContext, mContext.getString(R.string.are_you_sure_cancel_this_order), "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hiding the button before the task starts keeps this card from
                            // sending a second cancel request for the same order.
                            viewHolder.textViewCancelOrder.setVisibility(View.GONE);
                            CancelOrderTask task = new CancelOrderTask(mContext, id);
                            task.setTaskCallback(new CancelOrderTask.TaskCallback() {
                                @Override
                                public void onFinish(boolean isSuccessful) {
                                    // The dialog title string is picked by the task's result.
                                    String title = (isSuccessful)?
                                            mContext.getString(R.string.cancel_order_successful):
                                            mContext.getString(R.string.cancel_order_was_successful);
                                    // Posting to the main looper shows the dialog on the UI
                                    // thread, whichever thread calls onFinish.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertCaller.showOkDialog(mContext, title, "", null);
                                        }
                                    });
                                    // The refresh broadcast goes out after either result, so
                                    // receivers of ACTION_REFRESH_ORDER_LIST reload whether or not
                                    // the cancel succeeded.
                                    Intent intent = new Intent();
                                    intent.setAction("ACTION_REFRESH_ORDER_LIST");
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                }
                            });
                            task.execute();
                        }
                    }, null);
                }
            });

            viewHolder.layoutShipDetail.setVisibility(View.GONE);
            // Ship detail appears only when the flag is exactly 1. The format gets carrier name,
            // tracking code and ship text in that order, and tapping opens SHIP_DETAIL for this
            // order id.
            if (order.getShowShipText() == 1) {
                viewHolder.layoutShipDetail.setVisibility(View.VISIBLE);
                viewHolder.layoutShipDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.SHIP_DETAIL, false, true, id);
                    }
                });
                viewHolder.textViewShipDetail.setText(String.format(mContext.getString(R.string.item_ship_method_detail)
                        , order.getShipDetail().carrierName
                        , order.getShipDetail().trackingCode
                        , order.getShipDetail().shipText));
            }

            // Check returnable
            viewHolder.textViewReturnable.setVisibility(View.GONE);
            if (order.isOrderReturnable()) {
                viewHolder.textViewReturnable.setVisibility(View.VISIBLE);
                viewHolder.textViewReturnable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            // Progress is drawn only when the flag is 1. Every stage is first reset to its base
            // state (stage1 on, the rest off), so a recycled card carries nothing over. Stages are
            // then switched on one by one while currentState exceeds the stage index.
            viewHolder.layoutProgress.setVisibility(View.GONE);
            if (order.getShowOrderProgress() == 1) {
                viewHolder.layoutProgress.setVisibility(View.VISIBLE);
                int stages = order.getOrderProgress().total_stages;
                int currentState = order.getOrderProgress().current_stage;
                viewHolder.stage1.updateInfo(true, mContext.getString(R.string.item_order_progress_est), 1);
                viewHolder.stage2.updateInfo(false, mContext.getString(R.string.item_order_progress_pick), 0);
                viewHolder.stage3.updateInfo(false, mContext.getString(R.string.item_order_progress_ship), 0);
                viewHolder.stage4.updateInfo(false, mContext.getString(R.string.item_order_progress_arrived), 0);
                viewHolder.stage5.updateInfo(false, mContext.getString(R.string.item_order_picked_up), 3);

                // Recycled holders may have stages hidden by a previous order
                viewHolder.stage4.setVisibility(View.VISIBLE);
                viewHolder.stage5.setVisibility(View.VISIBLE);
                // Fewer than five total stages hides the fifth step.
                if (stages < 5)
                    viewHolder.stage5.setVisibility(View.GONE);

                // Example with 5 stages and current stage 5: stage2 and stage3 get 2, stage4 gets
                // 2 because stages is not 4, and stage5 gets 4. With 4 stages and current stage 4,
                // stage4 gets 4 and stage5 stays hidden.
                if (currentState > 1) {
                    viewHolder.stage2.updateInfo(true, mContext.getString(R.string.item_order_progress_pick), 2);
                    if (currentState > 2) {
                        viewHolder.stage3.updateInfo(true, mContext.getString(R.string.item_order_progress_ship), 2);
                        if (currentState > 3) {
                            if (stages == 4)
                                viewHolder.stage4.updateInfo(true, mContext.getString(R.string.item_order_progress_arrived), 4);
                            else viewHolder.stage4.updateInfo(true, mContext.getString(R.string.item_order_progress_arrived), 2);
                            if (currentState > 4) {
                                viewHolder.stage5.updateInfo(true, mContext.getString(R.string.item_order_picked_up), 4);
                            }
                        } else if (stages == 4) {
                            // With 4 stages and current stage 3, the fourth step is hidden and
                            // stage3 is relabelled as arrived with 4. The card then shows three
                            // steps: est, pick and arrived.
                            viewHolder.stage4.setVisibility(View.GONE);
                            viewHolder.stage3.updateInfo(true, mContext.getString(R.string.item_order_progress_arrived), 4);
                        }
                    }
                }
            }

            viewHolder.textViewContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a message channel for this order, with the app name as its title and
                    // type 0, then opens a new-message fragment with it; the order id is passed as
                    // text.
                    MyMessageChannel msgChannel = new MyMessageChannel(307204L);
                    msgChannel.setChannelName(mContext.getString(R.string.app_name));
                    msgChannel.setChannelType(0L);
                    msgChannel.setOrderId(String.valueOf(id));
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, msgChannel);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mallOrders!=null)?mallOrders.size():0;
    }

    /**
     * With shouldClear true the list's contents are replaced by orders; otherwise orders are
     * appended. A null orders throws NullPointerException from addAll. notifyDataSetChanged
     * rebinds every visible card.
     */
    public void add(ArrayList<MallOrder> orders, boolean shouldClear) {
        if (mallOrders == null) mallOrders = new ArrayList<>();
        if (shouldClear) mallOrders.clear();
        mallOrders.addAll(orders);
        notifyDataSetChanged();
    }
}
