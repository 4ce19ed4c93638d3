/*
 * Reads total_stages and current_stage from a JSON object into public int fields, leaving either
 * at 0 when the key is absent or null; a JSONException is printed and the fields read so far are
 * kept.
 */
package com.miviria.hikingmap.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderProgress {

    public int total_stages;
    public int current_stage;

    public static OrderProgress getInstances(JSONObject json) {
        OrderProgress orderProgress = new OrderProgress();
        try {
            if (!json.isNull("total_stages")) {
                orderProgress.total_stages = json.getInt("total_stages");
            }
            if (!json.isNull("current_stage")) {
                orderProgress.current_stage = json.getInt("current_stage");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderProgress;
    }

}
