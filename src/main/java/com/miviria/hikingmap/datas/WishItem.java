package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product on the user's wishlist. The price is kept as the server's text; the regular price
 * is a number because the discount is worked out from it.
 */
public class WishItem {
    public int id;
    public String name;
    public String image;
    public String price;
    public int regularPrice;
    /**
     * 1 while the product is on sale.
     */
    public int onSale;

    /**
     * Reads the "wishlist" array. Never returns null; entries without id or name are skipped.
     */
    public static ArrayList<WishItem> getInstances(String json) {
        ArrayList<WishItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return items;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("wishlist")) {
                JSONArray jsonArray = obj.getJSONArray("wishlist");
                for (int i = 0; i < jsonArray.length(); i++) {
                    WishItem item = newInstance(jsonArray.getJSONObject(i));
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    private static WishItem newInstance(JSONObject obj) {
        WishItem item = null;
        try {
            if (obj.isNull("id") || obj.isNull("name")) {
                return null;
            }
            item = new WishItem();
            item.id = obj.getInt("id");
            item.name = obj.getString("name");
            if (!obj.isNull("image")) {
                item.image = obj.getString("image");
            }
            if (!obj.isNull("price")) {
                item.price = obj.getString("price");
            }
            if (!obj.isNull("regular_price")) {
                item.regularPrice = obj.getInt("regular_price");
            }
            if (!obj.isNull("on_sale")) {
                item.onSale = obj.getInt("on_sale");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return item;
    }
}
