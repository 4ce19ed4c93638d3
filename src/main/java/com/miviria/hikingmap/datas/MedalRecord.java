/*
 * Pairs a record id with its date-time text and parses lists of these from a JSON array string.
 * getInstances returns an empty list for null or empty input. Otherwise it keeps each element for
 * which newInstance finds both "rid" and "date_time" non-null.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedalRecord {

    private String rid;
    private String dateTime;

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRid() {
        return this.rid;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public static ArrayList<MedalRecord> getInstances(String sData){
        ArrayList<MedalRecord> arrayList = new ArrayList<>();
        if (!TextUtils.isEmpty(sData)) {
            try {
                // A malformed string or a non-object element ends parsing, and records already
                // added are kept.
                JSONArray jsonArray = new JSONArray(sData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MedalRecord medalRecord = newInstance(jsonObject);
                    if (medalRecord != null) {
                        arrayList.add(medalRecord);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    private static MedalRecord newInstance(JSONObject jsonObject) {
        MedalRecord medalRecord = null;
        try {
            // Both keys are required, and an element missing either becomes null and is skipped.
            // getString stores a numeric value as text, so rid 42 is kept as "42".
            if(!jsonObject.isNull("rid") && !jsonObject.isNull("date_time")){
                medalRecord = new MedalRecord();
                medalRecord.setRid(jsonObject.getString("rid"));
                medalRecord.setDateTime(jsonObject.getString("date_time"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return medalRecord;
    }
}
