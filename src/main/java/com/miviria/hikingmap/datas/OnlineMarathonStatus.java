/*
 * Describes a race status entry shown to the user, with its title, description, award image, type,
 * view URL and click action. getInstances parses the "om_status" array of a response string
 * directly, without a per-element factory, and returns the entries it could build.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMarathonStatus {

	private String viewUrl;
	private String raceName;
	private String raceDesc;
	private long type;
	private String awardPath;
	private String clickAction;
	
	public void setType(long type) {
		this.type = type;
	}
	
	public long getType() {
		return type;
	}
	
	public void setViewUrl(String url) {
		viewUrl = url;
	}
	
	public String getViewUrl() {
		return viewUrl;
	}
	
	public void setRaceName(String name) {
		raceName = name;
	}
	
	public String getRaceName() {
		return raceName;
	}
	
	public void setRaceDesc(String desc) {
		raceDesc = desc;
	}
	
	public String getRaceDesc() {
		return raceDesc;
	}
	
	public void setAwardPath(String path) {
		awardPath = path;
	}
	
	public String getAwardPath() {
		return awardPath;
	}
	
	public void setClickAction(String action) {
		clickAction = action;
	}
	
	public String getClickAction() {
		return clickAction;
	}
	
	/**
	 * Returns an empty list for a null or empty response or a missing "om_status". A JSON error,
	 * such as a non-object element, ends parsing and returns the entries added before it.
	 */
	public static ArrayList<OnlineMarathonStatus> getInstances(String response) {
		ArrayList<OnlineMarathonStatus> status = new ArrayList<OnlineMarathonStatus>();
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject json = new JSONObject(response);
				if(!json.isNull("om_status")) {
					JSONArray jArrays = json.getJSONArray("om_status");	
					for (int i=0; i < jArrays.length(); i++) {
						JSONObject jObj = jArrays.getJSONObject(i);
						// Entries that lack a title or an image are skipped. The other four keys
						// are optional, and when absent their fields stay null or 0.
						if (!jObj.isNull("title") && !jObj.isNull("image")) {
							OnlineMarathonStatus _status = new OnlineMarathonStatus();
							_status.setRaceName(jObj.getString("title"));
							_status.setAwardPath(jObj.getString("image"));
							if(!jObj.isNull("desc")) {
								_status.setRaceDesc(jObj.getString("desc"));
							}
							if(!jObj.isNull("click_action")) {
								_status.setClickAction(jObj.getString("click_action"));
							}
							if(!jObj.isNull("type")) {
								_status.setType(jObj.getLong("type"));
							}
							if(!jObj.isNull("view_url")) {
								_status.setViewUrl(jObj.getString("view_url"));
							}
							status.add(_status);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return status;
	}
}
