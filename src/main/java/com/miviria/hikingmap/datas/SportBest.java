package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's personal bests. Each best has the type code the best-detail query takes ("1" to "3"
 * longest run, ride and swim distance in km, "4" to "6" their longest times in seconds, "7" to
 * "10" the fastest 5 km, 10 km, half and full marathon in seconds), its value and the record it
 * was set in.
 */
public class SportBest {

    public static class Best {
        private String type;
        private double value;
        private long recordId;

        public String getType() {
            return type;
        }

        public double getValue() {
            return value;
        }

        public long getRecordId() {
            return recordId;
        }
    }

    private ArrayList<Best> bests = new ArrayList<>();

    public ArrayList<Best> getBests() {
        return bests;
    }

    /**
     * Reads the "bests" array. Returns null for empty or malformed input; entries without type or
     * value are skipped.
     */
    public static SportBest getInstances(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        SportBest sportBest = null;
        try {
            JSONObject obj = new JSONObject(json);
            sportBest = new SportBest();
            if (!obj.isNull("bests")) {
                JSONArray jsonArray = obj.getJSONArray("bests");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    if (o.isNull("type") || o.isNull("value")) {
                        continue;
                    }
                    Best best = new Best();
                    best.type = o.getString("type");
                    best.value = o.getDouble("value");
                    if (!o.isNull("record_id")) {
                        best.recordId = o.getLong("record_id");
                    }
                    sportBest.bests.add(best);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sportBest;
    }
}
