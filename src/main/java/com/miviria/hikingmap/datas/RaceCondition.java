package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The race filter: the areas and race groups the server offers, and the user's choice among them
 * (area, groups, which kinds of races, and whether only races open for sign-up are shown). The
 * choice is kept in the preferences as JSON through Gson.
 */
public class RaceCondition {

    /**
     * One choice offered by the server.
     */
    public static class Option {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    private ArrayList<Option> areas = new ArrayList<>();
    private ArrayList<Option> raceGroups = new ArrayList<>();

    /**
     * Chosen area id; null means every area.
     */
    private String areaId;
    private ArrayList<String> groupIds = new ArrayList<>();
    private boolean itemRun = true;
    private boolean itemBike = true;
    private boolean itemTriathlon = true;
    /**
     * false shows every race, true only the ones open for sign-up.
     */
    private boolean showSignUp = false;

    public ArrayList<Option> getAreas() {
        return areas;
    }

    public ArrayList<Option> getRaceGroups() {
        return raceGroups;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setGroupIds(ArrayList<String> groupIds) {
        this.groupIds = groupIds;
    }

    public ArrayList<String> getGroupIds() {
        return groupIds;
    }

    public void setItemRun(boolean itemRun) {
        this.itemRun = itemRun;
    }

    public boolean isItemRun() {
        return itemRun;
    }

    public void setItemBike(boolean itemBike) {
        this.itemBike = itemBike;
    }

    public boolean isItemBike() {
        return itemBike;
    }

    public void setItemTriathlon(boolean itemTriathlon) {
        this.itemTriathlon = itemTriathlon;
    }

    public boolean isItemTriathlon() {
        return itemTriathlon;
    }

    public void setShowSignUp(boolean showSignUp) {
        this.showSignUp = showSignUp;
    }

    public boolean isShowSignUp() {
        return showSignUp;
    }

    /**
     * Reads the offered "areas" and "groups"; the choice starts at everything. Returns null for
     * empty or malformed input. Options without id or name are skipped.
     */
    public static RaceCondition getInstances(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        RaceCondition condition = null;
        try {
            JSONObject obj = new JSONObject(json);
            condition = new RaceCondition();
            if (!obj.isNull("areas")) {
                condition.areas = getOptions(obj.getJSONArray("areas"));
            }
            if (!obj.isNull("groups")) {
                condition.raceGroups = getOptions(obj.getJSONArray("groups"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return condition;
    }

    private static ArrayList<Option> getOptions(JSONArray jsonArray) throws JSONException {
        ArrayList<Option> options = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject o = jsonArray.getJSONObject(i);
            if (o.isNull("id") || o.isNull("name")) {
                continue;
            }
            Option option = new Option();
            option.id = o.getString("id");
            option.name = o.getString("name");
            options.add(option);
        }
        return options;
    }
}
