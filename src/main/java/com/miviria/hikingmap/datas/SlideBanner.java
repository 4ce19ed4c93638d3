package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A banner of the wall's sliding strip: the image and the app command ("mwapp:...") sent when it is
 * tapped. Kept in the preferences as JSON through Gson.
 */
public class SlideBanner {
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
     * Reads the "banners" array. Never returns null; entries without an image are skipped and
     * "link" is optional.
     */
    public static ArrayList<SlideBanner> getInstances(String json) {
        ArrayList<SlideBanner> items = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return items;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("banners")) {
                JSONArray jsonArray = obj.getJSONArray("banners");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    if (o.isNull("image")) {
                        continue;
                    }
                    SlideBanner item = new SlideBanner();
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
