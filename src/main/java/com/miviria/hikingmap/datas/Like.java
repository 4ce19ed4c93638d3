/*
 * Builds Like entries from server JSON. getInstances walks the likes array and passes each element
 * to newInstance, which fills the id, name and image URL through inherited setters.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import com.miviria.hikingmap.connects.mwapiv1.data.MdbFriend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Like extends MdbFriend {

    public Like() {

    }

    /**
     * Returns null for invalid JSON, or when uid or name is missing.
     */
    public static Like newInstance(String jsonString) {
        Like data = null;
        try {
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(jsonString);
            data = Like.newInstance(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Both uid and name must be non-null, or the result is null. The image URL comes from icon
     * when present, otherwise from img_url, otherwise it stays unset.
     */
    public static Like newInstance(JSONObject jsonObject) {
        Like data = null;
        try {
            if (!jsonObject.isNull("uid") && !jsonObject.isNull("name")) {
                data = new Like();
                data.setId(jsonObject.getString("uid"));
                data.setName(jsonObject.getString("name"));
                if (!jsonObject.isNull("icon")) {
                    data.setImgUrl(jsonObject.getString("icon"));
                } else {
                    if (!jsonObject.isNull("img_url")) {
                        data.setImgUrl(jsonObject.getString("img_url"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Never returns null; empty text, invalid JSON or no likes key give an empty list. An element
     * that is not an object stops the loop, but the likes parsed before it are kept.
     */
    public static ArrayList<Like> getInstances(String jsonString) {
        ArrayList<Like> datas = new ArrayList<Like>();
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
                if (!jsonObject.isNull("likes")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("likes");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Like data = Like.newInstance(jsonArray.getJSONObject(i));
                        if (data != null) {
                            datas.add(data);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return datas;
    }
}
