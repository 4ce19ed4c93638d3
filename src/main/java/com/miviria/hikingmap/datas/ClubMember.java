package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member of a club, with the member's level in it (see Group's CLUB_* levels).
 */
public class ClubMember extends MwUserInfo {
    private int level;

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Reads the "members" array. The list is typed as MwUserInfo for the member views, and every
     * entry is a ClubMember. Never returns null: empty or malformed input gives an empty list,
     * and entries without user_id or name are skipped.
     */
    public static ArrayList<MwUserInfo> getInstances(String json) {
        ArrayList<MwUserInfo> members = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return members;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("members")) {
                JSONArray jsonArray = obj.getJSONArray("members");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ClubMember member = newInstance(jsonArray.getJSONObject(i));
                    if (member != null) {
                        members.add(member);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return members;
    }

    /**
     * Same keys as a club applicant: user_id and name are required, icon and level_in_club are
     * optional.
     */
    private static ClubMember newInstance(JSONObject json) {
        ClubMember member = null;
        try {
            if (!json.isNull("user_id") && !json.isNull("name")) {
                member = new ClubMember();
                member.setUserId(json.getString("user_id"));
                member.setUserName(json.getString("name"));
                if (!json.isNull("icon")) {
                    member.setUserIconPath(json.getString("icon"));
                }
                if (!json.isNull("level_in_club")) {
                    member.setLevel(json.getInt("level_in_club"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return member;
    }
}
