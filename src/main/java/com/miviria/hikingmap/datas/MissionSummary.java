/*
 * Describes a peak reached in a mission: its id and name, plus a record id and reach time that
 * default to 0. getInstance turns a JSON array into a list by calling newInstance for each element
 * and dropping elements that yield null. newInstance yields null unless both "id" and "name" are
 * non-null.
 */
package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionSummary {

    private String peakId;
    private String peakName;
    private int rid = 0;
    private long reachTime = 0;

    public void setPeakId(String sId) {
        this.peakId = sId;
    }

    public String getPeakId() {
        return peakId;
    }

    public void setPeakName(String peakName) {
        this.peakName = peakName;
    }

    public String getPeakName() {
        return peakName;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getRid() {
        return rid;
    }

    public void setReachTime(long reachTime) {
        this.reachTime = reachTime;
    }

    public long getReachTime() {
        return reachTime;
    }

    /**
     * jsonArray must not be null. A non-object element throws and ends the loop, and earlier
     * results are kept.
     */
    public static ArrayList<MissionSummary> getInstance(JSONArray jsonArray){
        ArrayList<MissionSummary> arrayList = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                MissionSummary missionSummary = newInstance(jsonObject);
                if(missionSummary != null){
                    arrayList.add(missionSummary);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * If reading rid or time throws, the catch leaves the object already created in place, so it
     * is returned with that field still 0.
     */
    public static MissionSummary newInstance(JSONObject jsonObject_){
        MissionSummary missionSummary = null;

        try {
            if( !jsonObject_.isNull("id") &&
                    !jsonObject_.isNull("name")) {

                missionSummary = new MissionSummary();
                // getString stores a numeric id as text, e.g. 17 becomes "17".
                missionSummary.setPeakId(jsonObject_.getString("id"));
                missionSummary.setPeakName(jsonObject_.getString("name"));

                if( !jsonObject_.isNull("rid") ){
                    missionSummary.setRid(jsonObject_.getInt("rid"));
                }

                if( !jsonObject_.isNull("time") ){
                    missionSummary.setReachTime(jsonObject_.getLong("time"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return missionSummary;
    }
}
