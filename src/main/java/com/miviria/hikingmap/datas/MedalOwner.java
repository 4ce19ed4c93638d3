/*
 * Holds one user's entry in a medal ranking list and builds lists of these entries from a JSON
 * array string. getInstances parses the string and passes each element to newInstance, which keeps
 * an element only when its "uid" is non-null. The other fields are optional and keep Java defaults
 * (null or 0) when absent. A bad array or a non-object element stops the loop, and the entries
 * collected so far are returned. An error inside one element is only logged in newInstance, and
 * that element's partly filled object is still returned.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedalOwner {

    private String title;
    private int uid;
    private String userName;
    private String userIcon;
    private int peakTimes;
    private int ranking;
    private int vip;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return this.uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserIcon() {
        return this.userIcon;
    }

    public void setPeakTimes(int peakTimes) {
        this.peakTimes = peakTimes;
    }

    public int getPeakTimes() {
        return this.peakTimes;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public int getRanking() {
        return this.ranking;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getVip() {
        return this.vip;
    }

    public static ArrayList<MedalOwner> getInstances(String sData){
        ArrayList<MedalOwner> arrayList = new ArrayList<>();
        // Null or empty input skips parsing and gives an empty list, never null.
        if (!TextUtils.isEmpty(sData)) {
            try {
                JSONArray jsonArray = new JSONArray(sData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MedalOwner medalOwner = newInstance(jsonObject);
                    if (medalOwner != null) {
                        arrayList.add(medalOwner);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    private static MedalOwner newInstance(JSONObject jsonObject) {
        MedalOwner medalOwner = null;
        try {
            // An element without a usable "uid" yields null, and getInstances drops it.
            if(!jsonObject.isNull("uid")){
                medalOwner = new MedalOwner();

                medalOwner.setUid(jsonObject.getInt("uid"));

                if(!jsonObject.isNull("user_name")){
                    medalOwner.setUserName(jsonObject.getString("user_name"));
                }
                if(!jsonObject.isNull("user_icon")){
                    medalOwner.setUserIcon(jsonObject.getString("user_icon"));
                }
                if(!jsonObject.isNull("peak_times")){
                    medalOwner.setPeakTimes(jsonObject.getInt("peak_times"));
                }
                // "cnt" is read after "peak_times" into the same field, so "cnt" wins when both
                // are present; e.g. peak_times 3 and cnt 5 leave peakTimes at 5.
                if(!jsonObject.isNull("cnt")){
                    medalOwner.setPeakTimes(jsonObject.getInt("cnt"));
                }
                if(!jsonObject.isNull("ranking")){
                    medalOwner.setRanking(jsonObject.getInt("ranking"));
                }
                if(!jsonObject.isNull("vip")){
                    medalOwner.setVip(jsonObject.getInt("vip"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return medalOwner;
    }
}
