/*
 * Holds one user's entry in a club ranking and parses lists of them from JSON. getInstances reads
 * the club_rankings array from the top-level object of a string and passes each element to
 * newInstance, keeping only the elements that produce an object. Optional keys that are absent or
 * null leave numbers at 0 and strings at null.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingItem implements Serializable {
	
	private final static String TAG = RankingItem.class.getSimpleName();
	
	int recordId = 0;
	public void setRecordId(int recordId){ this.recordId = recordId; }
	public int getRecordId(){ return recordId; }
	
	String totalTime;
	public void setTotalTime(String totalTime){this.totalTime = totalTime;}
	public String getTotalTime(){return totalTime;}
	
	double duration_days;
	public void setDuration_days(double duration_days){this.duration_days = duration_days;}
	public double getDuration_days(){return duration_days;}
	
	long uid;
	public void setUid(long uid){this.uid = uid;}
	public long getUid(){return uid;}
	
	String user_name;
	public void setUser_name(String user_name){this.user_name = user_name;}
	public String getUser_name(){return user_name;}
	
	String user_icon;
	public void setUser_icon(String user_icon){this.user_icon = user_icon;}
	public String getUser_icon(){return user_icon;}
	
	double dist;
	public void setDist(double dist){this.dist = dist;}
	public double getDist(){return dist;}
	
	double ranking;
	public void setRanking(double ranking){this.ranking = ranking;}
	public double getRanking(){return ranking;}
	
	double previous_ranking;
	public void setPrevious_ranking(double previous_ranking){this.previous_ranking = previous_ranking;}
	public double getPrevious_ranking(){return previous_ranking;}
	
	public RankingItem(){}
	
	/**
	 * Returns null unless uid and user_name are both present and non-null; the other seven keys
	 * are optional.
	 */
	public static RankingItem newInstance(JSONObject json){
		RankingItem inst = null;
		try {
			if(!json.isNull("uid") && !json.isNull("user_name")){
				inst = new RankingItem();
				inst.setUid(json.getLong("uid"));
				inst.setUser_name(json.getString("user_name"));
				if(!json.isNull("user_icon")) inst.setUser_icon(json.getString("user_icon"));
				if(!json.isNull("dist")) inst.setDist(json.getDouble("dist"));
				if(!json.isNull("ranking")) inst.setRanking(json.getDouble("ranking"));
				if(!json.isNull("previous_ranking")) inst.setPrevious_ranking(json.getDouble("previous_ranking"));
				if(!json.isNull("duration_days")) inst.setDuration_days(json.getDouble("duration_days"));
				if(!json.isNull("total_time")) inst.setTotalTime(json.getString("total_time"));
				if(!json.isNull("record_id")) inst.setRecordId(json.getInt("record_id"));
			}
		} catch (JSONException e) {
			// If a value has the wrong type, such as a non-numeric dist, the exception leaves the
			// partly filled item as the result.
			e.printStackTrace();
		}
		
		return inst;
	}
	
	public static ArrayList<RankingItem> getInstances(String jsonString){
		// Always returns a list, never null: it is empty for an empty string, a missing array or
		// text that cannot be parsed.
		ArrayList<RankingItem> list = new ArrayList<RankingItem>();
		if(!TextUtils.isEmpty(jsonString)){
			try {
				JSONObject json = new JSONObject(jsonString);
				if(!json.isNull("club_rankings")){
					JSONArray array = json.getJSONArray("club_rankings");
					// An element that is not an object throws and ends the loop, keeping items
					// already added; with three elements and a bad second one, only the first is
					// returned.
					for(int i=0; i<array.length(); i++){
						RankingItem inst = RankingItem.newInstance(array.getJSONObject(i));
						if(inst!=null) list.add(inst);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
