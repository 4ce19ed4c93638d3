/*
 * Parses a JSON string holding a groups array into MallGroup sections, each pairing a title and
 * type with a view type, optional "more" link fields and a product list. getInstances decodes the
 * string and passes each element to the private newInstance. newInstance also builds a
 * MallCategory from the same id, title and type and stores it on the group. The scroll_way value
 * chooses between the grid and horizontal view types. The banner and company constants and the
 * sliders list are never set by these parsers.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallGroup {


    /**
     * These are the view type codes. newInstance only ever assigns GRID or HORIZON, so BANNER and
     * COMPANY come only from direct setViewType calls.
     */
    public static final int VIEW_TYPE_GRID = 0;
    public static final int VIEW_TYPE_HORIZON = 1;
    public static final int VIEW_TYPE_BANNER = 2;
    public static final int VIEW_TYPE_COMPANY = 3;
    private int id;
    private String title;
    private String type;
    private int viewType;
    private String orientation;
    private String titleMore;
    private String urlMore;
    private String displayMore;
    private MallCategory category;
    private ArrayList<MallProduct> products;
    private ArrayList<MallSlider> sliders;

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setCategory(MallCategory category) {
        this.category = category;
    }

    public MallCategory getCategory() {
        return category;
    }

    public void setProducts(ArrayList<MallProduct> products) {
        this.products = products;
    }

    public ArrayList<MallProduct> getProducts() {
        return products;
    }

    public void setSliders(ArrayList<MallSlider> sliders) {
        this.sliders = sliders;
    }

    public ArrayList<MallSlider> getSliders() {
        return sliders;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleMore(String titleMore) {
        this.titleMore = titleMore;
    }

    public String getTitleMore() {
        return titleMore;
    }

    public void setUrlMore(String urlMore) {
        this.urlMore = urlMore;
    }

    public String getUrlMore() {
        return urlMore;
    }

    public void setDisplayMore(String displayMore) {
        this.displayMore = displayMore;
    }

    public String getDisplayMore() {
        return displayMore;
    }

    /**
     * Empty or null input returns an empty list before any parsing. Malformed JSON, or a groups
     * value that is not an array, is caught and also yields an empty list. A non-object element
     * stops the loop and keeps the groups parsed before it.
     */
    public static ArrayList<MallGroup> getInstances(String groups){
        ArrayList<MallGroup> items = new ArrayList<>();
        if(TextUtils.isEmpty(groups)){
            return items;
        }
        try {
            JSONObject obj = new JSONObject(groups);
            if(!obj.isNull("groups")){
                JSONArray jsonArray = obj.getJSONArray("groups");
                for(int i = 0; i < jsonArray.length(); i++){
                    MallGroup group = newInstance(jsonArray.getJSONObject(i));
                    if(group != null){
                        items.add(group);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    private static MallGroup newInstance(JSONObject obj){
        MallGroup item = null;
        try {
            // A group needs id, title, type and scroll_way, and missing any of them drops the
            // group.
            if(obj.isNull("id") || obj.isNull("title") || obj.isNull("type") || obj.isNull("scroll_way")){
                return null;
            }
            item = new MallGroup();
            item.setId(obj.getInt("id"));
            item.setTitle(obj.getString("title"));
            item.setType(obj.getString("type"));
            // The category copies the group's id, title and type instead of reading any keys of
            // its own.
            MallCategory category = new MallCategory();
            category.setId(obj.getInt("id"));
            category.setName(obj.getString("title"));
            category.setType(obj.getString("type"));
            item.setCategory(category);

            String orientation = obj.getString("scroll_way");
            // Only the exact, case-sensitive string "H" selects the horizontal layout. "V", "h"
            // and any other value fall back to the grid.
            switch (orientation) {
                case "H":
                    item.setViewType(VIEW_TYPE_HORIZON);
                    break;
                default:
                    item.setViewType(VIEW_TYPE_GRID);
                    break;
            }
            // The raw scroll_way text is kept alongside the view type derived from it.
            item.setOrientation(orientation);
            if(! obj.isNull("more")){
                item.setDisplayMore(obj.getString("more"));
            }
            if(! obj.isNull("more_title")){
                item.setTitleMore(obj.getString("more_title"));
            }
            if(! obj.isNull("more_url")){
                item.setUrlMore(obj.getString("more_url"));
            }
            // When items is absent, products stays null rather than empty, so readers must handle
            // a null list.
            if(! obj.isNull("items")){
                ArrayList<MallProduct> products = MallProduct.getInstances(obj.getJSONArray("items"));
                item.setProducts(products);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
}
