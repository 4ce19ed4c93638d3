/*
 * Turns coupon JSON objects into MallCartCoupon values that hold a code and an integer discount.
 * getInstances walks an array and passes each element to newInstance, keeping only the non-null
 * results. JSON read errors are printed and swallowed, so callers get null or a shorter list
 * rather than an exception. The desc field is never filled by these parsers and stays null unless
 * setDesc is called.
 */
package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartCoupon {
    private String desc;
    private String code;
    private int discount;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getDiscount() {
        return discount;
    }

    /**
     * Returns null when coupon_code or coupon_discount is absent or JSON null. If getInt throws
     * after construction, for example on a non-numeric discount, the catch falls through and the
     * coupon is returned with its code set and discount left at 0.
     */
    public static MallCartCoupon newInstance(JSONObject obj){
        MallCartCoupon coupon = null;
        try {
            if(obj.isNull("coupon_code") || obj.isNull("coupon_discount")){
                return null;
            }
            coupon = new MallCartCoupon();
            coupon.setCode(obj.getString("coupon_code"));
            coupon.setDiscount(obj.getInt("coupon_discount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coupon;
    }

    public static ArrayList<MallCartCoupon> getInstances(JSONArray jsonArray){
        ArrayList<MallCartCoupon> coupons = new ArrayList<MallCartCoupon>();
        try {
            // A null or empty array yields an empty list, never null. A non-object element makes
            // getJSONObject throw, which ends the loop but keeps the coupons already added.
            if(jsonArray != null && jsonArray.length() > 0){
                for(int i = 0; i < jsonArray.length(); i++){
                    MallCartCoupon coupon = newInstance(jsonArray.getJSONObject(i));
                    if(coupon != null){
                        coupons.add(coupon);
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return coupons;
    }
}
