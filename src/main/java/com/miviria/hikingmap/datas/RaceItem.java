package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event of a race, such as a full marathon or a triathlon. The type is the race type code as
 * text (4 and 5 are triathlons, 8 swimming, 11 cycling). Each interval is one leg, given by its
 * distance in km; a triathlon has three.
 */
public class RaceItem {
    private String id;
    private String type;
    private String name;
    private ArrayList<Double> intervals = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * The number of legs.
     */
    public int intervalNo() {
        return intervals.size();
    }

    /**
     * The sum of the leg distances in km.
     */
    public double getTotalDistance() {
        double total = 0;
        for (Double d : intervals) {
            total += d;
        }
        return total;
    }

    /**
     * Never returns null. Entries without "race_item_id" or "type" are skipped; a missing
     * "intervals" array leaves an item with no legs.
     */
    public static ArrayList<RaceItem> getInstances(JSONArray jsonArray) {
        ArrayList<RaceItem> items = new ArrayList<>();
        if (jsonArray == null) {
            return items;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.isNull("race_item_id") || obj.isNull("type")) {
                    continue;
                }
                RaceItem item = new RaceItem();
                item.id = obj.getString("race_item_id");
                item.type = obj.getString("type");
                if (!obj.isNull("name")) {
                    item.name = obj.getString("name");
                }
                if (!obj.isNull("intervals")) {
                    JSONArray legs = obj.getJSONArray("intervals");
                    for (int j = 0; j < legs.length(); j++) {
                        item.intervals.add(legs.getDouble(j));
                    }
                }
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
