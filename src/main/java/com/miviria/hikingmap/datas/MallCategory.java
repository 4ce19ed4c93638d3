package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store category (a mall tab). The type and id go back to the server when its products are
 * listed.
 */
public class MallCategory implements Serializable {
    private int id;
    private String name;
    private String type;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads the "categories" array. Never returns null: empty or malformed input gives an empty
     * list, and entries without id or name are skipped.
     */
    public static ArrayList<MallCategory> getInstances(String json) {
        ArrayList<MallCategory> items = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return items;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("categories")) {
                JSONArray jsonArray = obj.getJSONArray("categories");
                for (int i = 0; i < jsonArray.length(); i++) {
                    MallCategory category = newInstance(jsonArray.getJSONObject(i));
                    if (category != null) {
                        items.add(category);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * id and name are required; the type is optional and stays null when absent.
     */
    private static MallCategory newInstance(JSONObject obj) {
        MallCategory category = null;
        try {
            if (obj.isNull("id") || obj.isNull("name")) {
                return null;
            }
            category = new MallCategory();
            category.setId(obj.getInt("id"));
            category.setName(obj.getString("name"));
            if (!obj.isNull("type")) {
                category.setType(obj.getString("type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return category;
    }
}
