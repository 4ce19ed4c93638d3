/*
 * Turns the routes list in server JSON into HotRoute objects, one per complete entry.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotRoute implements Serializable {
	public String id;
	public String name;
	public int cnt;
	public String highest_id;
	
	public HotRoute(){
		
	}
	
	/**
	 * Returns an empty list, never null, for empty text, invalid JSON or no routes key. An element
	 * that is not an object stops the loop, but the routes parsed before it are kept.
	 */
	public static ArrayList<HotRoute> getInstances (String jsonString){
		ArrayList<HotRoute> datas = new ArrayList<HotRoute>();
		if (!TextUtils.isEmpty(jsonString)){
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonString);
				if (!jsonObject.isNull("routes")) {
					JSONArray jsonArray = jsonObject.getJSONArray("routes");
					for (int i = 0; i < jsonArray.length(); i++) {
						HotRoute data = HotRoute.newInstance(jsonArray.getJSONObject(i));
						if (data != null) {
							datas.add(data);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return datas;
	}
	
	/**
	 * Needs all four keys, id, note, cnt and highest, to be non-null; otherwise it returns null
	 * and the caller skips the entry. note fills name and highest fills highest_id.
	 */
	private static HotRoute newInstance(JSONObject jsonObject){
		HotRoute data = null;
		try {
			if (!jsonObject.isNull("id") && !jsonObject.isNull("note") && !jsonObject.isNull("cnt") && !jsonObject.isNull("highest")) {
				data = new HotRoute();
				data.id = jsonObject.getString("id");
				data.name = jsonObject.getString("note");
				data.cnt = jsonObject.getInt("cnt");
				data.highest_id = jsonObject.getString("highest");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
