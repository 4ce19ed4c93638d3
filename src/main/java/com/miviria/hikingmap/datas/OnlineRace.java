/*
 * Parses a JSON response into a list of race entries. getInstances reads the "race_info" array and
 * hands each element to newInstance, which keeps an element only when ads_icon, url_introduction
 * and url_confirm are all non-null, then fills the optional height, status, token and status text
 * when present. Fields absent from the JSON keep their defaults: 0 for the two ints and null for
 * the strings. Parse errors are printed and swallowed, so callers get a list, possibly empty,
 * rather than a JSONException.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineRace {
    private String adsIcon;
    private String urlIntroduction;
    private String urlConfirm;
    private String token;
    private int adsHeight = 0;
    private int signUpStatus = 0;
    private String signUpStatusString;

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    public void setSignUpStatus(int signUpStatus) {
        this.signUpStatus = signUpStatus;
    }

    public int getSignUpStatus() {
        return this.signUpStatus;
    }

    public void setAdsHeight(int adsHeight) {
        this.adsHeight = adsHeight;
    }

    public int getAdsHeight() {
        return this.adsHeight;
    }

    public void setAdsIcon(String adsIcon) {
        this.adsIcon = adsIcon;
    }

    public String getAdsIcon() {
        return this.adsIcon;
    }

    public void setUrlIntroduction(String urlIntroduction) {
        this.urlIntroduction = urlIntroduction;
    }

    public String getUrlIntroduction() {
        return this.urlIntroduction;
    }

    public void setUrlConfirm(String urlConfirm) {
        this.urlConfirm = urlConfirm;
    }

    public String getUrlConfirm() {
        return this.urlConfirm;
    }

    public String getSignUpStatusString() {
        return signUpStatusString;
    }

    public void setSignUpStatusString(String signUpStatusString) {
        this.signUpStatusString = signUpStatusString;
    }

    /**
     * An empty or null result, or one without "race_info", yields an empty list. If a
     * JSONException escapes midway, for example because the third element is not an object, the
     * entries already added are returned and the rest are dropped.
     */
    public static ArrayList<OnlineRace> getInstances(String result) {
        ArrayList<OnlineRace> mList = new ArrayList<>();

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject mJSONObject = new JSONObject(result);

                if (!mJSONObject.isNull("race_info")) {
                    JSONArray mJSONArray = mJSONObject.getJSONArray("race_info");

                    for (int i = 0; i < mJSONArray.length(); i++) {
                        // Elements lacking one of the three required fields come back as null and
                        // are skipped here.
                        OnlineRace mOnlineRace = newInstance(mJSONArray.getJSONObject(i));
                        if (mOnlineRace != null) {
                            mList.add(mOnlineRace);
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return mList;
    }

    private static OnlineRace newInstance(JSONObject obj) {
        OnlineRace item = null;

        try {
            if (!obj.isNull("ads_icon") && !obj.isNull("url_introduction") && !obj.isNull("url_confirm")) {
                item = new OnlineRace();

                item.setAdsIcon(obj.getString("ads_icon"));
                item.setUrlIntroduction(obj.getString("url_introduction"));
                item.setUrlConfirm(obj.getString("url_confirm"));

                // The optional fields are read only after the item exists, so if one throws, say
                // ads_height holds text, the catch below still returns the item with its three URL
                // fields set and the later fields at their defaults.
                if (!obj.isNull("ads_height")) {
                    item.setAdsHeight(obj.getInt("ads_height"));
                }

                if (!obj.isNull("sign_up_status")) {
                    item.setSignUpStatus(obj.getInt("sign_up_status"));
                }

                // A token that is the empty string is not stored, so getToken then returns null
                // rather than "".
                if (!obj.isNull("sign_up_token") && !obj.get("sign_up_token").equals("") && obj.get("sign_up_token") != null) {
                    item.setToken(obj.getString("sign_up_token"));
                }

                if (!obj.isNull("sign_up_status_str")) {
                    item.setSignUpStatusString(obj.getString("sign_up_status_str"));
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return item;
    }
}
