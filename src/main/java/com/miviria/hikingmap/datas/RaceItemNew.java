package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a user's race list: either a section header for a race type (header type = that
 * type) or a race the user finished (header type -1), with its record id, type, number within
 * its type, name, date and result.
 */
public class RaceItemNew {
    /**
     * -1 for a race row; otherwise the race type this header introduces.
     */
    private int raceHeaderType = -1;
    /**
     * The id of the record of this race, opened on tap.
     */
    private int raceId;
    /**
     * 1 marathon, 2 half marathon, 8 swimming, 11 cycling, 30 challenge, others other runs.
     */
    private int raceType;
    private int raceNumber;
    private String raceName;
    private String raceDate;
    private String raceResult;

    public int getRaceHeaderType() {
        return raceHeaderType;
    }

    public int getRaceId() {
        return raceId;
    }

    public int getRaceType() {
        return raceType;
    }

    public int getRaceNumber() {
        return raceNumber;
    }

    public String getRaceName() {
        return raceName;
    }

    public String getRaceDate() {
        return raceDate;
    }

    public String getRaceResult() {
        return raceResult;
    }

    /**
     * Reads the "races" array and groups it by race type, types in order of first appearance.
     * Each group starts with a header row, and its races are numbered 1, 2, ... in the order
     * given. Never returns null; entries without record_id or race_type are skipped.
     */
    public static ArrayList<RaceItemNew> getInstances(String json) {
        ArrayList<RaceItemNew> rows = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return rows;
        }
        LinkedHashMap<Integer, ArrayList<RaceItemNew>> groups = new LinkedHashMap<>();
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("races")) {
                JSONArray jsonArray = obj.getJSONArray("races");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    if (o.isNull("record_id") || o.isNull("race_type")) {
                        continue;
                    }
                    RaceItemNew item = new RaceItemNew();
                    item.raceId = o.getInt("record_id");
                    item.raceType = o.getInt("race_type");
                    if (!o.isNull("race_name")) {
                        item.raceName = o.getString("race_name");
                    }
                    if (!o.isNull("race_date")) {
                        item.raceDate = o.getString("race_date");
                    }
                    if (!o.isNull("race_result")) {
                        item.raceResult = o.getString("race_result");
                    }
                    ArrayList<RaceItemNew> group = groups.get(item.raceType);
                    if (group == null) {
                        group = new ArrayList<>();
                        groups.put(item.raceType, group);
                    }
                    item.raceNumber = group.size() + 1;
                    group.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (Integer type : groups.keySet()) {
            RaceItemNew header = new RaceItemNew();
            header.raceHeaderType = type;
            header.raceType = type;
            rows.add(header);
            rows.addAll(groups.get(type));
        }
        return rows;
    }
}
