package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile as the home screen shows it. getInstance reads the user info answer; the
 * statistics, summary, consecutive days, counts, best races and the monthly goal come from
 * separate answers and are layered on with the set methods.
 */
public class UserProfile {

    /**
     * The goal of one month: the target distance per sport in km and the distance done so far.
     */
    public static class Goal {
        public int year;
        public int month;
        public int run_goal;
        public int bike_goal;
        public int swimming_goal;
        public double run_dist;
        public double bike_dist;
        public double swimming_dist;

        public Goal() {
        }

        /**
         * Fills the goal from a goal answer. Keys that are missing keep their values; malformed
         * text changes nothing.
         */
        public void set(String json) {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            try {
                JSONObject o = new JSONObject(json);
                year = o.optInt("year", year);
                month = o.optInt("month", month);
                run_goal = o.optInt("goal_run_dist", run_goal);
                bike_goal = o.optInt("goal_bike_dist", bike_goal);
                swimming_goal = o.optInt("goal_swim_dist", swimming_goal);
                run_dist = o.optDouble("run_dist", run_dist);
                bike_dist = o.optDouble("bike_dist", bike_dist);
                swimming_dist = o.optDouble("swim_dist", swimming_dist);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String uid;
    public String name;
    public String img_url;
    public String img_path;
    public int b_year;
    public int b_month;
    public int b_day;
    /**
     * Height in cm and weight in kg.
     */
    public double height;
    public double weight;
    public int maxHeartRate;
    /**
     * The gender id; 1 is male.
     */
    public int gender;
    public int country_id;
    public int city_id;
    /**
     * Distance unit: 1 km, 2 miles.
     */
    public int unit = 1;
    public int language_id;

    public int race_records_no;
    public long total_time;
    public double dist_run;
    public double dist_bike;
    public int consecutive_sport_days;
    public int numberOfRaces;
    public int numberOfShoes;
    public int numberOfFriends;
    public int numberOfBikes;
    /**
     * Unread notifications.
     */
    public int nt_num;
    public Goal goal = new Goal();
    public ArrayList<BestRaceItem> bestRacesList = new ArrayList<>();

    public UserProfile() {
    }

    /**
     * Reads a user info answer. Returns null for empty or malformed text, and, when needUid is
     * set, for an answer without a uid. Missing keys keep their defaults.
     */
    public static UserProfile getInstance(String json, boolean needUid) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        UserProfile p = null;
        try {
            JSONObject o = new JSONObject(json);
            if (needUid && o.isNull("uid")) {
                return null;
            }
            p = new UserProfile();
            if (!o.isNull("uid")) {
                p.uid = o.getString("uid");
            }
            if (!o.isNull("name")) {
                p.name = o.getString("name");
            }
            if (!o.isNull("img_url")) {
                p.img_url = o.getString("img_url");
            }
            if (!o.isNull("img_path")) {
                p.img_path = o.getString("img_path");
            }
            p.b_year = o.optInt("birth_year", p.b_year);
            p.b_month = o.optInt("birth_month", p.b_month);
            p.b_day = o.optInt("birth_day", p.b_day);
            p.height = o.optDouble("height", p.height);
            p.weight = o.optDouble("weight", p.weight);
            p.maxHeartRate = o.optInt("max_heart_rate", p.maxHeartRate);
            p.gender = o.optInt("gender_id", p.gender);
            p.country_id = o.optInt("country_id", p.country_id);
            p.city_id = o.optInt("city_id", p.city_id);
            p.unit = o.optInt("unit", p.unit);
            p.language_id = o.optInt("language_id", p.language_id);
        } catch (JSONException e) {
            e.printStackTrace();
            p = null;
        }
        return p;
    }

    /**
     * From the statistics answer: the number of records and the total sport time.
     */
    public void setUserStat(String json) {
        JSONObject o = parse(json);
        if (o != null) {
            race_records_no = o.optInt("race_records_no", race_records_no);
            total_time = o.optLong("total_time", total_time);
        }
    }

    /**
     * From the summary answer: the total run and bike distances in km, the number of races and
     * the total sport time.
     */
    public void setUserSummary(String json) {
        JSONObject o = parse(json);
        if (o != null) {
            dist_run = o.optDouble("dist_run", dist_run);
            dist_bike = o.optDouble("dist_bike", dist_bike);
            race_records_no = o.optInt("race_records_no", race_records_no);
            total_time = o.optLong("total_time", total_time);
        }
    }

    public void setUserConsecutiveSport(String json) {
        JSONObject o = parse(json);
        if (o != null) {
            consecutive_sport_days = o.optInt("consecutive_sport_days", consecutive_sport_days);
        }
    }

    /**
     * From the counts answer: races, shoes, friends and bikes.
     */
    public void setNewHomeUserInfo(String json) {
        JSONObject o = parse(json);
        if (o != null) {
            numberOfRaces = o.optInt("race_count", numberOfRaces);
            numberOfShoes = o.optInt("shoes_count", numberOfShoes);
            numberOfFriends = o.optInt("friend_count", numberOfFriends);
            numberOfBikes = o.optInt("bike_count", numberOfBikes);
        }
    }

    public void setUserBestRaces(String json) {
        bestRacesList = BestRaceItem.getInstances(json);
    }

    /**
     * Null for empty or malformed text.
     */
    private static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
