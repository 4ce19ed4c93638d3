package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One push setting of a club: the kind of notification (the type number sent back when it is
 * switched) and whether it is on.
 */
public class ClubNotification {
    private int type;
    private boolean enable;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Reads the "settings" array. Never returns null; entries without type are skipped, and
     * "enable" counts as on unless it is "0" (a missing value is on).
     */
    public static List<ClubNotification> getInstances(String json) {
        List<ClubNotification> settings = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return settings;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("settings")) {
                JSONArray jsonArray = obj.getJSONArray("settings");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    if (o.isNull("type")) {
                        continue;
                    }
                    ClubNotification setting = new ClubNotification();
                    setting.setType(o.getInt("type"));
                    setting.setEnable(o.isNull("enable") || !"0".equals(o.getString("enable")));
                    settings.add(setting);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return settings;
    }
}
