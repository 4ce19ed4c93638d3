/*
 * Converts an array of cart line JSON objects into MallCartItem values carrying the product id,
 * name, price, quantities and cart item key. getInstances loops over the array and hands each
 * element to the private newInstance, which rejects incomplete entries so that only fully
 * populated items reach the list. Variation id and thumbnail url are optional. A missing variation
 * leaves variationId at 0, and a missing thumbnail leaves thumbnailUrl null.
 */
package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartItem {
    /**
     * Comes from product_id. variationId is separate and defaults to 0 when the entry has no
     * variation_id.
     */
    private long id;
    private long variationId;
    private String name;
    private long price;
    private String thumbnailUrl;
    /**
     * quantityInCart comes from quantity_cart and quantityMax from quantity_max. Both are copied
     * exactly as received, with no comparison between them.
     */
    private int quantityInCart;
    private int quantityMax;
    private String key;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
    public void setVariationId(long variationId) {
        this.variationId = variationId;
    }

    public long getVariationId() {
        return variationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getPrice() {
        return price;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setQuantityInCart(int quantityInCart) {
        this.quantityInCart = quantityInCart;
    }

    public int getQuantityInCart() {
        return quantityInCart;
    }

    public void setQuantityMax(int quantityMax) {
        this.quantityMax = quantityMax;
    }

    public int getQuantityMax() {
        return quantityMax;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns an empty list, never null, for a null or empty array. A non-object element makes
     * getJSONObject throw, which ends the loop but keeps the items already added.
     */
    public static ArrayList<MallCartItem> getInstances(JSONArray jsonArray){
        ArrayList<MallCartItem> items = new ArrayList<MallCartItem>();
        try {
            if(jsonArray != null && jsonArray.length() > 0){
                for(int i = 0; i < jsonArray.length(); i++){
                    MallCartItem cartItem = newInstance(jsonArray.getJSONObject(i));
                    if(cartItem != null){
                        items.add(cartItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    private static MallCartItem newInstance(JSONObject obj){
        MallCartItem item = null;
        try {
            // All six keys are required, and any absent or JSON-null one makes newInstance return
            // null, so getInstances skips the entry. Price is read with getLong: 12500 stays
            // exact, while a fractional value such as 12.5 is truncated to 12.
            if(obj.isNull("product_id") || obj.isNull("product_name") || obj.isNull("product_price")
                    || obj.isNull("quantity_cart") || obj.isNull("quantity_max") || obj.isNull("cart_item_key")){
                return null;
            }

            item = new MallCartItem();
            item.setId(obj.getLong("product_id"));
            item.setName(obj.getString("product_name"));
            item.setPrice(obj.getLong("product_price"));
            item.setQuantityInCart(obj.getInt("quantity_cart"));
            item.setQuantityMax(obj.getInt("quantity_max"));
            item.setKey(obj.getString("cart_item_key"));

            // Optional keys are read only when present, so otherwise the defaults of 0 and null
            // remain.
            if(! obj.isNull("variation_id")){
                item.setVariationId(obj.getLong("variation_id"));
            }
            if(! obj.isNull("thumbnail_url")){
                item.setThumbnailUrl(obj.getString("thumbnail_url"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
}
