package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A convenience-store chain offered for store pick-up: its sub type code (the one a chosen store
 * reports) and its name.
 */
public class CvsType {
    private String type;
    private String title;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null array gives an empty list. Entries lacking "type" or "title" are skipped, and a
     * non-object element ends the loop, keeping the items before it.
     */
    public static ArrayList<CvsType> getInstances(JSONArray jsonArray) {
        ArrayList<CvsType> items = new ArrayList<CvsType>();
        if (jsonArray == null) {
            return items;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.isNull("type") || obj.isNull("title")) {
                    continue;
                }
                CvsType item = new CvsType();
                item.setType(obj.getString("type"));
                item.setTitle(obj.getString("title"));
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
