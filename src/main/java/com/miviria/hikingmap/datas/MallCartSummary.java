/*
 * Wraps the total_price string of a cart response. newInstance returns null when that key is
 * missing or JSON null, so callers must check for null before reading the total.
 */
package com.miviria.hikingmap.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCartSummary {
    private String totalPrice;

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public static MallCartSummary newInstance(JSONObject obj){
        MallCartSummary summary = null;
        try {
            if(obj.isNull("total_price")){
                return null;
            }
            summary = new MallCartSummary();
            summary.setTotalPrice(obj.getString("total_price"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return summary;
    }
}
