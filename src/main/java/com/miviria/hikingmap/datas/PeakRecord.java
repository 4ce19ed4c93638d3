/*
 * Parses user peak records from a JSON array and supplies a comparator that lists named records
 * first. Each element needs a non-null id; user_id, date_time, distance and track_name are copied
 * when present, with distance turned into text with one decimal place.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeakRecord {   /* 取得山友記錄 */

	public String id;
	public String user_id;
	public String date_time;
	public String distance;

	public String name;

	public static ArrayList<PeakRecord> getInstances(JSONArray json) {

		ArrayList<PeakRecord> peakRecords = new ArrayList<PeakRecord>();

		// The try sits inside the loop, so a bad element is skipped and parsing goes on with the
		// next one.
		for(int i = 0 ; i < json.length(); i++) {
			try {
				PeakRecord peakrecord = PeakRecord.getInstance(json.getJSONObject(i));
				if(peakrecord != null) {
					peakRecords.add(peakrecord);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return peakRecords;
	}

	private static PeakRecord getInstance(JSONObject json) {

		PeakRecord peakrecord = null;
		try {
			if(!json.isNull("id")) {
				peakrecord = new PeakRecord();
				peakrecord.id = json.getString("id");

				if(!json.isNull("user_id")) {
					peakrecord.user_id = json.getString("user_id");
				}
				if(!json.isNull("date_time")) {
					peakrecord.date_time = json.getString("date_time");
				}
				if(!json.isNull("distance")) {
					// Formatted with the default locale's decimal mark, for example 12.345 becomes
					// "12.3".
					peakrecord.distance = String.format("%.1f", json.getDouble("distance"));
				}
				if(!json.isNull("track_name")) {
					peakrecord.name = json.getString("track_name");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return peakrecord;
	}

	/**
	 * Only splits records by whether name is empty: named ones come before unnamed ones, and
	 * records in the same group compare equal, so a stable sort such as Collections.sort keeps the
	 * original order inside each group.
	 */
	public static Comparator<PeakRecord> comparatorWithName() {
		return new Comparator<PeakRecord>() {

			@Override
			public int compare(PeakRecord peakrecord1, PeakRecord peakrecord2) {
				if(TextUtils.isEmpty(peakrecord1.name) && TextUtils.isEmpty(peakrecord2.name)) {
					return 0;
				} else if(!TextUtils.isEmpty(peakrecord1.name) && !TextUtils.isEmpty(peakrecord2.name)) {
					return 0;
				} else if(!TextUtils.isEmpty(peakrecord1.name)) {
					return -1;
				} else {
					return 1;
				}
			}
		};
	}
}
