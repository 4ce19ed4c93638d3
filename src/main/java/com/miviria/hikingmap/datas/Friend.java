/*
 * Turns friend records from JSON server responses into Friend objects, which add profile text,
 * activity totals, a follower count and a selection flag to MdbFriend. The class accepts two
 * record shapes. newInstance(JSONObject) reads entries keyed by "fid", where numbers arrive as
 * strings and most fields are optional. newInstance2 reads entries keyed by "uid" and requires
 * "isFollowed" and "icon". getInstances and getInstancesNew each walk a response's "friends" array
 * through one of those parsers and skip entries the parser rejects.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import com.miviria.hikingmap.connects.mwapiv1.data.MdbFriend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friend extends MdbFriend {

	String _app_cover, _country_name, _city_name, _motto;
	/**
	 * Starts true, so a record that newInstance parses without an "isFollowed" key stays marked as
	 * a friend.
	 */
	boolean _is_friend = true;
	double _total_run = 0, _total_bike = 0, _month_run = 0, _month_bike = 0;
	int _follower_num = 0;
    /**
     * No parser sets this flag. It starts false and changes only through setSelectStatus.
     */
    boolean isSelect = false;
	
	/**
	 * Hands the text to newInstance(JSONObject). Text that is not a JSON object prints the
	 * exception and returns null.
	 */
	public static Friend newInstance(String str) {

        Friend it = null;

		try {

			return newInstance(new JSONObject(str));

		} catch (JSONException e) {

			e.printStackTrace();

		}

		return it;
	}
	public static Friend newInstance2(JSONObject objJson) {

		Friend it = null;

		try {
			// Returns null unless all four keys are present and non-null. Motto, country and
			// follower count stay optional, and the totals remain 0.
			if (objJson.isNull("uid") || objJson.isNull("name") || objJson.isNull("isFollowed") || objJson.isNull("icon"))
				return null;
			// The object exists before the getters run, so a JSONException from a later one (for
			// example a non-numeric "isFollowed") still returns this partly filled object.
			it = new Friend();
			it.setId(objJson.getString("uid"));
			it.setName(objJson.getString("name"));

			// getInt also accepts numeric strings. Any value above zero counts as a friend, so 1
			// gives true and 0 gives false.
			it.setIsFriend(objJson.getInt("isFollowed") > 0);

			it.setImgUrl(objJson.getString("icon"));

			
			if (!objJson.isNull("motto"))
				it.setMotto(objJson.getString("motto"));
			
			if (!objJson.isNull("country_name"))
				it.setCountryName(objJson.getString("country_name"));

			if (!objJson.isNull("follower_cnt"))
				it.setFollowerNum(objJson.getInt("follower_cnt"));

		} catch (JSONException e) {

			e.printStackTrace();

		}

		return it;
	}

	public static Friend newInstance(JSONObject objJson) {

		Friend it = null;

		try {
			// Only "fid" and "name" are required. Every other field keeps its default when absent.
			if (objJson.isNull("fid") || objJson.isNull("name"))
				return null;
			it = new Friend();
			it.setId(objJson.getString("fid"));
			it.setName(objJson.getString("name"));

			// "isFollowed" is read as a string: "2" gives true, "0" gives false and "" gives
			// false. A non-numeric string throws NumberFormatException, which the JSONException
			// handler does not catch.
			if (!objJson.isNull("isFollowed")) {
				String isFollowed = objJson.getString("isFollowed");
				if (isFollowed != null) {
					if (!TextUtils.isEmpty(isFollowed))
						it.setIsFriend(Integer.parseInt(isFollowed) > 0);
					else
						it.setIsFriend(false);
				} else
					it.setIsFriend(false);
			}

			// When both keys are present, "icon" wins over "img_url".
			if (!objJson.isNull("icon"))
				it.setImgUrl(objJson.getString("icon"));
			else if (!objJson.isNull("img_url"))
				it.setImgUrl(objJson.getString("img_url"));

			if (!objJson.isNull("AppCover"))
				it._app_cover = objJson.getString("AppCover");
			
			if (!objJson.isNull("country_name"))
				it._country_name = objJson.getString("country_name");
			
			if (!objJson.isNull("city_name"))
				it._city_name = objJson.getString("city_name");
			
			if (!objJson.isNull("motto"))
				it._motto = objJson.getString("motto");
			
			// Each distance is read as text and parsed to double, so "12.5" and 12.5 both become
			// 12.5.
			if (!objJson.isNull("run_total"))
				it.setTotalRun(Double.parseDouble(objJson.getString("run_total")));
			
			if (!objJson.isNull("bike_total"))
				it.setTotalBike(Double.parseDouble(objJson.getString("bike_total")));
			
			if (!objJson.isNull("run_month"))
				it.setMonthRun(Double.parseDouble(objJson.getString("run_month")));

			if (!objJson.isNull("bike_month"))
				it.setMonthBike(Double.parseDouble(objJson.getString("bike_month")));

			// The follower count is parsed the same way, so "7" becomes 7.
			if (!objJson.isNull("follower_cnt"))
				it._follower_num = Integer.parseInt(objJson.getString("follower_cnt"));
			
		} catch (JSONException e) {

			e.printStackTrace();

		}

		return it;
	}

	/**
	 * Null or empty input, or a response without "friends", gives an empty list rather than null.
	 */
	public static ArrayList<Friend> getInstances(String str, String uid) {

		ArrayList<Friend> teams = new ArrayList<Friend>();

		if (!TextUtils.isEmpty(str)) {

			JSONObject objJson;
			try {

				objJson = new JSONObject(str);

				// If a JSONException occurs partway through the array, entries added before it
				// stay in the list and the rest are skipped.
				if (!objJson.isNull("friends")) {

					JSONArray jsons = objJson.getJSONArray("friends");

					for (int i = 0; i < jsons.length(); i++) {

						Friend team = Friend.newInstance(jsons.getJSONObject(i));
						if (team != null)
							teams.add(team);
					}

				}

			} catch (JSONException e) {

				e.printStackTrace();

			}
		}
		return teams;
	}

	/**
	 * Same walk as getInstances, but each entry goes through newInstance2, so entries missing
	 * "uid", "name", "isFollowed" or "icon" are left out.
	 */
	public static ArrayList<Friend> getInstancesNew(String str, String uid) {

		ArrayList<Friend> teams = new ArrayList<Friend>();

		if (!TextUtils.isEmpty(str)) {

			JSONObject objJson;
			try {

				objJson = new JSONObject(str);

				if (!objJson.isNull("friends")) {

					JSONArray jsons = objJson.getJSONArray("friends");

					for (int i = 0; i < jsons.length(); i++) {

						Friend team = Friend.newInstance2(jsons.getJSONObject(i));
						if (team != null)
							teams.add(team);
					}

				}

			} catch (JSONException e) {

				e.printStackTrace();

			}
		}
		return teams;
	}

	public void setIsFriend(boolean is_friend) {

		_is_friend = is_friend;
	}

	public boolean isFriend() {

		return _is_friend;
	}
	
	public String getCountryName() {
		return _country_name;
	}
	public void setCountryName(String s) {
		_country_name = s;
	}
	
	public String getCityName() {
		return _city_name;
	}
	public void setCityName(String s) {
		_city_name = s;
	}
	
	public String getAppCover() {
		return _app_cover;
	}
	public void setAppCover(String s) {
		_app_cover = s;
	}
	
	public String getMotto() {
		return _motto;
	}
	public void setMotto(String s) {
		_motto = s;
	}

	public double getTotalRun() {
		return _total_run;
	}
	public void setTotalRun(double d) {
		_total_run = d;
	}

	public double getTotalBike() {
		return _total_bike;
	}
	public void setTotalBike(double d) {
		_total_bike = d;
	}

	public double getMonthRun() {
		return _month_run;
	}
	public void setMonthRun(double d) {
		_month_run = d;
	}

	public double getMonthBike() {
		return _month_bike;
	}
	public void setMonthBike(double d) {
		_month_bike = d;
	}
	
	public int getFollowerNum() {
		return _follower_num;
	}
	public void setFollowerNum(int i) {
		_follower_num = i;
	}

	public void setSelectStatus(boolean status){
        this.isSelect = status;
    }
    public boolean getSelectStatus(){
	    return isSelect;
    }
}
