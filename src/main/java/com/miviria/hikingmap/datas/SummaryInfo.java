/*
 * Turns one JSON text from the server into a flat summary object whose private fields only
 * getInstances sets, each in a single pass, after which callers read them through the getters.
 * Totals and bests sit side by side, so one answer fills the whole summary screen.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's sport summary: totals (count, hours, distance per sport in km, likes, comments) and
 * bests (longest distance in km and time in seconds per sport, and the average speed in km/h of
 * the fastest 5 km, 10 km, half and full marathon).
 */
public class SummaryInfo {
    private int sportCount;
    private long sportTime;
    private double distanceRun;
    private double distanceBike;
    private double distanceSwim;
    private int totalLike;
    private int totalComment;
    private double longestRunDistance;
    private long longestRunTime;
    private double longestRideDistance;
    private long longestRideTime;
    private double longestSwimDistance;
    private long longestSwimTime;
    /**
     * Already a speed, not a time: a 5 km run in 25 minutes arrives as 12.0 km/h.
     */
    private double speedFastest5k;
    private double speedFastest10k;
    private double speedFastest21k;
    private double speedFastest42k;

    public int getSportCount() {
        return sportCount;
    }

    public long getSportTime() {
        return sportTime;
    }

    public double getDistanceRun() {
        return distanceRun;
    }

    public double getDistanceBike() {
        return distanceBike;
    }

    public double getDistanceSwim() {
        return distanceSwim;
    }

    public int getTotalLike() {
        return totalLike;
    }

    public int getTotalComment() {
        return totalComment;
    }

    public double getLongestRunDistance() {
        return longestRunDistance;
    }

    public long getLongestRunTime() {
        return longestRunTime;
    }

    public double getLongestRideDistance() {
        return longestRideDistance;
    }

    public long getLongestRideTime() {
        return longestRideTime;
    }

    public double getLongestSwimDistance() {
        return longestSwimDistance;
    }

    public long getLongestSwimTime() {
        return longestSwimTime;
    }

    public double getSpeedFastest5k() {
        return speedFastest5k;
    }

    public double getSpeedFastest10k() {
        return speedFastest10k;
    }

    public double getSpeedFastest21k() {
        return speedFastest21k;
    }

    public double getSpeedFastest42k() {
        return speedFastest42k;
    }

    /**
     * Returns null for empty or malformed input. Missing keys stay 0, so the summary leaves their
     * rows out.
     */
    public static SummaryInfo getInstances(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Stays null until the text parses, which is what makes malformed input return null.
        SummaryInfo info = null;
        try {
            // The only step here that can throw: the opt reads below fall back to their default on
            // a missing key or a value of the wrong type.
            JSONObject o = new JSONObject(json);
            // Created only after the parse succeeds, so a caller never gets a half-built object
            // from bad text.
            info = new SummaryInfo();
            info.sportCount = o.optInt("sport_count");
            info.sportTime = o.optLong("sport_time");
            // The fallback 0 is passed on purpose, since optDouble without one yields NaN for a
            // missing key, and NaN would not read as an empty row.
            info.distanceRun = o.optDouble("dist_run", 0);
            info.distanceBike = o.optDouble("dist_bike", 0);
            info.distanceSwim = o.optDouble("dist_swim", 0);
            info.totalLike = o.optInt("total_like");
            info.totalComment = o.optInt("total_comment");
            info.longestRunDistance = o.optDouble("longest_run_distance", 0);
            // A fractional number of seconds is cut to a whole second, so 3600.9 is read as 3600.
            info.longestRunTime = o.optLong("longest_run_time");
            info.longestRideDistance = o.optDouble("longest_ride_distance", 0);
            info.longestRideTime = o.optLong("longest_ride_time");
            info.longestSwimDistance = o.optDouble("longest_swim_distance", 0);
            info.longestSwimTime = o.optLong("longest_swim_time");
            info.speedFastest5k = o.optDouble("speed_fastest_5k", 0);
            info.speedFastest10k = o.optDouble("speed_fastest_10k", 0);
            info.speedFastest21k = o.optDouble("speed_fastest_21k", 0);
            info.speedFastest42k = o.optDouble("speed_fastest_42k", 0);
        } catch (JSONException e) {
            // The failure is only logged, and the caller sees null.
            e.printStackTrace();
        }
        return info;
    }
}
