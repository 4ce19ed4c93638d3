/*
 * Converts the user's training plan between three forms: the server's JSON answer, rows of the
 * trainingplans table, and ContentValues for writing such rows. getInstances flattens the answer
 * into one object per session and copies the parent workout's fields onto each of them.
 * toContentValues writes twenty-two columns and getInstance reads the same twenty-two back, so a
 * column renamed in one must be renamed in the other. The fields are private and have only
 * getters, so only the two factory methods fill them.
 */
package com.miviria.hikingmap.contents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One session of one workout of the user's training plan: a row of the trainingplans table, which
 * repeats the workout's columns on each of its sessions. Field names follow the columns.
 *
 * The server's answer parsed by getInstances:
 * {"workouts": [{"workout_id", "phase", "week", "date" (yyyy-MM-dd), "race_type_id",
 * "description", "mins", "purpose", "sessions": [{"name", "intensity", "description", "url",
 * "duration", "rep", "rest", "part", "img", "youtube_key", "kg", "times", "secs"}]}]}
 */
public class TrainingPlan {
    /**
     * Comes from the uid argument of getInstances, not from the JSON.
     */
    private int userId;
    private int workoutId;
    private int workoutPhase;
    private int workoutWeek;
    /**
     * Kept as the received text and never parsed; a missing "date" leaves an empty string.
     */
    private String workoutDate;
    private int workoutRaceTypeId;
    private String workoutDescription;
    private double workoutMins;
    private String workoutPurpose;
    private String sessionName;
    private String sessionIntensity;
    private String sessionDescription;
    private String sessionUrl;
    private String sessionDuration;
    /**
     * Kept as text even when the server sends a number, because optString converts it, so "rep": 3
     * is stored as "3".
     */
    private String sessionRep;
    private String sessionRest;
    private String sessionPart;
    private String sessionImg;
    private String sessionYoutubeKey;
    private String sessionKg;
    private String sessionTimes;
    private int sessionSecs;

    /**
     * One TrainingPlan a session of every workout in the answer, in the answer's order. A workout
     * without sessions adds nothing; a JSON error ends the list where it happened.
     */
    public static ArrayList<TrainingPlan> getInstances(Context context, int uid, String json) {
        ArrayList<TrainingPlan> plans = new ArrayList<>();
        try {
            // When the text is not a JSON object or has no "workouts" array, this throws before
            // any plan is made, and the method returns an empty list.
            JSONArray workouts = new JSONObject(json).getJSONArray("workouts");
            for (int i = 0; i < workouts.length(); i++) {
                JSONObject w = workouts.getJSONObject(i);
                // optJSONArray gives null both when "sessions" is missing and when it is not an
                // array, so such a workout is skipped instead of stopping the parse.
                JSONArray sessions = w.optJSONArray("sessions");
                if (sessions == null) {
                    continue;
                }
                for (int j = 0; j < sessions.length(); j++) {
                    JSONObject s = sessions.getJSONObject(j);
                    TrainingPlan plan = new TrainingPlan();
                    plan.userId = uid;
                    // workout_id is the only key read with a throwing getter; every other key
                    // falls back to a default. A workout without it throws on its first session,
                    // so the workouts before it are kept and those after it are lost.
                    plan.workoutId = w.getInt("workout_id");
                    plan.workoutPhase = w.optInt("phase");
                    // Missing numbers default to 0 through optInt, and missing texts to an empty
                    // string through optString.
                    plan.workoutWeek = w.optInt("week");
                    plan.workoutDate = w.optString("date");
                    plan.workoutRaceTypeId = w.optInt("race_type_id");
                    plan.workoutDescription = w.optString("description");
                    plan.workoutMins = w.optDouble("mins", 0);
                    plan.workoutPurpose = w.optString("purpose");
                    plan.sessionName = s.optString("name");
                    plan.sessionIntensity = s.optString("intensity");
                    plan.sessionDescription = s.optString("description");
                    plan.sessionUrl = s.optString("url");
                    plan.sessionDuration = s.optString("duration");
                    // These defaults differ from the empty string: a session without "rep" is
                    // stored as "1", and one without "kg" or "times" as "0".
                    plan.sessionRep = s.optString("rep", "1");
                    plan.sessionRest = s.optString("rest");
                    plan.sessionPart = s.optString("part");
                    plan.sessionImg = s.optString("img");
                    plan.sessionYoutubeKey = s.optString("youtube_key");
                    plan.sessionKg = s.optString("kg", "0");
                    plan.sessionTimes = s.optString("times", "0");
                    plan.sessionSecs = s.optInt("secs");
                    plans.add(plan);
                }
            }
        } catch (JSONException e) {
            // The error is only printed, so a caller cannot tell a cut-off list from a complete
            // one.
            e.printStackTrace();
        }
        return plans;
    }

