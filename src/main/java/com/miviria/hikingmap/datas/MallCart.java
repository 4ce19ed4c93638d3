/*
 * Builds a shopping cart from one server JSON response. getInstances checks for the required
 * sections, hands each section to its own type's parser and stores the results on a new MallCart.
 * Items, summary and ship are required. Coupon, fee, notice and error are filled only when
 * present, so their getters return null otherwise. The object is mutable, and setters replace
 * whole collections.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCart {

    private ArrayList<MallCartItem> cartItems;
    private MallCartSummary mallCartSummary;
    private MallCartShip mallCartShip;
    private ArrayList<MallCartCoupon> cartCoupons;
    private ArrayList<MallCartFee> cartFees;
    private MallCartNotice cartNotice;
    private MallCartError cartError;

    public MallCart() {
    }


    public void setCartFees(ArrayList<MallCartFee> cartFees) {
        this.cartFees = cartFees;
    }

    public ArrayList<MallCartFee> getCartFees() {
        return cartFees;
    }

    public void setCartNotice(MallCartNotice cartNotice) {
        this.cartNotice = cartNotice;
    }

    public MallCartNotice getCartNotice() {
        return cartNotice;
    }

    public void setCartItems(ArrayList<MallCartItem> cartItems) {
        this.cartItems = cartItems;
    }

    public ArrayList<MallCartItem> getCartItems() {
        return cartItems;
    }

    public void setMallCartSummary(MallCartSummary mallCartSummary) {
        this.mallCartSummary = mallCartSummary;
    }

    public MallCartSummary getMallCartSummary() {
        return mallCartSummary;
    }

    public void setMallCartShip(MallCartShip mallCartShip) {
        this.mallCartShip = mallCartShip;
    }

    public MallCartShip getMallCartShip() {
        return mallCartShip;
    }

    public void setCartCoupons(ArrayList<MallCartCoupon> cartCoupons) {
        this.cartCoupons = cartCoupons;
    }

    public ArrayList<MallCartCoupon> getCartCoupons() {
        return cartCoupons;
    }

    public void setCartError(MallCartError cartError) {
        this.cartError = cartError;
    }

    public MallCartError getCartError() {
        return cartError;
    }

    /**
     * Returns one cart, or null for empty text, invalid JSON, or a missing items, summary or ship
     * key.
     */
    public static MallCart getInstances(String jsonString) {
        MallCart data = null;
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
                // If a section has the wrong JSON type, getJSONArray or getJSONObject throws after
                // the cart was created. The exception is caught, so the partly filled cart is
                // returned with the later sections null.
                if (!jsonObject.isNull("items") && !jsonObject.isNull("summary") && !jsonObject.isNull("ship")) {
                    data = new MallCart();
                    data.setCartItems(MallCartItem.getInstances(jsonObject.getJSONArray("items")));
                    data.setMallCartSummary(MallCartSummary.newInstance(jsonObject.getJSONObject("summary")));
                    data.setMallCartShip(MallCartShip.newInstance(jsonObject.getJSONObject("ship")));

                    // Optional sections are checked one at a time, so a cart without coupons keeps
                    // cartCoupons null rather than an empty list.
                    if (!jsonObject.isNull("coupon")) {
                        data.setCartCoupons(MallCartCoupon.getInstances(jsonObject.getJSONArray("coupon")));
                    }

                    if (!jsonObject.isNull("fee")){
                        data.setCartFees(MallCartFee.getInstances(jsonObject.getJSONArray("fee")));
                    }

                    if (!jsonObject.isNull("notice")){
                        data.setCartNotice(MallCartNotice.newInstance(jsonObject.getJSONObject("notice")));
                    }

                    if (!jsonObject.isNull("error")){
                        data.setCartError(MallCartError.newInstance(jsonObject.getJSONObject("error")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
