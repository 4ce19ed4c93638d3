package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A banner of the store home: the image and the app command ("mwapp:...") sent when it is tapped.
 */
public class MallSlider {
    private String image;
    private String link;

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    /**
     * Reads the "sliders" array. Never returns null; entries without an image are skipped and
     * "link" is optional.
     */
    public static ArrayList<MallSlider> getInstances(String json) {
        ArrayList<MallSlider> items = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return items;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("sliders")) {
                JSONArray jsonArray = obj.getJSONArray("sliders");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    if (o.isNull("image")) {
                        continue;
                    }
                    MallSlider item = new MallSlider();
                    item.setImage(o.getString("image"));
                    if (!o.isNull("link")) {
                        item.setLink(o.getString("link"));
                    }
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
