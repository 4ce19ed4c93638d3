/*
 * Parses a challenge ranking answer into ChallengeUser entries. getInstances is the only place the
 * private fields are assigned, as there are no setters, so each entry is read-only once built.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A club member's standing in a challenge: rank and the value reached so far.
 */
public class ChallengeUser {
    /**
     * Read with getLong, so "uid" must be numeric here, unlike ClubMember's string user_id.
     */
    private long userId;
    private String userName;
    private String userIcon;
    /**
     * Stays 0 when the server sends no "rank", so a rank of 0 means none was given.
     */
    private int rank;
    private double value;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public int getRank() {
        return rank;
    }

    public double getValue() {
        return value;
    }

    /**
     * Reads the "challengers" array in the server's order. Never returns null; entries without
     * uid or name are skipped.
     */
    public static ArrayList<ChallengeUser> getInstances(String json) {
        ArrayList<ChallengeUser> users = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return users;
        }
        // A JSONException ends the loop but keeps the entries already added, so one bad entry
        // midway gives a partial list.
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("challengers")) {
                JSONArray jsonArray = obj.getJSONArray("challengers");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    // isNull is true both for an absent key and for a JSON null, so either one
                    // skips the entry.
                    if (o.isNull("uid") || o.isNull("name")) {
                        continue;
                    }
                    ChallengeUser user = new ChallengeUser();
                    user.userId = o.getLong("uid");
                    user.userName = o.getString("name");
                    if (!o.isNull("icon")) {
                        user.userIcon = o.getString("icon");
                    }
                    if (!o.isNull("rank")) {
                        user.rank = o.getInt("rank");
                    }
                    if (!o.isNull("value")) {
                        user.value = o.getDouble("value");
                    }
                    users.add(user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }
}
