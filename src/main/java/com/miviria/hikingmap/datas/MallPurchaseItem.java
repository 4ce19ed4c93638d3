/*
 * Turns an order's item array into name-and-total objects in array order, one per entry that has a
 * name, so checkout screens can list them.
 */
package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of an order: the product name and the line total.
 */
public class MallPurchaseItem {
    private String name;
    private long subTotal;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSubTotal(long subTotal) {
        this.subTotal = subTotal;
    }

    public long getSubTotal() {
        return subTotal;
    }

    /**
     * Never returns null. Entries without a name are skipped; a missing "subtotal" leaves 0.
     */
    public static ArrayList<MallPurchaseItem> getInstances(JSONArray jsonArray) {
        ArrayList<MallPurchaseItem> items = new ArrayList<>();
        // A null array gives the empty list instead of failing.
        if (jsonArray == null) {
            return items;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // isNull is true both for a missing key and for a JSON null, so either skips the
                // entry.
                if (obj.isNull("name")) {
                    continue;
                }
                MallPurchaseItem item = new MallPurchaseItem();
                item.setName(obj.getString("name"));
                if (!obj.isNull("subtotal")) {
                    // If this throws, the item being built is dropped and the loop ends.
                    item.setSubTotal(obj.getLong("subtotal"));
                }
                items.add(item);
            }
        } catch (JSONException e) {
            // Parsing errors end the loop, but the items read before the error are still returned.
            e.printStackTrace();
        }
        return items;
    }
}
