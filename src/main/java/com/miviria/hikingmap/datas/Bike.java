package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the user's bikes: name, distance ridden in km, buy date in epoch seconds, the duty
 * tag (1 for a bike in use) and whether it is the default bike. A list row can also stand for a section header instead: its header
 * type is then 1 (in use), 2 (retired) or another value (default bike); -1 is a plain bike row.
 */
public class Bike {
    /**
     * -1 until the server has given the bike an id.
     */
    private long id = -1;
    private String name;
    private double distance;
    private long buyDate;
    private int dutyTag;
    private boolean isDefault;
    private int headerType = -1;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    public void setBuyDate(long buyDate) {
        this.buyDate = buyDate;
    }

    public long getBuyDate() {
        return buyDate;
    }

    public void setDutyTag(int dutyTag) {
        this.dutyTag = dutyTag;
    }

    public int getDutyTag() {
        return dutyTag;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }

    public int getHeaderType() {
        return headerType;
    }

    /**
     * Reads the "bikes" array. Never returns null: empty or malformed input gives an empty list,
     * and entries without id or name are skipped.
     */
    public static ArrayList<Bike> getInstances(String json) {
        ArrayList<Bike> bikes = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return bikes;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("bikes")) {
                JSONArray jsonArray = obj.getJSONArray("bikes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    if (o.isNull("id") || o.isNull("name")) {
                        continue;
                    }
                    Bike bike = new Bike();
                    bike.setId(o.getLong("id"));
                    bike.setName(o.getString("name"));
                    if (!o.isNull("distance")) {
                        bike.setDistance(o.getDouble("distance"));
                    }
                    if (!o.isNull("buy_date")) {
                        bike.setBuyDate(o.getLong("buy_date"));
                    }
                    if (!o.isNull("duty")) {
                        bike.setDutyTag(o.getInt("duty"));
                    }
                    if (!o.isNull("default")) {
                        bike.setDefault(o.getInt("default") == 1);
                    }
                    bikes.add(bike);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bikes;
    }
}
