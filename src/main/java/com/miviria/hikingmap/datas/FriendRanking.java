/*
 * Parses a weekly friend ranking. Each entry in the "friend" array becomes a FriendRanking that
 * holds an Owner (uid, name, icon) and a weekly distance. Entries whose distance is missing or
 * zero are dropped, so every element of the returned list has a nonzero distance.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRanking {

	public static final String ITEM_OWNER = "owner";
	public static final String ITEM_WEEK_DISTANCE = "week_distance";

	private Owner owner;
	private double weekDistance;

	public static class Owner {

		public long id;
		public String name;
		public String photo_img;

		/**
		 * Returns null only for null input. Missing keys leave id at 0 and name and photo_img
		 * null.
		 */
		public static Owner getInstance(JSONObject object) {

			if (object == null)
				return null;

			Owner owner = new Owner();

			try {

				if (!object.isNull("uid"))
					owner.id = object.getLong("uid");

				if (!object.isNull("name"))
					owner.name = object.getString("name");

				if (!object.isNull("icon"))
					owner.photo_img = object.getString("icon");

			} catch (JSONException e) {

				e.printStackTrace();
			}

			return owner;
		}
	}

	public Owner getOwner() {

		return this.owner;
	}

	public double getWeekDistance() {

		return this.weekDistance;
	}

	public static FriendRanking newInstance(JSONObject objJson) {

		FriendRanking it = null;

		Owner owner = null;
		// Starts at zero, so an entry with no distance key is treated the same as a zero distance.
		double weekDistance = 0.0f;

		try {

			if (!objJson.isNull(ITEM_OWNER))
				owner = Owner.getInstance(objJson.getJSONObject(ITEM_OWNER));

			if (!objJson.isNull(ITEM_WEEK_DISTANCE))
				weekDistance = objJson.getDouble(ITEM_WEEK_DISTANCE);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		// This check alone decides whether a result is made. For example, week_distance 3.2 with
		// no "owner" gives a ranking whose getOwner() returns null, while a parsed owner with
		// distance 0 gives null.
		if (weekDistance != 0.0f) {

			it = new FriendRanking();

			it.owner = owner;
			it.weekDistance = weekDistance;
		}

		return it;
	}

	/**
	 * Null or empty input gives an empty list. A JSONException keeps the rankings already added.
	 */
	public static ArrayList<FriendRanking> getInstances(String str) {

		ArrayList<FriendRanking> rankings = new ArrayList<FriendRanking>();

		if (!TextUtils.isEmpty(str)) {

			JSONObject objJson;
			try {

				objJson = new JSONObject(str);

				if (!objJson.isNull("friend")) {

					JSONArray jsons = objJson.getJSONArray("friend");

					for (int i = 0; i < jsons.length();i++) {

						FriendRanking friendRanking = FriendRanking.newInstance(jsons.getJSONObject(i));
						if(friendRanking != null)
							rankings.add(friendRanking);
					}

				}

			} catch (JSONException e) {

				e.printStackTrace();

			}
		}

		return rankings;
	}
}
