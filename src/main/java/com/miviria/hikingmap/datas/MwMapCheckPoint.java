/*
 * A named map check point at a latitude and longitude. newInstance builds it from a JSON object
 * that has "lat", "lon" and "name".
 */
package com.miviria.hikingmap.datas;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class MwMapCheckPoint {
    private static final String TAG = "MwMapCheckPoint";
    private LatLng latLng;
    private String namePoint;

    public void setLatLng(LatLng latLng){
        this.latLng = latLng;
    }

    public LatLng getLatLng(){
        return this.latLng;
    }

    public void setNamePoint(String namePoint){
        this.namePoint = namePoint;
    }

    public String getNamePoint(){
        return this.namePoint;
    }

    /**
     * Returns null when any of lat, lon or name is null. The catch also resets the result to null
     * when a value fails to read, e.g. a lat that is not a number, so callers never get a
     * half-filled point.
     */
    public static MwMapCheckPoint newInstance(JSONObject jsonObject_){
        MwMapCheckPoint mwMapSummitPoint = null;
        try {
            if( !jsonObject_.isNull("lat") &&
                    !jsonObject_.isNull("lon") &&
                    !jsonObject_.isNull("name")) {
                mwMapSummitPoint = new MwMapCheckPoint();
                double dLat = jsonObject_.getDouble("lat");
                double dLon = jsonObject_.getDouble("lon");
                String sName = jsonObject_.getString("name");
                mwMapSummitPoint.setLatLng(new LatLng(dLat, dLon));
                mwMapSummitPoint.setNamePoint(sName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mwMapSummitPoint = null;
        }
        return mwMapSummitPoint;
    }
}
