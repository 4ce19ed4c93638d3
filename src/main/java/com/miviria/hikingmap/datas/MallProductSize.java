package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchasable size (variation) of a product. Its id is the product id that goes into the
 * cart, and the quantity is what is left in stock.
 */
public class MallProductSize {
    private int id;
    private String name;
    private int quantity;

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

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Never returns null. id and name are required; a missing "quantity" leaves 0, so the size
     * shows as out of stock.
     */
    public static ArrayList<MallProductSize> getInstances(JSONArray jsonArray) {
        ArrayList<MallProductSize> sizes = new ArrayList<>();
        if (jsonArray == null) {
            return sizes;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.isNull("id") || obj.isNull("name")) {
                    continue;
                }
                MallProductSize size = new MallProductSize();
                size.setId(obj.getInt("id"));
                size.setName(obj.getString("name"));
                if (!obj.isNull("quantity")) {
                    size.setQuantity(obj.getInt("quantity"));
                }
                sizes.add(size);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sizes;
    }
}
