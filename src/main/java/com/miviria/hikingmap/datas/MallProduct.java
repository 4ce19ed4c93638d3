/*
 * Turns the server's product JSON into MallProduct objects in three layers. getInstances(String)
 * takes out the "products" array, getInstances(JSONArray) passes each element to newInstance, and
 * newInstance fills the fields, handing the nested arrays to the MallProductImage,
 * MallProductSize, ProductTag and Breadcrumbs parsers. Each layer catches JSONException itself, so
 * bad input gives fewer or partly filled products rather than an exception. Placeholder products
 * are built through the setters alone and never pass through the parsers.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store product, or a link shown like one: the type "product" opens the product page, any
 * other type opens the product list of the category with this id. Prices are kept as the text
 * the server sends.
 */
public class MallProduct {
    private int id;
    private String name;
    private String type;
    /**
     * null when "price" is absent or JSON null, so display code must allow for a missing price.
     */
    private String price;
    private String regular_price;
    /**
     * Read as an int from "on_sale" and left at 0 when that key is missing.
     */
    private int on_sale;
    /**
     * Filled from the single "image" key. It is separate from the images gallery list, and either
     * can be set without the other.
     */
    private String imagePath;
    /**
     * Unlike sizes, this has no initial value and stays null when "images" is absent.
     * MallProductImage.getPathArr accepts null and gives an empty list.
     */
    private ArrayList<MallProductImage> images;
    /**
     * Never null, so a product without sizes, such as a loading placeholder, lists none.
     */
    private ArrayList<MallProductSize> sizes = new ArrayList<>();
    /**
     * tags and breadcrumbs stay null when their keys are absent, so readers must check for null
     * before iterating.
     */
    private ArrayList<ProductTag> tags;
    private ArrayList<Breadcrumbs> breadcrumbs;
    private String descriptionShort;
    /**
     * Narrowed from the JSON double, so 4.35 is stored as the nearest float.
     */
    private float ratingAverage;
    private int ratingCount;
    /**
     * Left at 0 when "stock_quantity" is absent.
     */
    private int stockQuantity;
    /**
     * 1 when the product is on the user's wishlist.
     */
    private int is_in_wishlist;
    private int vipLevel;
    private String vipMsg;
    /**
     * Drawable shown by a placeholder tile while the real products load; 0 for real products.
     */
    private int loadingImage;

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

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setRegular_price(String regular_price) {
        this.regular_price = regular_price;
    }

    public String getRegular_price() {
        return regular_price;
    }

    public void setOn_sale(int on_sale) {
        this.on_sale = on_sale;
    }

