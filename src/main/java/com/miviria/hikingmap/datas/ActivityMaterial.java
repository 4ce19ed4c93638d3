/*
 * Parses a JSON string holding an "activities" array into ActivityMaterial records, each a plain
 * set of fields: style, priority, three background paths, start and end dates, message, bottom
 * text and version. getInstances walks the array and passes each element to newInstance. That
 * method builds a record only when the five required keys are present and non-null, then copies
 * whichever optional keys exist. Elements that fail these checks are dropped, so the returned list
 * can be shorter than the array.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMaterial {
    /**
     * Candidate values for style; the parser stores whatever integer the JSON holds without
     * checking it against these two.
     */
    public final static int STYLE_DARK = 1;
    public final static int STYLE_LIGHT = 2;
    private int style;
    private int priority;
    private String backgroundPath;
    private String backgroundPathBottom;
    private String backgroundPrePath;
    /**
     * Copied as raw integers from "date_start" and "date_end"; nothing here compares them or reads
     * them as a date.
     */
    private int dateStart;
    private int dateEnd;
    private String message;
    private String bottomText;
    /**
     * Stays 0 when the entry has no "version" key, just as the optional string fields stay null
     * when their keys are absent.
     */
    private int version;

    public void setBackgroundPathBottom(String s) {
        backgroundPathBottom = s;
    }

    public String getBackgroundPathBottom() {
        return backgroundPathBottom;
    }

    public void setBottomText(String s) {
        bottomText = s;
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBackgroundPath(String s) {
        backgroundPath = s;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPrePath(String s) {
        backgroundPrePath = s;
    }

    public String getBackgroundPrePath() {
        return backgroundPrePath;
    }

    public void setMessage(String s) {
        message = s;
    }

    public String getMessage() {
        return message;
    }

    public void setDateStart(int i) {
        dateStart = i;
    }

    public int getDateStart() {
        return dateStart;
    }

    public void setDateEnd(int i) {
        dateEnd = i;
    }

    public int getDateEnd() {
        return dateEnd;
    }

    public void setVersion(int i) {
        version = i;
    }

    public int getVersion() {
        return version;
    }

    public void setStyle(int i) {
        style = i;
    }

    public int getStyle() {
        return style;
    }

    public void setPriority(int i) {
        priority = i;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns an empty list, never null, for a null or empty string, for an object without
     * "activities", or when the top-level parse fails. A JSONException inside the loop, for
     * example from an array element that is not an object, stops the walk but keeps the records
     * already added: with elements [valid, 42, valid] the result holds one record.
     */
    public static ArrayList<ActivityMaterial> getInstances(String sPacks) {
        ArrayList<ActivityMaterial> list = new ArrayList<>();
        if (!TextUtils.isEmpty(sPacks)) {
            try {
                JSONObject obj = new JSONObject(sPacks);
                if (!obj.isNull("activities")) {
                    JSONArray arr = obj.getJSONArray("activities");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jObj = arr.getJSONObject(i);
                        ActivityMaterial activity = newInstance(jObj);
                        if (activity!=null) {
                            list.add(activity);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    private static ActivityMaterial newInstance(JSONObject jObj) {
        ActivityMaterial act = null;
        try {
            // If any of these five keys is missing or null, the method returns null and
            // getInstances skips the entry.
            if (!jObj.isNull("style") && !jObj.isNull("priority") && !jObj.isNull("path_bg") && !jObj.isNull("date_start") && !jObj.isNull("date_end")) {
                act = new ActivityMaterial();
                act.setStyle(jObj.getInt("style"));
                act.setPriority(jObj.getInt("priority"));
                act.setBackgroundPath(jObj.getString("path_bg"));
                act.setDateStart(jObj.getInt("date_start"));
                act.setDateEnd(jObj.getInt("date_end"));
                if (!jObj.isNull("path_pre_bg")) {
                    act.setBackgroundPrePath(jObj.getString("path_pre_bg"));
                }
                if (!jObj.isNull("message")) {
                    act.setMessage(jObj.getString("message"));
                }
                if (!jObj.isNull("version")) {
                    act.setVersion(jObj.getInt("version"));
                }
                if (!jObj.isNull("bottom_text")) {
                    act.setBottomText(jObj.getString("bottom_text"));
                }
                if (!jObj.isNull("path_bg_bottom")) {
                    act.setBackgroundPathBottom(jObj.getString("path_bg_bottom"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A value of the wrong type, such as a non-numeric "priority", ends up here and
            // discards the partly filled record.
            act = null;
        }

        return act;
    }
}
