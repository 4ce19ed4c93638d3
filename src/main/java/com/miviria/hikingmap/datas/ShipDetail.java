/*
 * Holds a shipment's display text, tracking code and carrier name, read from a JSON object.
 */
package com.miviria.hikingmap.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class ShipDetail {

    public String shipText, trackingCode, carrierName;

    /**
     * Always returns a non-null ShipDetail. Fields whose keys are absent or null stay null, and a
     * JSONException keeps whatever was read before it.
     */
    public static ShipDetail getInstances(JSONObject jsonObject){
        ShipDetail shipDetail = new ShipDetail();

        try{
            if(!jsonObject.isNull("tracking_code")){
                shipDetail.trackingCode = jsonObject.getString("tracking_code");
            }

            if(!jsonObject.isNull("carrier_name")){
                shipDetail.carrierName = jsonObject.getString("carrier_name");
            }

            if(!jsonObject.isNull("ship_text")){
                shipDetail.shipText = jsonObject.getString("ship_text");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return  shipDetail;
    }
}
