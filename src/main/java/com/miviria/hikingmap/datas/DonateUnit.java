package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An organisation an invoice can be donated to: its donation code and its name.
 */
public class DonateUnit {
    private String code;
    private String name;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A null array gives an empty list. Entries lacking "code" or "name" are skipped, and a
     * non-object element ends the loop, keeping the items before it.
     */
    public static ArrayList<DonateUnit> getInstances(JSONArray jsonArray) {
        ArrayList<DonateUnit> items = new ArrayList<DonateUnit>();
        if (jsonArray == null) {
            return items;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.isNull("code") || obj.isNull("name")) {
                    continue;
                }
                DonateUnit item = new DonateUnit();
                item.setCode(obj.getString("code"));
                item.setName(obj.getString("name"));
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
