/*
 * Holds one route's summary (ids, distance, duration, ascent, users and peaks) and builds it from
 * a JSON string. getInstances parses the string and requires a non-null "routeId" before it
 * creates any object. It then fills each other field only when its key is present and non-null,
 * and hands the user and peak arrays to UserBasicInfo.getInstance and PeakInfo.getInstance. Every
 * setter just stores its argument, so a caller can also assemble a RouteInfo by hand.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteInfo {
    private String rid;
    private String routeId;
    /**
     * getInstances never sets this field, so a parsed route has a null map until setMap is called.
     */
    private TrainingRecord.Map map;
    /**
     * dist, time and ascent stay 0 when their keys are absent or null in the JSON.
     */
    private double dist;
    private long time;
    private double ascent;
    /**
     * Null, not an empty list, when "user_list" is missing; peakInfos is likewise null without
     * "peakInfos".
     */
    private ArrayList<UserBasicInfo> userList;
    private ArrayList<PeakInfo> peakInfos;

    public void setMap(TrainingRecord.Map map) {
        this.map = map;
    }

    public TrainingRecord.Map getMap() {
        return map;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRid() {
        return rid;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setDist(double dist) {
        this.dist = dist;
    }

    public double getDist() {
        return dist;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setAscent(double ascent) {
        this.ascent = ascent;
    }

    public double getAscent() {
        return ascent;
    }

    public void setUserList(ArrayList<UserBasicInfo> userList) {
        this.userList = userList;
    }

    public ArrayList<UserBasicInfo> getUserList() {
        return userList;
    }

    public void setPeakInfos(ArrayList<PeakInfo> peakInfos) {
        this.peakInfos = peakInfos;
    }

    public ArrayList<PeakInfo> getPeakInfos() {
        return peakInfos;
    }

    /**
     * Returns null for a null or empty string, for text that is not a JSON object, and for JSON
     * without a non-null "routeId". If a JSONException is thrown after the object exists, for
     * example "dist" holding non-numeric text, it is printed and the partly filled RouteInfo is
     * still returned.
     */
    public static RouteInfo getInstances(String json) {
        RouteInfo routeInfo = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                // routeId is the only required key; every later key is optional and read
                // independently.
                if (!jsonObject.isNull("routeId")) {
                    routeInfo = new RouteInfo();
                    routeInfo.setRouteId(jsonObject.getString("routeId"));

                    if (!jsonObject.isNull("rid")) {
                        routeInfo.setRid(jsonObject.getString("rid"));
                    }

                    if (!jsonObject.isNull("dist")) {
                        routeInfo.setDist(jsonObject.getDouble("dist"));
                    }

                    if (!jsonObject.isNull("time")) {
                        routeInfo.setTime(jsonObject.getLong("time"));
                    }

                    if (!jsonObject.isNull("ascent")) {
                        routeInfo.setAscent(jsonObject.getDouble("ascent"));
                    }

                    if (!jsonObject.isNull("user_list")) {
                        routeInfo.setUserList(UserBasicInfo.getInstance
                                (jsonObject.getJSONArray("user_list")));
                    }

                    if (!jsonObject.isNull("peakInfos")) {
                        routeInfo.setPeakInfos
                                (PeakInfo.getInstance(jsonObject.getJSONArray("peakInfos")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return routeInfo;
    }

}
