package com.miviria.hikingmap.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A race event with its events (race items), sign-up period, ratings and the user's own plan.
 * Dates are kept as the server's text: the race date as "yyyy-MM-dd", the sign-up start and end
 * as "yyyy-MM-dd HH:mm:ss". It travels between screens as a Parcelable: the JSON it was read from
 * is passed and read again, together with the current plan.
 */
public class Race implements Parcelable {
    private String id;
    private String name;
    private String date;
    private String place;
    private String race_host;
    private String signupDate;
    private String signupEnd;
    /**
     * The organizer's text about the race, shown on its more-info page; null when there is none.
     */
    private String description;
    /**
     * 1 new, 2 updated, anything else unchanged.
     */
    private int currentStatus;
    private float average_score;
    private long rating_count;
    private PastScore pastScore;
    private long oneKeySignUpId;
    private long supportAnalysis;
    private boolean onlineMarathonOpen;
    private ArrayList<RaceItem> raceItems = new ArrayList<>();
    private PlanedRaceItem planedRaceItem;
    private String json;

    /**
     * The rating of an earlier year, shown while this year's race has too few ratings.
     */
    public static class PastScore {
        private String year;
        private float score;
        private long count;

        public String getYear() {
            return year;
        }

        public float getScore() {
            return score;
        }

        public long getCount() {
            return count;
        }

        static PastScore newInstance(JSONObject obj) throws JSONException {
            PastScore p = new PastScore();
            if (!obj.isNull("year")) {
                p.year = obj.getString("year");
            }
            if (!obj.isNull("score")) {
                p.score = (float) obj.getDouble("score");
            }
            if (!obj.isNull("count")) {
                p.count = obj.getLong("count");
            }
            return p;
        }
    }

    /** Above 0 when the race's results support analysis, so a new record asks for the bib number. */
    public long getSupportAnalysis() {
        return supportAnalysis;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getPlace() {
        return place;
    }

    public String getRace_host() {
        return race_host;
    }

    public String getSignupDate() {
        return signupDate;
    }

    public String getSignupEnd() {
        return signupEnd;
    }

    public String getDescription() {
        return description;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public float getAverage_score() {
        return average_score;
    }

    public long getRating_count() {
        return rating_count;
    }

    public PastScore getPastScore() {
        return pastScore;
    }

    public long getOneKeySignUpId() {
        return oneKeySignUpId;
    }

    public boolean isOnlineMarathonOpen() {
        return onlineMarathonOpen;
    }

    public ArrayList<RaceItem> getRaceItems() {
        return raceItems;
    }

    public PlanedRaceItem getPlanedRaceItem() {
        return planedRaceItem;
    }

    /**
     * null removes the plan.
     */
    public void setPlaned(PlanedRaceItem planedRaceItem) {
        this.planedRaceItem = planedRaceItem;
    }

    /**
     * Names the race item with this id: its own name, or else its total distance such as
     * "21.1km". An unknown id gives "".
     */
    public String getRaceItemString(String raceItemId) {
        if (raceItemId != null) {
            for (RaceItem item : raceItems) {
                if (raceItemId.equals(item.getId())) {
                    if (!TextUtils.isEmpty(item.getName())) {
                        return item.getName();
                    }
                    return String.format("%.1fkm", item.getTotalDistance());
                }
            }
        }
        return "";
    }

    /**
     * Reads the "races" array of a race list. Never returns null; entries without race_id or
     * race_name are skipped.
     */
    public static ArrayList<Race> getInstances(String jsonString) {
        ArrayList<Race> races = new ArrayList<>();
        if (TextUtils.isEmpty(jsonString)) {
            return races;
        }
        try {
            JSONObject obj = new JSONObject(jsonString);
            if (!obj.isNull("races")) {
                JSONArray jsonArray = obj.getJSONArray("races");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Race race = newInstance(jsonArray.getJSONObject(i));
                    if (race != null) {
                        races.add(race);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return races;
    }

    /**
     * Reads the single race under "race" of a race-by-id answer. Null when there is none.
     */
    public static Race getInstancesNew(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(jsonString);
            if (!obj.isNull("race")) {
                return newInstance(obj.getJSONObject("race"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * race_id and race_name are required, otherwise null. A value of the wrong type stops
     * parsing and the race read so far is returned.
     */
    public static Race newInstance(JSONObject obj) {
        Race race = null;
        try {
            if (obj.isNull("race_id") || obj.isNull("race_name")) {
                return null;
            }
            race = new Race();
            race.json = obj.toString();
            race.id = obj.getString("race_id");
            race.name = obj.getString("race_name");
            if (!obj.isNull("race_date")) {
                race.date = obj.getString("race_date");
            }
            if (!obj.isNull("place")) {
                race.place = obj.getString("place");
            }
            if (!obj.isNull("race_host")) {
                race.race_host = obj.getString("race_host");
            }
            if (!obj.isNull("signup_date")) {
                race.signupDate = obj.getString("signup_date");
            }
            if (!obj.isNull("signup_end")) {
                race.signupEnd = obj.getString("signup_end");
            }
            if (!obj.isNull("description")) {
                race.description = obj.getString("description");
            }
            if (!obj.isNull("current_status")) {
                race.currentStatus = obj.getInt("current_status");
            }
            if (!obj.isNull("average_score")) {
                race.average_score = (float) obj.getDouble("average_score");
            }
            if (!obj.isNull("rating_count")) {
                race.rating_count = obj.getLong("rating_count");
            }
            if (!obj.isNull("past_score")) {
                race.pastScore = PastScore.newInstance(obj.getJSONObject("past_score"));
            }
            if (!obj.isNull("one_key_signup_id")) {
                race.oneKeySignUpId = obj.getLong("one_key_signup_id");
            }
            if (!obj.isNull("online_marathon_open")) {
                race.onlineMarathonOpen = obj.getInt("online_marathon_open") != 0;
            }
            if (!obj.isNull("support_analysis")) {
                race.supportAnalysis = obj.getLong("support_analysis");
            }
            if (!obj.isNull("race_items")) {
                race.raceItems = RaceItem.getInstances(obj.getJSONArray("race_items"));
            }
            if (!obj.isNull("plan")) {
                race.planedRaceItem = PlanedRaceItem.newInstance(obj.getJSONObject("plan"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return race;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the source JSON and the current plan (item id and comment only).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
        dest.writeString(planedRaceItem != null ? planedRaceItem.genJsonString() : null);
    }

    public static final Parcelable.Creator<Race> CREATOR = new Parcelable.Creator<Race>() {
        @Override
        public Race createFromParcel(Parcel in) {
            String json = in.readString();
            String plan = in.readString();
            Race race = null;
            try {
                race = newInstance(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (race != null) {
                race.planedRaceItem = plan != null ? PlanedRaceItem.newInstance(plan) : null;
            }
            return race;
        }

        @Override
        public Race[] newArray(int size) {
            return new Race[size];
        }
    };
}
