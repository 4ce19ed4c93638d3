/*
 * Parses a JSON string holding an orders array into MallOrder objects. getInstances decodes the
 * string and passes each element to the private newInstance, which requires a core set of keys and
 * fills the rest only when present. Purchase items, the return timeline, order progress and ship
 * detail are handed to their own parsers, so their content rules live in those classes. Integer
 * flags that are 0 or non-zero become booleans, while the show flags are kept as ints.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallOrder {
    /**
     * Amounts such as discountTotal, paymentTotal and shippingTotal are longs copied straight from
     * the JSON, with no unit conversion here.
     */
    private long id;
    private String status;
    private String dateCreate;
    private String datePaid;
    private long discountTotal;
    private String paymentMethod;
    private long paymentTotal;
    private long shippingTotal;
    /**
     * Both flags default to false, so an order missing either key reads as cancelable and not
     * returnable.
     */
    private boolean nonCancelable = false;
    private boolean orderReturnable = false;
    private String shippingMethod;
    private ArrayList<MallPurchaseItem> purchaseItems;
    private ReturnTimeLine returnTimeLine;
    /**
     * The show flags default to 0 when their keys are missing. The matching detail objects default
     * to null on their own, so a flag and its object are set independently.
     */
    private int showOrderProgress = 0;
    private OrderProgress orderProgress;
    private int showShipText = 0;
    private ShipDetail shipDetail;

    public void setShowShipText(int showShipText) {
        this.showShipText = showShipText;
    }

    public int getShowShipText() {
        return showShipText;
    }

    public void setShipDetail(ShipDetail shipDetail) {
        this.shipDetail = shipDetail;
    }

    public ShipDetail getShipDetail() {
        return shipDetail;
    }

    public void setShowOrderProgress(int showOrderProgress) {
        this.showOrderProgress = showOrderProgress;
    }

    public int getShowOrderProgress() {
        return showOrderProgress;
    }

    public void setOrderProgress(OrderProgress orderProgress) {
        this.orderProgress = orderProgress;
    }

    public OrderProgress getOrderProgress() {
        return orderProgress;
    }

    public void setReturnTimeLine(ReturnTimeLine returnTimeLine) {
        this.returnTimeLine = returnTimeLine;
    }

    public ReturnTimeLine getReturnTimeLine() {
        return returnTimeLine;
    }

    public void setPurchaseItems(ArrayList<MallPurchaseItem> purchaseItems) {
        this.purchaseItems = purchaseItems;
    }

    public ArrayList<MallPurchaseItem> getPurchaseItems() {
        return purchaseItems;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setDateCreate(String dateCreate) {
        this.dateCreate = dateCreate;
    }

    public String getDateCreate() {
        return dateCreate;
    }

    public void setDatePaid(String datePaid) {
        this.datePaid = datePaid;
    }

    public String getDatePaid() {
        return datePaid;
    }

    public void setDiscountTotal(long discountTotal) {
        this.discountTotal = discountTotal;
    }

    public long getDiscountTotal() {
        return discountTotal;
    }

    public void setShippingTotal(long shippingTotal) {
        this.shippingTotal = shippingTotal;
    }

    public long getShippingTotal() {
        return shippingTotal;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentTotal(long paymentTotal) {
        this.paymentTotal = paymentTotal;
    }

    public long getPaymentTotal() {
        return paymentTotal;
    }

    public boolean isNonCancelable() {
        return nonCancelable;
    }

    public void setNonCancelable(boolean nonCancelable) {
        this.nonCancelable = nonCancelable;
    }

    public void setOrderReturnable(boolean orderReturnable) {
        this.orderReturnable = orderReturnable;
    }

    public boolean isOrderReturnable() {
        return orderReturnable;
    }

    /**
     * Empty input returns an empty list. Invalid JSON, or an orders value that is not an array, is
     * caught and also returns an empty list. A non-object element ends the loop and keeps the
     * orders parsed before it.
     */
    public static ArrayList<MallOrder> getInstances(String orders){
        ArrayList<MallOrder> items = new ArrayList<>();
        if(TextUtils.isEmpty(orders)){
            return items;
        }

       try{
           JSONObject obj = new JSONObject(orders);
           if(! obj.isNull("orders")){
               JSONArray jsonOrders = obj.getJSONArray("orders");
               for(int i = 0; i < jsonOrders.length(); i++){
                   MallOrder order = newInstance(jsonOrders.getJSONObject(i));
                   if(order != null){
                       items.add(order);
                   }
               }
           }
       } catch (JSONException e) {
           e.printStackTrace();
       }
        return items;
    }

    private static MallOrder newInstance(JSONObject obj){
        MallOrder order = null;
        try {
            // Seven keys are required, and missing any of them returns null, so getInstances skips
            // the order. Because items is among the required keys, every returned order gets
            // purchaseItems set unless a read throws before that point.
            if(obj.isNull("id") || obj.isNull("status") || obj.isNull("date_create") || obj.isNull("discount_total")
                    || obj.isNull("payment_method") || obj.isNull("payment_total") || obj.isNull("items")){
                return null;
            }

            order = new MallOrder();
            order.setId(obj.getLong("id"));
            order.setStatus(obj.getString("status"));
            order.setDateCreate(obj.getString("date_create"));
            order.setDiscountTotal(obj.getLong("discount_total"));
            order.setPaymentMethod(obj.getString("payment_method"));
            order.setPaymentTotal(obj.getLong("payment_total"));

            // date_paid stays null when absent, and shipping_total stays 0 when absent.
            if(! obj.isNull("date_paid")){
                order.setDatePaid(obj.getString("date_paid"));
            }

            if(! obj.isNull("shipping_total")){
                order.setShippingTotal(obj.getLong("shipping_total"));
            }
            if(! obj.isNull("ship_method")){
                order.setShippingMethod(obj.getString("ship_method"));
            }
            // items is known to be present from the check above. If it is not an array,
            // getJSONArray throws and the later optional fields stay at their defaults.
            ArrayList<MallPurchaseItem> purchaseItems = MallPurchaseItem.getInstances(obj.getJSONArray("items"));
            order.setPurchaseItems(purchaseItems);

            if(! obj.isNull("non_cancelable")){
                // Any non-zero value counts as true, so both 1 and 2 mark the order as
                // non-cancelable.
                order.setNonCancelable(obj.getInt("non_cancelable") == 0 ? false : true);
            }
            if(! obj.isNull("order_returnable")){
                order.setOrderReturnable(obj.getInt("order_returnable") == 0 ? false : true);
            }
            // Each nested object is parsed only when its key is present; otherwise the field stays
            // null.
            if(! obj.isNull("order_return")){
                ReturnTimeLine returnTimeLine = ReturnTimeLine.getInstances(obj.getJSONObject("order_return"));
                order.setReturnTimeLine(returnTimeLine);
            }

            // show_order_progress is kept as an int, not a boolean, so callers compare it with 0
            // themselves.
            if(! obj.isNull("show_order_progress")){
                order.setShowOrderProgress(obj.getInt("show_order_progress"));
            }
            if(! obj.isNull("order_progress")){
                OrderProgress orderProgress = OrderProgress.getInstances(obj.getJSONObject("order_progress"));
                order.setOrderProgress(orderProgress);
            }

            if(! obj.isNull("show_ship_text")){
                order.setShowShipText(obj.getInt("show_ship_text"));
            }
            if(! obj.isNull("ship_detail")){
                ShipDetail shipDetail = ShipDetail.getInstances(obj.getJSONObject("ship_detail"));
                order.setShipDetail(shipDetail);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return order;
    }
}
