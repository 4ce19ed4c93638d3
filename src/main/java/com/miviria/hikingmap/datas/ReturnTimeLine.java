package com.miviria.hikingmap.datas;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The return steps of an order, each step name with its time, in the order the server lists
 * them.
 */
public class ReturnTimeLine {
    private LinkedHashMap<String, String> stages = new LinkedHashMap<>();

    public LinkedHashMap<String, String> getStages() {
        return stages;
    }

    /**
     * json must be non-null. Every key is a step and its value the step's time, kept as text; a
     * JSON null value is skipped.
     */
    public static ReturnTimeLine getInstances(JSONObject json) {
        ReturnTimeLine timeLine = new ReturnTimeLine();
        try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!json.isNull(key)) {
                    timeLine.stages.put(key, json.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timeLine;
    }
}
