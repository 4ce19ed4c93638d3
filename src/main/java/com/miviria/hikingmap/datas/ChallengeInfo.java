package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A club challenge: a goal (value and unit, of a kind given by the type) to reach between two
 * dates, the progress so far and the award. In a challenge list, section headers are entries too:
 * their header holds the section's key ("future" or "past") and they carry no challenge.
 */
public class ChallengeInfo {
    public static final int STATUS_FUTURE = 0;
    public static final int STATUS_NOW = 1;
    public static final int STATUS_PAST = 2;

    private String challengeHeader;
    private int challengeStatus;
    private String challengeId;
    private String challengeName;
    private int challengeType;
    private double goalValue;
    private String goalUnit;
    /**
     * Start and end in epoch seconds.
     */
    private long startDate;
    private long endDate;
    private double currentValue;
    private String award;
    private String description;
    private boolean participate;

    public String getChallengeHeader() {
        return challengeHeader;
    }

    public int getChallengeStatus() {
        return challengeStatus;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public String getChallengeName() {
        return challengeName;
    }

    public int getChallengeType() {
        return challengeType;
    }

    public double getGoalValue() {
        return goalValue;
    }

    public String getGoalUnit() {
        return goalUnit;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public String getAward() {
        return award;
    }

    public String getDescription() {
        return description;
    }

    public boolean isParticipate() {
        return participate;
    }

    /**
     * Reads the "challenges" array into sections: the running challenges first, then a "future"
     * header with the coming ones, then a "past" header with the ended ones; a header is added
     * only when its section has challenges. Never returns null.
     */
    public static ArrayList<ChallengeInfo> getInstances(String json) {
        ArrayList<ChallengeInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        ArrayList<ChallengeInfo> now = new ArrayList<>();
        ArrayList<ChallengeInfo> future = new ArrayList<>();
        ArrayList<ChallengeInfo> past = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("challenges")) {
                JSONArray jsonArray = obj.getJSONArray("challenges");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ChallengeInfo info = newInstance(jsonArray.getJSONObject(i));
                    if (info == null) {
                        continue;
                    }
                    switch (info.challengeStatus) {
                        case STATUS_FUTURE:
                            future.add(info);
                            break;
                        case STATUS_PAST:
                            past.add(info);
                            break;
                        default:
                            now.add(info);
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        list.addAll(now);
        if (future.size() > 0) {
            list.add(createHeader("future", STATUS_FUTURE));
            list.addAll(future);
        }
        if (past.size() > 0) {
            list.add(createHeader("past", STATUS_PAST));
            list.addAll(past);
        }
        return list;
    }

    /**
     * Reads the single challenge under "challenge". Null when there is none.
     */
    public static ChallengeInfo newInstance(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("challenge")) {
                return newInstance(obj.getJSONObject("challenge"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static ChallengeInfo createHeader(String key, int status) {
        ChallengeInfo header = new ChallengeInfo();
        header.challengeHeader = key;
        header.challengeStatus = status;
        return header;
    }

    /**
     * challenge_id and name are required, otherwise null. A missing status counts as running.
     */
    private static ChallengeInfo newInstance(JSONObject obj) {
        ChallengeInfo info = null;
        try {
            if (obj.isNull("challenge_id") || obj.isNull("name")) {
                return null;
            }
            info = new ChallengeInfo();
            info.challengeStatus = STATUS_NOW;
            info.challengeId = obj.getString("challenge_id");
            info.challengeName = obj.getString("name");
            if (!obj.isNull("status")) {
                info.challengeStatus = obj.getInt("status");
            }
            if (!obj.isNull("type")) {
                info.challengeType = obj.getInt("type");
            }
            if (!obj.isNull("goal_value")) {
                info.goalValue = obj.getDouble("goal_value");
            }
            if (!obj.isNull("goal_unit")) {
                info.goalUnit = obj.getString("goal_unit");
            }
            if (!obj.isNull("start_date")) {
                info.startDate = obj.getLong("start_date");
            }
            if (!obj.isNull("end_date")) {
                info.endDate = obj.getLong("end_date");
            }
            if (!obj.isNull("current_value")) {
                info.currentValue = obj.getDouble("current_value");
            }
            if (!obj.isNull("award")) {
                info.award = obj.getString("award");
            }
            if (!obj.isNull("description")) {
                info.description = obj.getString("description");
            }
            if (!obj.isNull("is_participate")) {
                info.participate = obj.getInt("is_participate") != 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
