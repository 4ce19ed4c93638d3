/*
 * Reads product ratings from a JSON answer. getInstances takes the "ratings" array and passes each
 * element to newInstance, which requires "rating" and fills the other fields only when they are
 * present. A JSONException in getInstances ends the loop and keeps the ratings read before it, so
 * malformed top-level JSON gives an empty list. A JSONException inside newInstance stops filling
 * that one rating.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One buyer's rating of a product: who, when, the stars and the comment.
 */
public class MallProductRating {
    private String name;
    private String userIcon;
    /**
     * Kept as the text the server sends and not parsed into a date, so its format is whatever the
     * server uses.
     */
    private String date;
    private String comment;
    /**
     * Narrowed from the JSON double, so "rating": 4 is stored as 4.0f.
     */
    private float ratingValue;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setRatingValue(float ratingValue) {
        this.ratingValue = ratingValue;
    }

    public float getRatingValue() {
        return ratingValue;
    }

    /**
     * Reads the "ratings" array. Never returns null; entries without "rating" are skipped.
     */
    public static ArrayList<MallProductRating> getInstances(String json) {
        ArrayList<MallProductRating> items = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return items;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("ratings")) {
                JSONArray jsonArray = obj.getJSONArray("ratings");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element makes getJSONObject throw, and the outer catch ends the
                    // loop with the ratings read so far.
                    MallProductRating rating = newInstance(jsonArray.getJSONObject(i));
                    if (rating != null) {
                        items.add(rating);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    private static MallProductRating newInstance(JSONObject obj) {
        MallProductRating rating = null;
        try {
            if (obj.isNull("rating")) {
                return null;
            }
            rating = new MallProductRating();
            // Read before the optional keys. If it is not numeric, the caught exception returns a
            // rating with value 0 and no name, icon, date or comment.
            rating.setRatingValue((float) obj.getDouble("rating"));
            if (!obj.isNull("name")) {
                rating.setName(obj.getString("name"));
            }
            if (!obj.isNull("user_icon")) {
                rating.setUserIcon(obj.getString("user_icon"));
            }
            if (!obj.isNull("date")) {
                rating.setDate(obj.getString("date"));
            }
            if (!obj.isNull("comment")) {
                rating.setComment(obj.getString("comment"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rating;
    }
}
