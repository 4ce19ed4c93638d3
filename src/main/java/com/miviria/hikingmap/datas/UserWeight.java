/*
 * Builds weight entries from a server answer: getInstances parses the text once, walks the array
 * and fills each new entry through the setters, returning a fresh list on each call.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One weight entry: weight in kg, BMI and the day it was taken, in epoch seconds.
 */
public class UserWeight {
    private float weight;
    private float bmi;
    private long timeStamp;

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public float getBmi() {
        return bmi;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Reads the "weights" array in the server's order, oldest first. Never returns null; entries
     * without weight or time are skipped.
     */
    public static ArrayList<UserWeight> getInstances(String json) {
        ArrayList<UserWeight> weights = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return weights;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // A missing or null "weights" key leaves the list empty rather than failing.
            if (!obj.isNull("weights")) {
                JSONArray jsonArray = obj.getJSONArray("weights");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    if (o.isNull("weight") || o.isNull("time")) {
                        continue;
                    }
                    UserWeight weight = new UserWeight();
                    // Both values are read as double and narrowed to float, so a weight given as
                    // an integer works too.
                    weight.setWeight((float) o.getDouble("weight"));
                    weight.setTimeStamp(o.getLong("time"));
                    // Without a "bmi" key the entry keeps a bmi of 0.
                    if (!o.isNull("bmi")) {
                        weight.setBmi((float) o.getDouble("bmi"));
                    }
                    weights.add(weight);
                }
            }
        } catch (JSONException e) {
            // Malformed text, a non-object element or a value of the wrong type ends the parsing
            // here, and the entries added before it are still returned.
            e.printStackTrace();
        }
        return weights;
    }
}
