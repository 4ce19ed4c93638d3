package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shipping method offered at checkout: its id (the shipping_method sent with the order, e.g.
 * "ecpay_shipping" for store pick-up) and its title.
 */
public class ShipWay {
    private String id;
    private String title;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null array gives an empty list. Entries lacking "id" or "title" are skipped, and a
     * non-object element ends the loop, keeping the items before it.
     */
    public static ArrayList<ShipWay> getInstances(JSONArray jsonArray) {
        ArrayList<ShipWay> items = new ArrayList<ShipWay>();
        if (jsonArray == null) {
            return items;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.isNull("id") || obj.isNull("title")) {
                    continue;
                }
                ShipWay item = new ShipWay();
                item.setId(obj.getString("id"));
                item.setTitle(obj.getString("title"));
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
