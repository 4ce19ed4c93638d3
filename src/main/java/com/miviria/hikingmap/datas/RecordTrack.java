/*
 * Parses a list of recorded tracks from the tracks array of a JSON string. Each track has an id,
 * name, type, target id, GPX path, compressed binary path and optional raw JSON. getInstances runs
 * the loop and keeps only the entries for which newInstance returns an object.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordTrack {
	
	public static final int TRACK_TYPE_RACE = 0;
	public static final int TRACK_TYPE_HIKING = 1;

    private int id;
    public void setId(int id){this.id = id;}
    public int getId(){return id;}
	
	private String tName;
	public void settName(String tName){this.tName= tName;}
	public String gettName(){return tName;}
	
	private String gpxPath;
	public void setGpxPath(String gpxPath){this.gpxPath = gpxPath;}
	public String getGpxPath(){return gpxPath;}

    private String binZipPath;
    public void setBinZipPath(String binZipPath){this.binZipPath = binZipPath;}
	public String getBinZipPath(){return binZipPath;}
	
	private int sType;
	public void setsType(int sType){this.sType = sType;}
	public int getsType(){return sType;}
	
	private int targetId;
	public void setTargetId(int targetId){this.targetId = targetId;}
	public int getTargetId(){return targetId;}
	
	private String tJson;
	public void settJson(String tJson){this.tJson = tJson;}
	public String gettJson(){return tJson;}
	
	public static ArrayList<RecordTrack> getInstances(String jsonString){
		// Always returns a list: it is empty for an empty string, a missing tracks key or text
		// that is not a JSON object.
		ArrayList<RecordTrack> tracks = new ArrayList<RecordTrack>();
		if(!TextUtils.isEmpty(jsonString)){
			try {
				JSONObject json = new JSONObject(jsonString);
				if(!json.isNull("tracks")){
					JSONArray array = json.getJSONArray("tracks");
					// An element that is not an object throws and ends the loop, so the tracks
					// parsed before it are still returned.
					for(int i=0; i<array.length(); i++){
						RecordTrack track = newInstance(array.getJSONObject(i));
						if(track!=null) tracks.add(track);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tracks;
	}
	
	private static RecordTrack newInstance(JSONObject json){
		RecordTrack inst = null;
        try {
            // All six keys must be present and non-null or the entry is skipped; for example, a
            // track whose bin_zip_path is null is dropped even if its track_path is set.
            if(!json.isNull("id") &&!json.isNull("track_name") && !json.isNull("track_type") && !json.isNull("target_id") && !json.isNull("track_path") && !json.isNull("bin_zip_path")){
                inst = new RecordTrack();
                inst.setId(json.getInt("id"));
                inst.settName(json.getString("track_name"));
                inst.setsType(json.getInt("track_type"));
                inst.setTargetId(json.getInt("target_id"));
                // The JSON key track_path fills gpxPath, and bin_zip_path fills binZipPath.
                inst.setGpxPath(json.getString("track_path"));
                inst.setBinZipPath(json.getString("bin_zip_path"));
                if(!json.isNull("track_json")) inst.settJson(json.getString("track_json"));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
		
		return inst;
	}
}
