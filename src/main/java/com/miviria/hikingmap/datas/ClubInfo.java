package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The full description of a club as the club setup and member screens need it: name, logo,
 * description, privacy, password and member count.
 */
public class ClubInfo {
    private String clubId;
    private String clubName;
    private String clubLogo;
    private String clubDescription;
    /**
     * Group.CLUB_PUBLIC, CLUB_PRIVATE or CLUB_DELETE.
     */
    private String clubPermission;
    private String clubPw;
    private int clubMemberNum;

    public String getClubId() {
        return clubId;
    }

    public String getClubName() {
        return clubName;
    }

    public String getClubLogo() {
        return clubLogo;
    }

    public String getClubDescription() {
        return clubDescription;
    }

    public String getClubPermission() {
        return clubPermission;
    }

    public String getClubPw() {
        return clubPw;
    }

    public int getClubMemberNum() {
        return clubMemberNum;
    }

    /**
     * Reads a club info answer (the keys of the club object itself). Returns null for empty or
     * malformed input, or when club_id is missing.
     */
    public static ClubInfo newInstance(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ClubInfo info = null;
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.isNull("club_id")) {
                return null;
            }
            info = new ClubInfo();
            info.clubId = obj.getString("club_id");
            if (!obj.isNull("club_name")) {
                info.clubName = obj.getString("club_name");
            }
            if (!obj.isNull("club_logo")) {
                info.clubLogo = obj.getString("club_logo");
            }
            if (!obj.isNull("club_description")) {
                info.clubDescription = obj.getString("club_description");
            }
            if (!obj.isNull("club_permission")) {
                info.clubPermission = obj.getString("club_permission");
            }
            if (!obj.isNull("club_pw")) {
                info.clubPw = obj.getString("club_pw");
            }
            if (!obj.isNull("club_member_num")) {
                info.clubMemberNum = obj.getInt("club_member_num");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
