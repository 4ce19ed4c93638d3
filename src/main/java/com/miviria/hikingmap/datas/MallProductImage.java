package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One gallery image of a product.
 */
public class MallProductImage {
    private String src;

    public void setSrc(String src) {
        this.src = src;
    }

    public String getSrc() {
        return src;
    }

    /**
     * The image addresses in list order. A null list gives an empty list.
     */
    public static ArrayList<String> getPathArr(ArrayList<MallProductImage> images) {
        ArrayList<String> paths = new ArrayList<>();
        if (images != null) {
            for (MallProductImage image : images) {
                paths.add(image.getSrc());
            }
        }
        return paths;
    }

    /**
     * Entries without "src" are skipped. A non-object element ends the loop, keeping the images
     * read before it.
     */
    public static ArrayList<MallProductImage> getInstances(JSONArray jsonArray) {
        ArrayList<MallProductImage> images = new ArrayList<>();
        if (jsonArray == null) {
            return images;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (!obj.isNull("src")) {
                    MallProductImage image = new MallProductImage();
                    image.setSrc(obj.getString("src"));
                    images.add(image);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return images;
    }
}
