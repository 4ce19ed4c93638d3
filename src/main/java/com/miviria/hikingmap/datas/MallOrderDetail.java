package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the order detail page. The type picks the row layout (1 header, 3 highlighted, 4
 * product, 5 tracking, 6 question, 7 coupon, others plain); the key names the row (a string
 * resource "item_" + key), and preValue and url are used by the product, coupon and tracking
 * rows.
 */
public class MallOrderDetail {
    private int type;
    private String key;
    private String value;
    private String preValue;
    private String url;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setPreValue(String preValue) {
        this.preValue = preValue;
    }

    public String getPreValue() {
        return preValue;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads the "details" array. Never returns null; entries without a key are skipped and a
     * missing type gives the plain row (0).
     */
    public static ArrayList<MallOrderDetail> getInstances(String json) {
        ArrayList<MallOrderDetail> rows = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return rows;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("details")) {
                JSONArray jsonArray = obj.getJSONArray("details");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    if (o.isNull("key")) {
                        continue;
                    }
                    MallOrderDetail row = new MallOrderDetail();
                    row.setKey(o.getString("key"));
                    if (!o.isNull("type")) {
                        row.setType(o.getInt("type"));
                    }
                    if (!o.isNull("value")) {
                        row.setValue(o.getString("value"));
                    }
                    if (!o.isNull("pre_value")) {
                        row.setPreValue(o.getString("pre_value"));
                    }
                    if (!o.isNull("url")) {
                        row.setUrl(o.getString("url"));
                    }
                    rows.add(row);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rows;
    }
}
