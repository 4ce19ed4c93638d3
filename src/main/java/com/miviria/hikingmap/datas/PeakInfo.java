/*
 * Parses peak entries from a JSON array: getInstance calls newInstance for each element and keeps
 * those with a non-null id. Name, latitude and longitude are filled only when present, so a
 * missing lat or lon stays 0.0 and can't be told apart from a real zero. A JSONException ends the
 * loop and returns the peaks read so far.
 */
package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeakInfo {

    private long id;
    private String peakName;
    private double lat;
    private double lon;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public void setPeakName(String mPeakName) {
        this.peakName = mPeakName;
    }

    public String getPeakName() {
        return this.peakName;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLat() {
        return this.lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLon() {
        return this.lon;
    }

    /**
     * The array must be non-null, since its length is read directly.
     */
    public static ArrayList<PeakInfo> getInstance(JSONArray array) {
        ArrayList<PeakInfo> peakInfoList = new ArrayList<PeakInfo>();

        try {
            for (int i = 0; i < array.length(); i++) {
                PeakInfo item = PeakInfo.newInstance(array.getJSONObject(i));
                if (item != null) {
                    peakInfoList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return peakInfoList;
    }

    /**
     * Public, so a single object can be parsed on its own. A non-numeric lat makes getDouble
     * throw, and the peak comes back with only the fields read before it.
     */
    public static PeakInfo newInstance(JSONObject obj) {
        PeakInfo peakInfo = null;
        try {
            if (!obj.isNull("id")) {
                peakInfo = new PeakInfo();
                peakInfo.setId(obj.getLong("id"));
                if (!obj.isNull("peak_name")) {
                    peakInfo.setPeakName(obj.getString("peak_name"));
                }
                if (!obj.isNull("lat")) {
                    peakInfo.setLat(obj.getDouble("lat"));
                }
                if (!obj.isNull("lon")) {
                    peakInfo.setLon(obj.getDouble("lon"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return peakInfo;
    }
}
