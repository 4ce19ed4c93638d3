package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's longest run of consecutive sport days: how many days, and its first and last day in
 * epoch seconds.
 */
public class ConsecutiveSport {
    private int duration_days;
    private long consecutive_start;
    private long consecutive_end;

    public int getDuration_days() {
        return duration_days;
    }

    public long getConsecutive_start() {
        return consecutive_start;
    }

    public long getConsecutive_end() {
        return consecutive_end;
    }

    /**
     * Returns null for empty or malformed input. Missing keys stay 0.
     */
    public static ConsecutiveSport getInstances(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ConsecutiveSport sport = null;
        try {
            JSONObject obj = new JSONObject(json);
            sport = new ConsecutiveSport();
            if (!obj.isNull("duration_days")) {
                sport.duration_days = obj.getInt("duration_days");
            }
            if (!obj.isNull("consecutive_start")) {
                sport.consecutive_start = obj.getLong("consecutive_start");
            }
            if (!obj.isNull("consecutive_end")) {
                sport.consecutive_end = obj.getLong("consecutive_end");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sport;
    }
}