    public int getOn_sale() {
        return on_sale;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setImages(ArrayList<MallProductImage> images) {
        this.images = images;
    }

    public ArrayList<MallProductImage> getImages() {
        return images;
    }

    /**
     * Passing null undoes the never-null default. newInstance only passes the result of
     * MallProductSize.getInstances, which always returns a list.
     */
    public void setSizes(ArrayList<MallProductSize> sizes) {
        this.sizes = sizes;
    }

    public ArrayList<MallProductSize> getSizes() {
        return sizes;
    }

    public void setTags(ArrayList<ProductTag> tags) {
        this.tags = tags;
    }

    public ArrayList<ProductTag> getTags() {
        return tags;
    }

    public void setBreadcrumbs(ArrayList<Breadcrumbs> breadcrumbs) {
        this.breadcrumbs = breadcrumbs;
    }

    public ArrayList<Breadcrumbs> getBreadcrumbs() {
        return breadcrumbs;
    }

    public void setDescriptionShort(String descriptionShort) {
        this.descriptionShort = descriptionShort;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public void setRatingAverage(float ratingAverage) {
        this.ratingAverage = ratingAverage;
    }

    public float getRatingAverage() {
        return ratingAverage;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setStockQuantity(int stockQuantity) {
        this.stockQuantity = stockQuantity;
    }

    public int getStockQuantity() {
        return stockQuantity;
    }

    public void setIs_in_wishlist(int is_in_wishlist) {
        this.is_in_wishlist = is_in_wishlist;
    }

    public int getIs_in_wishlist() {
        return is_in_wishlist;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipMsg(String vipMsg) {
        this.vipMsg = vipMsg;
    }

    public String getVipMsg() {
        return vipMsg;
    }

    public void setLoadingImage(int loadingImage) {
        this.loadingImage = loadingImage;
    }

    public int getLoadingImage() {
        return loadingImage;
    }

    /**
     * Reads the "products" array of a product list or search answer. Never returns null.
     */
    public static ArrayList<MallProduct> getInstances(String json) {
        ArrayList<MallProduct> items = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return items;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // returns the empty list.
            if (!obj.isNull("products")) {
                // Replaces the empty list with the delegated result. If "products" is not an
                // array, getJSONArray throws, and the empty list is returned.
                items = getInstances(obj.getJSONArray("products"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Never returns null. Entries that newInstance rejects are skipped, and a non-object element
     * ends the loop, keeping the products read before it.
     */
    public static ArrayList<MallProduct> getInstances(JSONArray jsonArray) {
        ArrayList<MallProduct> items = new ArrayList<>();
        if (jsonArray == null) {
            return items;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws on a non-object element, and the catch outside the loop
                // ends it at that point.
                MallProduct product = newInstance(jsonArray.getJSONObject(i));
                if (product != null) {
                    items.add(product);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * id and name are required, otherwise null. A missing type counts as "product". Every other
     * key is optional; a value of the wrong type stops parsing and the product read so far is
     * returned.
     */
    public static MallProduct newInstance(JSONObject obj) {
        // Stays null, and is returned as null, only when id or name is missing.
        MallProduct product = null;
        try {
            if (obj.isNull("id") || obj.isNull("name")) {
                return null;
            }
            product = new MallProduct();
            product.setId(obj.getInt("id"));
            product.setName(obj.getString("name"));
            // For example, {"id":5,"name":"Cap"} with no "type" gets "product", so it opens the
            // product page instead of a category list.
            product.setType(obj.isNull("type") ? "product" : obj.getString("type"));

            // The keys are read in this order, so a bad value keeps the fields before it and drops
            // the ones after it. If "on_sale" is "yes", getInt throws: price and regular_price are
            // kept, while image, images, sizes and all later fields stay unset.
            if (!obj.isNull("price")) {
                product.setPrice(obj.getString("price"));
            }
            if (!obj.isNull("regular_price")) {
                product.setRegular_price(obj.getString("regular_price"));
            }
            if (!obj.isNull("on_sale")) {
                product.setOn_sale(obj.getInt("on_sale"));
            }
            if (!obj.isNull("image")) {
                product.setImagePath(obj.getString("image"));
            }
            // The nested parsers skip entries without their required keys, so these lists can be
            // shorter than the JSON arrays.
            if (!obj.isNull("images")) {
                product.setImages(MallProductImage.getInstances(obj.getJSONArray("images")));
            }
            if (!obj.isNull("sizes")) {
                product.setSizes(MallProductSize.getInstances(obj.getJSONArray("sizes")));
            }
            if (!obj.isNull("tags")) {
                product.setTags(ProductTag.getInstances(obj.getJSONArray("tags")));
            }
            if (!obj.isNull("breadcrumbs")) {
                product.setBreadcrumbs(Breadcrumbs.getInstances(obj.getJSONArray("breadcrumbs")));
            }
            if (!obj.isNull("short_description")) {
                product.setDescriptionShort(obj.getString("short_description"));
            }
            if (!obj.isNull("rating_average")) {
                // getDouble also accepts a numeric string, such as "4.5", before the value is
                // narrowed to a float.
                product.setRatingAverage((float) obj.getDouble("rating_average"));
            }
            if (!obj.isNull("rating_count")) {
                product.setRatingCount(obj.getInt("rating_count"));
            }
            if (!obj.isNull("stock_quantity")) {
                product.setStockQuantity(obj.getInt("stock_quantity"));
            }
            if (!obj.isNull("is_in_wishlist")) {
                product.setIs_in_wishlist(obj.getInt("is_in_wishlist"));
            }
            if (!obj.isNull("vip_level")) {
                product.setVipLevel(obj.getInt("vip_level"));
            }
            if (!obj.isNull("vip_msg")) {
                product.setVipMsg(obj.getString("vip_msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return product;
    }
}