    /**
     * The plan at the cursor's position.
     */
    public static TrainingPlan getInstance(Cursor c) {
        // Reads only the row the cursor is on and never moves it. The caller positions it, for
        // example with moveToNext. getColumnIndexOrThrow throws IllegalArgumentException if the
        // query did not select one of these columns.
        TrainingPlan plan = new TrainingPlan();
        plan.userId = c.getInt(c.getColumnIndexOrThrow("user_id"));
        plan.workoutId = c.getInt(c.getColumnIndexOrThrow("workout_id"));
        plan.workoutPhase = c.getInt(c.getColumnIndexOrThrow("workout_phase"));
        plan.workoutWeek = c.getInt(c.getColumnIndexOrThrow("workout_week"));
        plan.workoutDate = c.getString(c.getColumnIndexOrThrow("workout_date"));
        plan.workoutRaceTypeId = c.getInt(c.getColumnIndexOrThrow("workout_race_type_id"));
        plan.workoutDescription = c.getString(c.getColumnIndexOrThrow("workout_description"));
        // Read as a double so fractional minutes from the JSON, such as 42.5, survive a
        // store-and-load cycle.
        plan.workoutMins = c.getDouble(c.getColumnIndexOrThrow("workout_mins"));
        plan.workoutPurpose = c.getString(c.getColumnIndexOrThrow("workout_purpose"));
        plan.sessionName = c.getString(c.getColumnIndexOrThrow("session_name"));
        plan.sessionIntensity = c.getString(c.getColumnIndexOrThrow("session_intensity"));
        plan.sessionDescription = c.getString(c.getColumnIndexOrThrow("session_description"));
        plan.sessionUrl = c.getString(c.getColumnIndexOrThrow("session_url"));
        plan.sessionDuration = c.getString(c.getColumnIndexOrThrow("session_duration"));
        plan.sessionRep = c.getString(c.getColumnIndexOrThrow("session_rep"));
        plan.sessionRest = c.getString(c.getColumnIndexOrThrow("session_rest"));
        plan.sessionPart = c.getString(c.getColumnIndexOrThrow("session_part"));
        plan.sessionImg = c.getString(c.getColumnIndexOrThrow("session_img"));
        plan.sessionYoutubeKey = c.getString(c.getColumnIndexOrThrow("session_youtube_key"));
        plan.sessionKg = c.getString(c.getColumnIndexOrThrow("session_kg"));
        plan.sessionTimes = c.getString(c.getColumnIndexOrThrow("session_times"));
        plan.sessionSecs = c.getInt(c.getColumnIndexOrThrow("session_secs"));
        return plan;
    }

    public ContentValues toContentValues() {
        // The keys here must match the names read in getInstance. A plan written with these values
        // and read back gives the same fields, apart from the usual SQLite type conversions.
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("workout_id", workoutId);
        values.put("workout_phase", workoutPhase);
        values.put("workout_week", workoutWeek);
        values.put("workout_date", workoutDate);
        values.put("workout_race_type_id", workoutRaceTypeId);
        values.put("workout_description", workoutDescription);
        values.put("workout_mins", workoutMins);
        values.put("workout_purpose", workoutPurpose);
        values.put("session_name", sessionName);
        values.put("session_intensity", sessionIntensity);
        values.put("session_description", sessionDescription);
        values.put("session_url", sessionUrl);
        values.put("session_duration", sessionDuration);
        values.put("session_rep", sessionRep);
        values.put("session_rest", sessionRest);
        values.put("session_part", sessionPart);
        values.put("session_img", sessionImg);
        values.put("session_youtube_key", sessionYoutubeKey);
        values.put("session_kg", sessionKg);
        values.put("session_times", sessionTimes);
        values.put("session_secs", sessionSecs);
        return values;
    }

    public int getUserId() {
        return userId;
    }

    public int getWorkoutId() {
        return workoutId;
    }

    public int getWorkoutPhase() {
        return workoutPhase;
    }

    public int getWorkoutWeek() {
        return workoutWeek;
    }

    public String getWorkoutDate() {
        return workoutDate;
    }

    public int getWorkoutRaceTypeId() {
        return workoutRaceTypeId;
    }

    public String getWorkoutDescription() {
        return workoutDescription;
    }

    public double getWorkoutMins() {
        return workoutMins;
    }

    public String getWorkoutPurpose() {
        return workoutPurpose;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getSessionIntensity() {
        return sessionIntensity;
    }

    public String getSessionDescription() {
        return sessionDescription;
    }

    public String getSessionUrl() {
        return sessionUrl;
    }

    public String getSessionDuration() {
        return sessionDuration;
    }

    public String getSessionRep() {
        return sessionRep;
    }

    public String getSessionRest() {
        return sessionRest;
    }

    public String getSessionPart() {
        return sessionPart;
    }

    public String getSessionImg() {
        return sessionImg;
    }

    public String getSessionYoutubeKey() {
        return sessionYoutubeKey;
    }

    public String getSessionKg() {
        return sessionKg;
    }

    public String getSessionTimes() {
        return sessionTimes;
    }

    public int getSessionSecs() {
        return sessionSecs;
    }
}
