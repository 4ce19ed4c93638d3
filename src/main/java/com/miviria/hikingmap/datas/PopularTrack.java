/*
 * Parses the "tracks" array of a server JSON reply into PopularTrack entries, keeping every value
 * as a string. getInstances loops over the array and keeps each non-null result of newInstance.
 * newInstance requires link_id, cnt and medal_name, and adds medal_link, node_name and city when
 * they are present.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularTrack {

	private String linkId;
	private String cnt;
	private String medal_name;
	private String medal_link;
	private String node_name;
	private String city;

	public void setNode_name(String node_name) {
		this.node_name = node_name;
	}

	public String getNode_name() {
		return node_name;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setCnt(String cnt) {
		this.cnt = cnt;
	}

	public String getCnt() {
		return cnt;
	}

	public void setMedal_name(String medal_name) {
		this.medal_name = medal_name;
	}

	public String getMedal_name() {
		return medal_name;
	}

	public void setMedal_link(String medal_link) {
		this.medal_link = medal_link;
	}

	public String getMedal_link() {
		return medal_link;
	}

	public static ArrayList<PopularTrack> getInstances(String _json_string) {
		ArrayList<PopularTrack> popularTracks = new ArrayList<PopularTrack>();

		// A null or empty string, a missing "tracks" key or malformed JSON each give an empty
		// list. An element that is not an object stops the loop but keeps the tracks added before
		// it.
		if (!TextUtils.isEmpty(_json_string)) {
			try {
				JSONObject o = new JSONObject(_json_string);

				if (!o.isNull("tracks")) {
					JSONArray tracks = o.getJSONArray("tracks");
					for (int i = 0; i < tracks.length(); i++) {
						PopularTrack t = PopularTrack.newInstance(tracks.getJSONObject(i));
						if (t != null) {
							popularTracks.add(t);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return popularTracks;
	}

	public static PopularTrack newInstance(JSONObject _jObject) {
		PopularTrack track = null;
		try {

			// A missing required key returns null, so the caller drops that element. getString
			// also turns a numeric cnt into its text form.
			if ((_jObject.isNull("link_id") == false && _jObject.isNull("cnt") == false && _jObject.isNull("medal_name") == false)) {
				track = new PopularTrack();
				track.setLinkId(_jObject.getString("link_id"));
				track.setCnt(_jObject.getString("cnt"));
				track.setMedal_name(_jObject.getString("medal_name"));

				if (_jObject.isNull("medal_link") == false)
					track.setMedal_link(_jObject.getString("medal_link"));

				if (_jObject.isNull("node_name") == false)
					track.setNode_name(_jObject.getString("node_name"));

				if (_jObject.isNull("city") == false)
					track.setCity(_jObject.getString("city"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return track;
	}

}
