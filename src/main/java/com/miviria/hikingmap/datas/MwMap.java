/*
 * Parses a map description from a JSON object string into a bounding box, an optional track of
 * coordinates and optional named check points. getInstance returns null unless minLat, minLon,
 * maxLat and maxLon are all present. latLngArrayList and checkPoints stay null when their keys are
 * absent, so readers must allow for null.
 */
package com.miviria.hikingmap.datas;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MwMap {

    public LatLng[] bounds;
    public ArrayList<MwMapCheckPoint> checkPoints;
    public ArrayList<LatLng> latLngArrayList;

    public MwMap(){
        // bounds[0] takes the minimum latitude and longitude and bounds[1] the maximum.
        bounds = new LatLng[2];
    }

    public static MwMap getInstance(String sData){
        MwMap mwMap = null;
        try {
            JSONObject jsonObject = new JSONObject(sData);
            if(!jsonObject.isNull("minLat") &&
                    !jsonObject.isNull("minLon") &&
                    !jsonObject.isNull("maxLat") &&
                    !jsonObject.isNull("maxLon") ) {

                mwMap = new MwMap();
                mwMap.bounds[0] = new LatLng(jsonObject.getDouble("minLat"), jsonObject.getDouble("minLon"));
                mwMap.bounds[1] = new LatLng(jsonObject.getDouble("maxLat"), jsonObject.getDouble("maxLon"));

                if (!jsonObject.isNull("mapCoor")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("mapCoor");
                    mwMap.latLngArrayList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObj = jsonArray.getJSONObject(i);
                        // Track points missing lat or lon are skipped, not stored as zeros.
                        if (!jObj.isNull("lat") &&
                                !jObj.isNull("lon") ) {
                            LatLng latLng = new LatLng(jObj.getDouble("lat"), jObj.getDouble("lon"));
                            mwMap.latLngArrayList.add(latLng);
                        }
                    }
                }

                if (!jsonObject.isNull("check_point")) {
                    mwMap.checkPoints = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("check_point");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        // MwMapCheckPoint.newInstance returns null for incomplete entries, and
                        // those are dropped.
                        MwMapCheckPoint mwMapSummitPoint = MwMapCheckPoint.newInstance(jsonObj);
                        if (mwMapSummitPoint != null) {
                            mwMap.checkPoints.add(mwMapSummitPoint);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mwMap;
    }
}
