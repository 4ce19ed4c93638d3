package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A race as shown in the race home lists: id, name, logo, date, place, score and its one-key
 * sign-up id (above 0 when the app can sign up for it).
 */
public class RaceModel {
    private String raceId;
    private String raceName;
    private String raceLogo;
    private String raceDate;
    private String racePlace;
    private float raceScore;
    private int oneKeySignUpId;

    public String getRaceId() {
        return raceId;
    }

    public String getRaceName() {
        return raceName;
    }

    public String getRaceLogo() {
        return raceLogo;
    }

    public String getRaceDate() {
        return raceDate;
    }

    public String getRacePlace() {
        return racePlace;
    }

    public float getRaceScore() {
        return raceScore;
    }

    public int getOneKeySignUpId() {
        return oneKeySignUpId;
    }

    /**
     * Reads the "races" array of a section. Never returns null; entries without race_id are
     * skipped.
     */
    public static ArrayList<RaceModel> getInstances(JSONObject jsonObject) {
        ArrayList<RaceModel> models = new ArrayList<>();
        try {
            if (!jsonObject.isNull("races")) {
                JSONArray jsonArray = jsonObject.getJSONArray("races");
                for (int i = 0; i < jsonArray.length(); i++) {
                    RaceModel model = newInstance(jsonArray.getJSONObject(i));
                    if (model != null) {
                        models.add(model);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * A list holding just this one race, or an empty list when it has no race_id.
     */
    public static ArrayList<RaceModel> createInstances(JSONObject jsonObject) {
        ArrayList<RaceModel> models = new ArrayList<>();
        RaceModel model = newInstance(jsonObject);
        if (model != null) {
            models.add(model);
        }
        return models;
    }

    private static RaceModel newInstance(JSONObject obj) {
        RaceModel model = null;
        try {
            if (obj.isNull("race_id")) {
                return null;
            }
            model = new RaceModel();
            model.raceId = obj.getString("race_id");
            if (!obj.isNull("race_name")) {
                model.raceName = obj.getString("race_name");
            }
            if (!obj.isNull("race_logo")) {
                model.raceLogo = obj.getString("race_logo");
            }
            if (!obj.isNull("race_date")) {
                model.raceDate = obj.getString("race_date");
            }
            if (!obj.isNull("place")) {
                model.racePlace = obj.getString("place");
            }
            if (!obj.isNull("average_score")) {
                model.raceScore = (float) obj.getDouble("average_score");
            }
            if (!obj.isNull("one_key_signup_id")) {
                model.oneKeySignUpId = obj.getInt("one_key_signup_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }
}
