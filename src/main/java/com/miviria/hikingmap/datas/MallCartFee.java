/*
 * Parses an array of fee entries into label and amount pairs, both kept as strings. getInstances
 * is the only public entry point, and the private newInstance drops any entry that lacks fee_label
 * or fee_amount.
 */
package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartFee {
    private String label;
    private String amount;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Returns an empty list for a null or empty array. Entries rejected by newInstance are
     * skipped. A JSONException from a non-object element ends the loop and keeps the fees gathered
     * before it.
     */
    public static ArrayList<MallCartFee> getInstances(JSONArray jsonArray){
        ArrayList<MallCartFee> items = new ArrayList<MallCartFee>();
        try {
            if(jsonArray != null && jsonArray.length() > 0){
                for(int i = 0; i < jsonArray.length(); i++){
                    MallCartFee feeItem = newInstance(jsonArray.getJSONObject(i));
                    if(feeItem != null){
                        items.add(feeItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    private static MallCartFee newInstance(JSONObject obj){
        MallCartFee fee = null;
        try {
            // Both keys are required. The amount is read with getString, so a numeric JSON value
            // such as 500 arrives as the string "500".
            if(obj.isNull("fee_label") || obj.isNull("fee_amount")){
                return null;
            }
            fee = new MallCartFee();
            fee.setLabel(obj.getString("fee_label"));
            fee.setAmount(obj.getString("fee_amount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fee;
    }
}
