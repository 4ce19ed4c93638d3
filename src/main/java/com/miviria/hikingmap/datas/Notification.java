/*
 * Models a server notification and parses it from JSON on three nested levels: Notification holds
 * the id, type, viewed flag and post time; NotiObj describes the object the notification is about;
 * FromUser lists the users who triggered it. getInstances reads a response string and calls
 * newInstance for each element. newInstance calls NotiObj.newInstance for "obj", which in turn
 * calls FromUser.newInstances for "from". Each level returns null for an element missing its
 * required key, and JSON errors are printed and swallowed.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification {
	public static class FromUser {
		public String _name;
		public String _icon;
		public String _uid;
		
		public static ArrayList<FromUser> newInstances(JSONArray jArrays) {
			// A null or empty array yields null, not an empty list, so NotiObj._froms can be null.
			if (jArrays == null || jArrays.length() <= 0) {
				return null;
			}
			ArrayList<FromUser> froms = new ArrayList<FromUser>();
			try {
				for (int i=0; i < jArrays.length(); i++) {
					FromUser from = newInstance(jArrays.getJSONObject(i));
					if (from != null) {
						froms.add(from);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return froms;
		}
		
		public static FromUser newInstance(JSONObject json) {
			FromUser from = null;
			if (json != null) {
				try {
					// Both name and uid are required; icon is optional.
					if (!json.isNull("name") && !json.isNull("uid")) {
						from = new FromUser();
						from._name = json.getString("name");
						from._uid = json.getString("uid");
						if (!json.isNull("icon")) {
							from._icon = json.getString("icon");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return from;
		}
	}

	public static class NotiObj {
		public ArrayList<FromUser> _froms;
		public String _id;
		public int _type;
		public String _uid;
		public String _str;
		public String _type_str;
		public String _comment_id;
		
		public static NotiObj newInstance(JSONObject json) {
			NotiObj obj = null;
			try {
				// Only the "from" key creates an object; without it the result is null even when
				// the other keys exist.
				if (!json.isNull("from")) {
					obj = new NotiObj();
					obj._froms = FromUser.newInstances(json.getJSONArray("from"));
					if (!json.isNull("id")) {
						obj._id = json.getString("id");
					}
					if (!json.isNull("type")) {
						obj._type = json.getInt("type");
					}
					if (!json.isNull("uid")) {
						obj._uid = json.getString("uid");
					}	
					if (!json.isNull("string")) {
						obj._str = json.getString("string");
					}
					if (!json.isNull("type_str")) {
						obj._type_str = json.getString("type_str");
					}
					if (!json.isNull("comment_id")) {
						obj._comment_id = json.getString("comment_id");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}
	}

	public String _id;
	public String _uid;
	public int _type;
	public String _type_str;
	public boolean _is_viewed = false;
	public long _post_time;
	public NotiObj _obj;
	public PopupEvent extra;
	
	/**
	 * Returns null when the string does not parse as a JSON object.
	 */
	public static Notification newInstance(String json_str) {		
		try {
			JSONObject json = new JSONObject(json_str);
			return newInstance(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static Notification newInstance(JSONObject json) {
		Notification obj = null;
		try {
			// id is the only required key.
			if (!json.isNull("id")) {
				obj = new Notification();
				obj._id = json.getString("id");
				if (!json.isNull("uid")) {
					obj._uid = json.getString("uid");
				}
				if (!json.isNull("type")) {
					try {
						// The value is read as a string and then parsed, so both 3 and "3" give 3.
						// A value such as "3.0" or "x" fails to parse and leaves _type at 0.
						obj._type = Integer.valueOf(json.getString("type"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}	
				}
				if (!json.isNull("type_str")) {
					obj._type_str = json.getString("type_str");
				}
				if (!json.isNull("isViewed")) {
					try {
						// Any nonzero number counts as viewed: "0" gives false and "2" gives true.
						// Text that cannot be parsed leaves the flag false.
						obj._is_viewed = (Integer.valueOf(json.getString("isViewed")) != 0);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}				
				if (!json.isNull("postTime")) {
					try {
						obj._post_time = Long.valueOf(json.getString("postTime"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				if (!json.isNull("obj")) {
					obj._obj = NotiObj.newInstance(json.getJSONObject("obj"));
				}
				if (!json.isNull("extra")) {
					obj.extra = PopupEvent.newInstanceForNotification(json.getJSONObject("extra"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static ArrayList<Notification> getInstances(String json_str) {
		ArrayList<Notification> notis = new ArrayList<Notification>();
		if (!TextUtils.isEmpty(json_str)) {
			try {
				JSONObject json = new JSONObject(json_str);
				// Either key makes the response acceptable. When both are present, "notifys" is
				// read last and takes the place of "Events".
				if(!json.isNull("Events") || !json.isNull("notifys")) {
					
					JSONArray events = null;
					
					if(!json.isNull("Events")) {
						events = json.getJSONArray("Events");
					}
					if(!json.isNull("notifys")) {
						events = json.getJSONArray("notifys");
					}
					
					if (events == null) { return null; }
					
					// A malformed element ends the loop through the catch below, and the
					// notifications read so far are returned.
					for (int i=0; i < events.length(); i++) {
						Notification event = newInstance(events.getJSONObject(i));
						if (event != null) {
							notis.add(event);
						}
					}
					return notis;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return notis;
	}
}
