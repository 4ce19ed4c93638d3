package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The detail of one personal best: the best records of that kind and the month by month values
 * for the chart.
 */
public class SportBestDetail {

    /**
     * One record on the best list: the distance in km or the time in seconds, whichever the best
     * is about, and the record's date in epoch seconds.
     */
    public static class Record {
        private long recordId;
        private double value;
        private long date;

        public long getRecordId() {
            return recordId;
        }

        public double getValue() {
            return value;
        }

        public long getDate() {
            return date;
        }
    }

    /**
     * One month of the chart. dist is -1 when the best is about time; then time (seconds) is the
     * value.
     */
    public static class Monthly {
        private int month;
        private double dist = -1;
        private long time;

        public int getMonth() {
            return month;
        }

        public double getDist() {
            return dist;
        }

        public long getTime() {
            return time;
        }
    }

    private ArrayList<Record> records = new ArrayList<>();
    private ArrayList<Monthly> monthlies = new ArrayList<>();

    public ArrayList<Record> getRecords() {
        return records;
    }

    public ArrayList<Monthly> getMonthlies() {
        return monthlies;
    }

    /**
     * Reads "records" and "monthly". Returns null for empty or malformed input. A month without
     * "dist" keeps -1.
     */
    public static SportBestDetail getInstances(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        SportBestDetail detail = null;
        try {
            JSONObject obj = new JSONObject(json);
            detail = new SportBestDetail();
            if (!obj.isNull("records")) {
                JSONArray jsonArray = obj.getJSONArray("records");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    Record record = new Record();
                    record.recordId = o.optLong("record_id");
                    record.value = o.optDouble("value", 0);
                    record.date = o.optLong("date");
                    detail.records.add(record);
                }
            }
            if (!obj.isNull("monthly")) {
                JSONArray jsonArray = obj.getJSONArray("monthly");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    Monthly monthly = new Monthly();
                    monthly.month = o.optInt("month");
                    if (!o.isNull("dist")) {
                        monthly.dist = o.getDouble("dist");
                    }
                    monthly.time = o.optLong("time");
                    detail.monthlies.add(monthly);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detail;
    }
}
