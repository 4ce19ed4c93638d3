/*
 * Parses planned race entries from a server JSON reply and writes one back as a small JSON object.
 * getInstances walks the "plans" array and hands each object to newInstance. newInstance reads
 * every field into locals, builds the item only if it has a race item id or a race name, and
 * attaches an Owner parsed from the nested "owner" object. genJson writes back only the race item
 * id and the comment.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanedRaceItem {
	/**
	 * Set to "0" when parsed JSON has no race_id; items built with a constructor leave it null.
	 */
	String race_id;
	public String _race_item_id;
	public String _comment;

	public long race_date;
	public String _race_name;
	public long _create_time;
	public String _remain_day;
	public Owner _owner;

	public void setRace_id(String race_id) {
		this.race_id = race_id;
	}

	public String getRace_id() {
		return race_id;
	}

	public static class Owner {
		public long id;
		public String photo_img;
		public String name;

		/**
		 * Returns null only for a null object. Otherwise it returns an Owner with whichever of
		 * uid, name and icon were present; uid is read as text and parsed to a long.
		 */
		public static Owner getInstance(JSONObject _jo) {
			Owner d = null;
			if (_jo == null)
				return d;

			d = new Owner();
			try {
				if (!_jo.isNull("uid"))
					d.id = Long.parseLong(_jo.getString("uid"));
				if (!_jo.isNull("name"))
					d.name = _jo.getString("name");
				if (!_jo.isNull("icon"))
					d.photo_img = _jo.getString("icon");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return d;
		}
	}

	public static PlanedRaceItem newInstance(String jsonString) {
		PlanedRaceItem i = null;
		try {
			// Text that is not a JSON object is logged, and null is returned.
			i = newInstance(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return i;
	}

	public static final String ITEM_RACE_ITEM_ID = "race_item_id";
	public static final String ITEM_COMMENT = "comment";

	public static PlanedRaceItem newInstance(JSONObject _jo) {
		// Values are gathered into locals first. A JSONException partway through therefore still
		// keeps the fields read before it, and the item can be built from them.
		String raceId = "0";
		String raceItemId = null;
		String raceName = null;
		String remainDay = null;
		String comment = null;
		long raceDate = 0;
		long createTime = 0;
		Owner onwer = null;

		try {
			if(!_jo.isNull("race_id"))
				raceId = _jo.getString("race_id");
			
			if (!_jo.isNull(ITEM_RACE_ITEM_ID))
				raceItemId = _jo.getString(ITEM_RACE_ITEM_ID);
			if (!_jo.isNull("comment"))
				comment = _jo.getString("comment");
			if (!_jo.isNull("race_date"))
				raceDate = _jo.getLong("race_date");
			if (!_jo.isNull("race_name"))
				raceName = _jo.getString("race_name");
			if (!_jo.isNull("remain_day"))
				remainDay = _jo.getString("remain_day");
			// create_time is read as text and parsed, so a non-numeric string raises
			// NumberFormatException, which the JSONException handler below does not catch.
			if (!_jo.isNull("create_time"))
				createTime = Long.parseLong(_jo.getString("create_time"));
			if (!_jo.isNull("owner"))
				onwer = Owner.getInstance(_jo.getJSONObject("owner"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 沒有 race_item_id 也沒有 race_name 時不建立物件
		PlanedRaceItem p = null;
		if(raceItemId != null||raceName != null){
		p = new PlanedRaceItem();
		p.setRace_id(raceId);
		p._race_item_id = raceItemId;
		p._comment = comment;
		p._create_time = createTime;
		p._owner = onwer;
		p.race_date = raceDate;
		p._race_name = raceName;
		p._remain_day = remainDay;
		}

		return p;
	}

	public static ArrayList<PlanedRaceItem> getInstances(String _json_string) {
		ArrayList<PlanedRaceItem> planes = new ArrayList<PlanedRaceItem>();

		// A null or empty string gives an empty list, never null.
		if (!TextUtils.isEmpty(_json_string)) {
			try {
				JSONObject o = new JSONObject(_json_string);
				
				if (!o.isNull("plans")) {
					
					JSONArray tracks = o.getJSONArray("plans");
					for (int i = 0; i < tracks.length(); i++) {
						// An element that is not an object throws and ends the loop, keeping the
						// items already added; a null from newInstance is skipped.
						PlanedRaceItem t = PlanedRaceItem.newInstance(tracks.getJSONObject(i));
						if (t != null) {
							planes.add(t);
						}
					}
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return planes;
	}

	public PlanedRaceItem() {

	}

	public PlanedRaceItem(String raceItemId, String comment) {
		_race_item_id = raceItemId;
		_comment = comment;
	}

	/**
	 * Only race_item_id and comment are written, and comment is left out when it is null.
	 */
	public JSONObject genJson() {
		JSONObject jo = new JSONObject();

		try {
			jo.put(ITEM_RACE_ITEM_ID, _race_item_id);
			if (_comment != null)
				jo.put(ITEM_COMMENT, _comment);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jo;
	}

	public String genJsonString() {
		JSONObject jo = genJson();
		String json_string = null;
		if (jo != null) {
			json_string = jo.toString();
		}

		return json_string;
	}

	public String getRaceItemId() {
		return _race_item_id;
	}

	public String getComment() {
		return _comment;
	}

}
