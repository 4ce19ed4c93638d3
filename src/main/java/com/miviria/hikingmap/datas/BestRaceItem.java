package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of a user's best results (fastest 5 km and 10 km, half marathon and marathon bests, longest
 * distance, longest time): its type, the value as the server formats it, and an optional icon url.
 */
public class BestRaceItem {
    /** fastest_5k, fastest_10k, pb_half_marathon, pb_marathon, max_distance or longest_time. */
    private String type;
    private String value;
    private String icon;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Reads the "best_races" array. Never returns null; entries without type or value are skipped.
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
                    if (o.isNull("type") || o.isNull("value")) {
                        continue;
                    }
                    BestRaceItem item = new BestRaceItem();
                    item.type = o.getString("type");
                    item.value = o.getString("value");
                    if (!o.isNull("icon")) {
                        item.icon = o.getString("icon");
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
