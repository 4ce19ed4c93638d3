/*
 * Parses the "ranks" array of a JSON response into rank entries. getInstances hands each element
 * to newInstance, which keeps it only when uid, medal_cnt and medal_link are non-null, and adds
 * user_name and user_icon when present. Null or empty input gives an empty list. A JSONException
 * stops the loop and returns the entries added so far.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OsmRankData {

	public String user_icon;
	public String user_name;
	public String medal_link;
	public int medal_cnt;
	public String uid;

	public static int RANK_100_S = 10;
	public static int RANK_100_M = 100;
	public static int RANK_K = 50;

	public static ArrayList<OsmRankData> getInstances(String result) {
		ArrayList<OsmRankData> data = new ArrayList<OsmRankData>();

		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				if (!json.isNull("ranks")) {
					JSONArray array = json.getJSONArray("ranks");
					for (int i = 0; i < array.length(); i++) {
						OsmRankData osmRankData = OsmRankData.newInstance(array.getJSONObject(i));
						if (osmRankData != null) {
							data.add(osmRankData);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	private static OsmRankData newInstance(JSONObject json) {
		OsmRankData osmRankData = null;
		try {
			// If medal_cnt is not numeric, getInt throws after the object exists, and the catch
			// returns it with uid set and medal_cnt still 0.
			if (!json.isNull("uid") && !json.isNull("medal_cnt") && !json.isNull("medal_link")) {
				osmRankData = new OsmRankData();
				osmRankData.uid = json.getString("uid");
				osmRankData.medal_cnt = json.getInt("medal_cnt");
				osmRankData.medal_link = json.getString("medal_link");
				if (!json.isNull("user_name")) {
					osmRankData.user_name = json.getString("user_name");
				}
				if (!json.isNull("user_icon")) {
					osmRankData.user_icon = json.getString("user_icon");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return osmRankData;
	}
}
