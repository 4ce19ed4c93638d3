package com.miviria.hikingmap.datas;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The few facts shown for a user in lists of likers, finishers or accounts: id, name, icon and,
 * for the account list, the last login.
 */
public class UserBasicInfo implements Serializable {
    private long uid;
    private String name;
    private String icon;
    private String loginTime;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getLoginTime() {
        return loginTime;
    }

    /**
     * Never returns null; a null array gives an empty list. Entries without uid or name are
     * skipped, and a non-object element ends the loop, keeping the users read before it.
     */
    public static ArrayList<UserBasicInfo> getInstance(JSONArray jsonArray) {
        ArrayList<UserBasicInfo> users = new ArrayList<>();
        if (jsonArray == null) {
            return users;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                UserBasicInfo user = newInstance(jsonArray.getJSONObject(i));
                if (user != null) {
                    users.add(user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * uid is read as text, so "12" and 12 both work. "icon" takes priority over "img_url".
     */
    private static UserBasicInfo newInstance(JSONObject obj) {
        UserBasicInfo user = null;
        try {
            if (obj.isNull("uid") || obj.isNull("name")) {
                return null;
            }
            user = new UserBasicInfo();
            user.setUid(Long.parseLong(obj.getString("uid")));
            user.setName(obj.getString("name"));
            if (!obj.isNull("icon")) {
                user.setIcon(obj.getString("icon"));
            } else if (!obj.isNull("img_url")) {
                user.setIcon(obj.getString("img_url"));
            }
            if (!obj.isNull("login_time")) {
                user.setLoginTime(obj.getString("login_time"));
            }
        } catch (JSONException | NumberFormatException e) {
            // A non-numeric uid or a value of the wrong type drops the entry.
            e.printStackTrace();
            user = null;
        }
        return user;
    }
}
