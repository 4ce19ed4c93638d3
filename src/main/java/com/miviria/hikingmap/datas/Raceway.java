/*
 * Parses a raceway ranking response from a JSON string into a Serializable Raceway holding group
 * settings, the route's id, name and description, an optional map and its club rankings.
 * newInstance fills it, passing the map text to MwMap.getInstance and the raceway object to
 * RankingItem.getInstances. A key that is absent or JSON null leaves its field at the Java
 * default, and rankingType is never set here.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Raceway implements Serializable {
	
	private final static String TAG = Raceway.class.getSimpleName();
	
	String genderType;
	public void setGenderType(String genderType){ this.genderType = genderType; }
	public String getGenderType(){ return genderType; }
	
	String groupType;
	public void setGroupType(String groupType){ this.groupType = groupType; }
	public String getGroupType(){ return groupType; }
	
	int groupGender;
	public void setGroupGender(int groupGender){ this.groupGender = groupGender; }
	public int getGroupGender(){ return groupGender; }
	
	int rankingCount;
	public void setRankingCount(int rankingCount){ this.rankingCount = rankingCount; }
	public int getRankingCount(){ return rankingCount; }
	
	int rankingType;
	public void setRankingType(int rankingType){ this.rankingType = rankingType; }
	public int getRankingType(){ return rankingType; }
	
	String racewayDesc;
	public void setRacewayDesc(String racewayDesc){ this.racewayDesc = racewayDesc; }
	public String getRacewayDesc(){ return racewayDesc; }
	
	long racewayId;
	public void setRacewayId(long racewayId){ this.racewayId = racewayId; }
	public long getRacewayId(){ return racewayId; }
	
	String racewayName;
	public void setRacewayName(String racewayName){ this.racewayName = racewayName; }
	public String getRacewayName(){ return racewayName; }
	
	// transient: its LatLng points are not Serializable, so a rebuilt screen has no map.
	transient MwMap mwMap;
	public void setMwMap(MwMap mwMap){ this.mwMap = mwMap; }
	public MwMap getMwMap(){ return mwMap; }
	
	ArrayList<RankingItem> rankingItems;
	public void setRankingItems(ArrayList<RankingItem> rankingItems){ this.rankingItems = rankingItems; }
	public ArrayList<RankingItem> getRankingItems(){ return rankingItems; }
	
	public Raceway(){}
	
	public static Raceway newInstance(String jsonString){
		Raceway inst = null;
		if(!TextUtils.isEmpty(jsonString)){
			try {
				JSONObject json = new JSONObject(jsonString);
				// All three keys must be present and non-null or the result stays null; the two
				// optional group strings are read only after this check.
				if(!json.isNull("raceway") && !json.isNull("group_gender") && !json.isNull("ranking_count")){
					inst = new Raceway();
					inst.setGroupGender(json.getInt("group_gender"));
					inst.setRankingCount(json.getInt("ranking_count"));
					if(!json.isNull("overall_type")) inst.setGenderType(json.getString("overall_type"));
					if(!json.isNull("group_type")) inst.setGroupType(json.getString("group_type"));
					JSONObject raceway = json.getJSONObject("raceway");
					// Without a raceway id the method still returns an instance with group
					// settings, but with racewayId 0 and no name, description, map or rankings.
					if(!raceway.isNull("id")){
						inst.setRacewayId(raceway.getLong("id"));
						if(!raceway.isNull("route_name")) inst.setRacewayName(raceway.getString("route_name"));
						if(!raceway.isNull("desc")) inst.setRacewayDesc(raceway.getString("desc"));
						if(!raceway.isNull("map_json")) {
							MwMap mwMap = MwMap.getInstance(raceway.getString("map_json"));
							// A map string that MwMap cannot build leaves mwMap null instead of
							// failing the whole parse.
							if(mwMap!=null){
								inst.setMwMap(mwMap);
							}
						}
						if(!raceway.isNull("club_rankings")) {
							Log.e(TAG, "DebugRaceway club_rankings");
							// RankingItem.getInstances takes a string and looks for club_rankings
							// at its top level, so the raceway object is turned back into text and
							// parsed again.
							inst.setRankingItems(RankingItem.getInstances(raceway.toString()));
						}
					}
				}
			} catch (JSONException e) {
				// A JSONException thrown after the instance is created, such as a non-numeric
				// group_gender, returns the partly filled instance rather than null.
				e.printStackTrace();
			}
		}
		
		return inst;
	}
}
