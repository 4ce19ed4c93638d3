/*
 * Holds one unused coupon and parses a list of coupons from a JSON object string. getInstances
 * reads the array under "unused_coupon" and hands each element to newInstance. newInstance keeps a
 * coupon only when id, number, start_time, expiry_time, promo_img_path and coupon_url are all
 * non-null, and promo_name is optional. A coupon whose fields fail to read is discarded rather
 * than returned half filled.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCoupon {

    private String name;
    private String url;
    private int id;
    private String number;
    private String startTime;
    private String expiryTime;
    private String imagePath;


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return this.number;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getExpiryTime() {
        return this.expiryTime;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public static ArrayList<MyCoupon> getInstances(String sData){
        ArrayList<MyCoupon> arrayList = new ArrayList<>();
        // Null or empty input, or an object without "unused_coupon", gives an empty list.
        if (!TextUtils.isEmpty(sData)) {
            try {
                JSONObject jsonObject = new JSONObject(sData);
                if(!jsonObject.isNull("unused_coupon")){
                    JSONArray jsonArray = jsonObject.getJSONArray("unused_coupon");
                    // A non-object element throws and ends the loop, and coupons already collected
                    // are still returned.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject couponObject = jsonArray.getJSONObject(i);
                        MyCoupon myCoupon = newInstance(couponObject);
                        if (myCoupon != null) {
                            arrayList.add(myCoupon);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    private static MyCoupon newInstance(JSONObject jsonObject_) {
        MyCoupon myCoupon = null;
        try {
            if(!jsonObject_.isNull("id") &&
                    !jsonObject_.isNull("number") &&
                    !jsonObject_.isNull("start_time") &&
                    !jsonObject_.isNull("expiry_time") &&
                    !jsonObject_.isNull("promo_img_path") &&
                    !jsonObject_.isNull("coupon_url"))
            {

                myCoupon = new MyCoupon();
                // getInt throws when "id" cannot be read as a number. The catch below then
                // discards the coupon by setting it back to null.
                myCoupon.setId(jsonObject_.getInt("id"));
                myCoupon.setNumber(jsonObject_.getString("number"));
                // The start and expiry times are kept as the text the JSON holds, and numbers are
                // converted to their string form.
                myCoupon.setStartTime(jsonObject_.getString("start_time"));
                myCoupon.setExpiryTime(jsonObject_.getString("expiry_time"));
                myCoupon.setImagePath(jsonObject_.getString("promo_img_path"));
                myCoupon.setUrl(jsonObject_.getString("coupon_url"));

                // name stays null when promo_name is absent, so code that shows it must accept
                // null.
                if(!jsonObject_.isNull("promo_name")){
                    myCoupon.setName(jsonObject_.getString("promo_name"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            myCoupon = null;
        }
        return myCoupon;
    }
}
