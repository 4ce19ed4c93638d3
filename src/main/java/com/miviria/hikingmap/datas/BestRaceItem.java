package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's best result in one kind of race (such as the fastest marathon): the race type, the
 * best time in seconds, and the race and record it was set in.
 */
public class BestRaceItem {
    /**
     * 1 marathon, 2 half marathon, other values other distances.
     */
    private int raceType;
    private long bestTime;
    private String raceName;
    private String raceDate;
    private long recordId;

    public int getRaceType() {
        return raceType;
    }

    public long getBestTime() {
        return bestTime;
    }

    public String getRaceName() {
        return raceName;
    }

    public String getRaceDate() {
        return raceDate;
    }

    public long getRecordId() {
        return recordId;
    }

    /**
     * Reads the "best_races" array. Never returns null; entries without race_type or best_time
     * are skipped.
     */
    public static ArrayList<BestRaceItem> getInstances(String json) {
        ArrayList<BestRaceItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return items;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("best_races")) {
                JSONArray jsonArray = obj.getJSONArray("best_races");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    if (o.isNull("race_type") || o.isNull("best_time")) {
                        continue;
                    }
                    BestRaceItem item = new BestRaceItem();
                    item.raceType = o.getInt("race_type");
                    item.bestTime = o.getLong("best_time");
                    if (!o.isNull("race_name")) {
                        item.raceName = o.getString("race_name");
                    }
                    if (!o.isNull("race_date")) {
                        item.raceDate = o.getString("race_date");
                    }
                    if (!o.isNull("record_id")) {
                        item.recordId = o.getLong("record_id");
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
