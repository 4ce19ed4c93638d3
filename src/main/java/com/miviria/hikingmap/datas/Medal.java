/*
 * Turns server JSON into Medal objects, each holding a nested Content with the medal's payload.
 * Four list parsers each read a different top-level array ("Medals", "Missions", "vipMedals",
 * "omMedals") and hand each element to one of three per-record builders. Each builder checks its
 * required keys, fills the id, type and link, then calls the matching Content factory. getTypeRes
 * turns the numeric type into a drawable through the s_medal_res table. The two comparators order
 * parsed medals by the Content's peak time and mountain type.
 */
package com.miviria.hikingmap.datas;

import android.util.Log;

import com.miviria.hikingmap.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One medal record. The id, type, date and link come from the record itself, while everything
 * shown about the medal sits in content.
 */
public class Medal{
	/**
	 * Type codes are used directly as indexes into s_medal_res, so each value must match its slot
	 * in that table.
	 */
	public static final int TYPE_ULTRA_MARATHON =  1;
	public static final int TYPE_SUB_3 =  3;
	public static final int TYPE_SUB_4 =  4;
	public static final int TYPE_SUB_5 =  5;
	public static final int TYPE_MATATHON =  6;
	public static final int TYPE_HELF_MATATHON =  7;
	public static final int TYPE_TRIATHION_226K =  10;
	public static final int TYPE_TRIATHION_113K =  11;
	public static final int TYPE_TRIATHION_51K =  12;
	public static final int TYPE_TRIATHION_25K =  13;
	public static final int TYPE_DUATHION =  14;
	/**
	 * Declared out of numeric order; because s_medal_res is indexed by value, slot 16 holds the
	 * ascent icon and slot 17 the 200k icon.
	 */
	public static final int TYPE_RACE_BIKE_200K_1 =  17;
	public static final int TYPE_RACE_BIKE_ASCENT_1 =  16;
	public static final int TYPE_RACE_BIKE_100K_1 =  18;
	public static final int TYPE_RUN_100K =  21;
	public static final int TYPE_RUN_200K =  22;
	public static final int TYPE_RUN_300K =  23;
	public static final int TYPE_RUN_400K =  24;
	public static final int TYPE_RUN_500K =  25;
	public static final int TYPE_RUN_600K =  26;
	public static final int TYPE_RUN_700K =  27;
	public static final int TYPE_RUN_800K =  28;

	public static final int TYPE_BIKE_300K =  33;
	public static final int TYPE_BIKE_400K =  34;
	public static final int TYPE_BIKE_500K =  35;
	public static final int TYPE_BIKE_600K =  36;
	public static final int TYPE_BIKE_700K =  37;
	public static final int TYPE_BIKE_800K =  38;
	public static final int TYPE_BIKE_900K =  39;
	public static final int TYPE_BIKE_1000K =  40;

	public static final int TYPE_SWIM_10K =  41;
	public static final int TYPE_SWIM_20K =  42;
	public static final int TYPE_SWIM_30K =  43;
	public static final int TYPE_SWIM_40K =  44;
	public static final int TYPE_SWIM_50K =  45;

	public static final int TYPE_RACE_BIKE_ASCENT =  50;
	public static final int TYPE_RACE_BIKE_100K =  51;
	public static final int TYPE_RACE_BIKE_200K =  52;
	public static final int TYPE_RACE_BIKE_300K =  53;
	public static final int TYPE_RACE_BIKE_400K =  54;
	public static final int TYPE_RACE_BIKE_500K =  55;
	public static final int TYPE_RACE_BIKE_OVER_500K =  60;

	public static final int TYPE_RUN_10UP =  61;
	public static final int TYPE_RUN_10K =  62;
	public static final int TYPE_RUN_9K =  63;

	/**
	 * Lies past the end of s_medal_res (indexes 0 to 63), so getTypeRes returns 0 for this type.
	 */
	public static final int TYPE_RACE_WAY =  102;


    /**
     * Placeholder text shaped like an hours:minutes:seconds time.
     */
    public static final String NONE_RESULT = "--:--:--";


	/**
	 * Indexed by type code; a 0 entry means that code has no icon. Entries are positional, so
	 * inserting or removing one shifts the icon of every later code.
	 */
	static int[] s_medal_res = {0,
			R.drawable.awardicon_um,						//1
			0,
			R.drawable.awardicon_sub3,					//3
			R.drawable.awardicon_sub4,					//4
			R.drawable.awardicon_sub5,					//5
			R.drawable.awardicon_m,						//6
			R.drawable.awardicon_hm,						//7
			0,
			0,
			R.drawable.awardiconion_triathion_226k,		//10
			R.drawable.awardiconion_triathion_113k,		//11
			R.drawable.awardiconion_triathion_51k,		//12
			R.drawable.awardiconion_triathion_25k,		//13
			R.drawable.awardiconion_duathion,			//14
			0,
			R.drawable.awardiconbike_ascent,				//16
			R.drawable.awardiconbike_200k,				//17
			R.drawable.awardiconbike_100k,				//18
			0,
			0,
			R.drawable.awardicon_100k,					//21
			R.drawable.awardicon_200k,					//22
			R.drawable.awardicon_300k,					//23
			R.drawable.awardicon_400k,					//24
			R.drawable.awardicon_500k,					//25
			R.drawable.awardicon_600k,					//26
			R.drawable.awardicon_700k,					//27
			R.drawable.awardicon_800k,					//28
			0,0,0,0,
			R.drawable.awardiconbike_month300k,			//33
			R.drawable.awardiconbike_month400k,			//34
			R.drawable.awardiconbike_month500k,			//35
			R.drawable.awardiconbike_month600k,			//36
			R.drawable.awardiconbike_month700k,			//37
			R.drawable.awardiconbike_month800k,			//38
			R.drawable.awardiconbike_month900k,			//39
			R.drawable.awardiconbike_month1000k,			//40
			R.drawable.awardiconswim_month10k,			//41
			R.drawable.awardiconswim_month20k,			//42
			R.drawable.awardiconswim_month30k,			//43
			R.drawable.awardiconswim_month40k,			//44
			R.drawable.awardiconswim_month50k,			//45

			0,
			0,
			0,
			0,
			R.drawable.awardiconbike_ascent,				//50
			R.drawable.awardiconbike_100k,				//51
			R.drawable.awardiconbike_200k,				//52
			R.drawable.awardiconbike_300k,				//53
			R.drawable.awardiconbike_400k,				//54
			R.drawable.awardiconbike_500k,				//55
			0,
			0,
			0,
			0,
			R.drawable.awardiconbike_xxxk,				//60
			R.drawable.awardicon_10up,					//61
			R.drawable.awardicon_10k,					//62
			R.drawable.awardicon_9k						//63
	};

	/**
	 * Stays 0 unless newInstance finds a "completed" key; the VIP and OM builders never set it.
	 */
	int completed;
	/**
	 * Required by the VIP and OM builders but optional for standard medals, where it stays 0 if
	 * absent.
	 */
	long linkId;
	long id;
	int type;
	long date;
	/**
	 * Not read from JSON; list parsers that take a userId or queryId argument stamp it on each
	 * medal. It is null from getInstances and getMissionInstances.
	 */
	String queryId;
	Content content;
	/**
	 * Null until setMedalOwners is called; no parser here fills it.
	 */
	ArrayList<MedalOwner> medalOwners;

	/**
	 * Numeric fields default to 0 and content stays null until a factory sets it.
	 */
	public Medal(){
		completed = 0;
		medalOwners = null;
	}

	/**
	 * Bounds-checked lookup. For example, type 6 returns awardicon_m, type 2 hits a gap and
	 * returns 0, and type 102 is at least the table length of 64, so it returns 0 without
	 * indexing.
	 */
	public int getTypeRes(){
		if(type < 0 || type >= s_medal_res.length)
			return 0;

		return s_medal_res[type];
	}

	public void setCompleted(int completed){
		this.completed = completed;
	}

	public int getCompleted(){
		return completed;
	}

	public void setMedalOwners(ArrayList<MedalOwner> medalOwners){
		this.medalOwners = medalOwners;
	}

	public ArrayList<MedalOwner> getMedalOwners(){
		return medalOwners;
	}



	public void setLinkId(long linkId){
		this.linkId = linkId;
	}
	
	public long getLinkId(){
		return linkId;
	}

	public void setId(long id){
		this.id = id;
	}
	
	public long getId(){
		return id;
	}
			
	public void setType(int type){
		this.type = type;
	}
	
	public int getType(){
		return type;
	}
	
	public void setDate(long date){
		this.date = date;
	}
	
	public long getDate(){
		return date;
	}
	
	public void setContent(Content content){
		this.content = content;
	}
	
	public Content getContent(){
		return content;
	}

	public void setQueryId(String queryId){
		this.queryId = queryId;
	}

	public String getQueryId(){
		return queryId;
	}

	/**
	 * Never returns null. A missing or null "Medals" key gives an empty list, and records lacking
	 * a required key are skipped. A JSONException, such as malformed text or a non-object element,
	 * is logged and ends the loop, so the medals parsed before it are still returned.
	 */
	public static ArrayList<Medal> getInstances(String text){
		ArrayList<Medal> array = new ArrayList<Medal>();
	    
	    try{
	    	JSONObject jsonObject = new JSONObject(text);
	    	 if(!jsonObject.isNull("Medals")){
	    		JSONArray recArray = jsonObject.getJSONArray("Medals");
	    		for(int i=0;i<recArray.length();i++){
	    			JSONObject mobj = recArray.getJSONObject(i);
	    			Medal md = newInstance(mobj);
	    			if(md==null)
	    				continue;
	    			
	    			array.add(md);
	    		}
	    	 }
	    }catch (JSONException e) {
			e.printStackTrace();
	    }
	    return array;
	}
	/**
	 * Same flow as getInstances, but reads "vipMedals", builds each record with newVipInstance and
	 * stamps userId as each medal's queryId. The count and missing-key cases are logged at error
	 * level.
	 */
	public static ArrayList<Medal> getVipMedalInstances(String text,String userId){
		ArrayList<Medal> array = new ArrayList<Medal>();

		try{
			JSONObject jsonObject = new JSONObject(text);
			if(!jsonObject.isNull("vipMedals")){
				JSONArray recArray = jsonObject.getJSONArray("vipMedals");
				Log.e("vipMedals","getVipMedalInstances>> "+recArray.length());
				for(int i=0;i<recArray.length();i++){
					JSONObject mobj = recArray.getJSONObject(i);
					Medal md = newVipInstance(mobj);
					if(md==null)
						continue;
					md.setQueryId(userId);
					array.add(md);
				}
			}else{
				Log.e("vipMedals","getVipMedalInstances not found vip medals");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
	/**
	 * Mirrors getVipMedalInstances for the "omMedals" array, using newOmInstance and stamping
	 * userId as the queryId.
	 */
	public static ArrayList<Medal> getOmMedalInstances(String text,String userId){
		ArrayList<Medal> array = new ArrayList<Medal>();

		try{
			JSONObject jsonObject = new JSONObject(text);
			if(!jsonObject.isNull("omMedals")){
				JSONArray recArray = jsonObject.getJSONArray("omMedals");
				Log.e("omMedals","getOmMedalInstances>> "+recArray.length());
				for(int i=0;i<recArray.length();i++){
					JSONObject mobj = recArray.getJSONObject(i);
					Medal md = newOmInstance(mobj);
					if(md==null)
						continue;
					md.setQueryId(userId);
					array.add(md);
				}
			}else{
				Log.e("omMedals","getOmMedalInstances not found om medals");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
	/**
	 * Missions go through the same newInstance as ordinary medals, so each one needs id, type,
	 * content and date. Its mission fields are filled by the name/statement/state branch of
	 * Content.getInstances. No queryId is set.
	 */
	public static ArrayList<Medal> getMissionInstances(String text){
		ArrayList<Medal> array = new ArrayList<Medal>();

		try{
			JSONObject jsonObject = new JSONObject(text);
			if(!jsonObject.isNull("Missions")){
				JSONArray recArray = jsonObject.getJSONArray("Missions");
				Log.e("Medal","getMissionInstances>> "+recArray.length());
				for(int i=0;i<recArray.length();i++){
					JSONObject mobj = recArray.getJSONObject(i);
					Medal md = newInstance(mobj);
					if(md==null)
						continue;
					Log.e("Medal","add medal");
					array.add(md);
				}
			}else{
				Log.e("Medal","getMissionInstances not found Missions");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
	/**
	 * Identical to getInstances except that every parsed medal gets the given queryId.
	 */
	public static ArrayList<Medal> getInstancesNew(String text,String queryId){
		ArrayList<Medal> array = new ArrayList<Medal>();

		try{
			JSONObject jsonObject = new JSONObject(text);
			if(!jsonObject.isNull("Medals")){
				JSONArray recArray = jsonObject.getJSONArray("Medals");
				for(int i=0;i<recArray.length();i++){
					JSONObject mobj = recArray.getJSONObject(i);
					Medal md = newInstance(mobj);
					if(md==null)
						continue;
					md.setQueryId(queryId);
					array.add(md);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
	/**
	 * Returns null when id, type, content or date is missing or JSON null. The id, type and date
	 * are read with getString and then parsed, so both quoted and bare numbers are accepted. A
	 * non-numeric value throws NumberFormatException, which is not caught here. A JSONException
	 * after construction is logged, and the partly filled Medal is still returned.
	 */
	private static Medal newInstance(JSONObject jsonObject){
	    Medal data = null;
		try{
		    if(jsonObject.isNull("id")
		    	|| jsonObject.isNull("type")
		    	|| jsonObject.isNull("content")
		    	|| jsonObject.isNull("date")
		    	) {
		    	return null;
		    }

	        data = new Medal();
	        
	    	data.setId( Long.parseLong(jsonObject.getString("id")));
	    	data.setType( Integer.parseInt(jsonObject.getString("type")));
	    	data.setDate( Long.parseLong(jsonObject.getString("date")));
	    	// Optional here, unlike in the VIP and OM builders, so a standard medal without a link
	    	// keeps linkId 0.
	    	if(!jsonObject.isNull("link_id")){
	    		data.setLinkId(jsonObject.getLong("link_id"));
	    	}
	    	if(!jsonObject.isNull("completed"))
	    		data.setCompleted(jsonObject.getInt("completed"));

			// Receives the whole record; the factory reads the nested "content" object itself.
			data.setContent( Content.getInstances(jsonObject) );

		} catch (JSONException e){
            e.printStackTrace();
        }
	    
	    return data;
	}
	/**
	 * Requires "json" and "link_id" instead of "content" and "date", so date stays 0 for VIP
	 * medals. The Content is parsed from the text stored under "json".
	 */
	private static Medal newVipInstance(JSONObject jsonObject){
		Medal data = null;
		try{
			if(jsonObject.isNull("id")
					|| jsonObject.isNull("type")
					|| jsonObject.isNull("json")
					|| jsonObject.isNull("link_id")
					) {
				return null;
			}

			data = new Medal();

			data.setId( Long.parseLong(jsonObject.getString("id")));
			data.setType( Integer.parseInt(jsonObject.getString("type")));
			data.setLinkId(jsonObject.getLong("link_id"));

			data.setContent( Content.getVipInstances(jsonObject) );

		} catch (JSONException e){
			e.printStackTrace();
		}

		return data;
	}
	/**
	 * Same required keys and failure handling as newVipInstance; only the Content factory differs.
	 */
	private static Medal newOmInstance(JSONObject jsonObject){
		Medal data = null;
		try{
			if(jsonObject.isNull("id")
					|| jsonObject.isNull("type")
					|| jsonObject.isNull("json")
					|| jsonObject.isNull("link_id")
					) {
				return null;
			}

			data = new Medal();

			data.setId( Long.parseLong(jsonObject.getString("id")));
			data.setType( Integer.parseInt(jsonObject.getString("type")));
			data.setLinkId(jsonObject.getLong("link_id"));

			data.setContent( Content.getOmInstances(jsonObject) );

		} catch (JSONException e){
			e.printStackTrace();
		}

		return data;
	}
	/**
	 * Sorts newest first. peakOfTime is multiplied by 1000 to give milliseconds, so it is treated
	 * as seconds. Only the calendar year and day-of-year in the default time zone are compared,
	 * and the time of day is ignored. On the same day, the larger mountainType comes first, so
	 * types 3 and 1 sort as 3 then 1. Both medals need a non-null Content; every parser here sets
	 * one, but a bare new Medal() does not.
	 */
	static Comparator<Medal> comparatorByDate(){
		Comparator<Medal> comparator = new Comparator<Medal>() {

			public int compare(Medal arg0, Medal arg1) {
				Calendar c0 = Calendar.getInstance();
				Calendar c1 = Calendar.getInstance();
				
				c0.setTime(new Date(arg0.getContent().getPeakOfTime()*1000));
				c1.setTime(new Date(arg1.getContent().getPeakOfTime()*1000));
				
				if(c0.get(Calendar.YEAR)==c1.get(Calendar.YEAR)){
					if(c0.get(Calendar.DAY_OF_YEAR)==c1.get(Calendar.DAY_OF_YEAR)){
						if(arg0.getContent().getMountainType() == arg1.getContent().getMountainType())
							return 0;
						else if(arg0.getContent().getMountainType() < arg1.getContent().getMountainType())
							return 1;
						else
							return -1;
					}else if(c0.get(Calendar.DAY_OF_YEAR)<c1.get(Calendar.DAY_OF_YEAR)){
						return 1;
					}else{
						return -1;
					}
				}else if(c0.get(Calendar.YEAR)<c1.get(Calendar.YEAR)){
					return 1;
				}else{
					return -1;
				}
			}
		};
		return comparator;
	}
	
	/**
	 * Orders by mountainType, largest first, and breaks ties with the later peakOfTime first. It
	 * returns 0 only when both values match, and like comparatorByDate it needs a non-null Content
	 * on both medals.
	 */
	static Comparator<Medal> comparatorByMountainType(){
		Comparator<Medal> comparator = new Comparator<Medal>() {

			public int compare(Medal arg0, Medal arg1) {
				if(arg0.getContent().getMountainType() == arg1.getContent().getMountainType()){
					if(arg0.getContent().getPeakOfTime() == arg1.getContent().getPeakOfTime())
						return 0;
					else if(arg0.getContent().getPeakOfTime() < arg1.getContent().getPeakOfTime())
						return 1;
					else
						return -1;
				}else if(arg0.getContent().getMountainType() < arg1.getContent().getMountainType()){
					return 1;
				}else{
					return -1;
				}
			}
		};
		return comparator;
	}
	
	/**
	 * One holder for several payload shapes: race results, monthly distance, missions, VIP and OM
	 * peak data. Which fields are filled depends on the factory used and on the keys present;
	 * unset numbers stay 0 and unset strings or lists stay null.
	 */
	public static class Content{
	    long recordId;
		String raceName;
		String raceResult;
		String medalLink;
		long peakOfTime;
		int peakTimes;
		double monthDist;
		int month;
		int year;
		String medalName;
		long mountainType;
		int ranking;
		String clickAction;
		ArrayList<String> rids;
		JSONArray peaks;
        double lat;
        double lon;
        String userDefineMedal;

		String missionState;
		String missionName;
		String missionStatement;
		int missionPercent;

		public int getMissionPercent() {
			return missionPercent;
		}

		public void setMissionPercent(int missionPercent) {
			this.missionPercent = missionPercent;
		}

		public void setMissionName(String missionName) {
			this.missionName = missionName;
		}

		public String getMissionName() {
			return missionName;
		}

		public void setMissionStatement(String missionStatement) {
			this.missionStatement = missionStatement;
		}

		public String getMissionStatement() {
			return missionStatement;
		}

		public String getMissionState() {
			return missionState;
		}

		public void setMissionState(String missionState) {
			this.missionState = missionState;
		}

		public void setLat(double lat){
            this.lat = lat;
        }

        public double getLat(){
            return lat;
        }

        public void setLon(double lon){
            this.lon = lon;
        }

        public double getLon(){
            return lon;
        }

		public void setMountainType(long mountainType){
			this.mountainType = mountainType;
		}
		
		public long getMountainType(){
			return mountainType;
		}
		
		public void setRids(ArrayList<String> rids){
			this.rids = rids;
		}
		
		public ArrayList<String> getRids(){
			return rids;
		}
		
		public void setMedalLink(String medalLink){
			this.medalLink = medalLink;
		}
		
		public String getMedalLink(){
			return medalLink;
		}

        public void setUserDefineMedal(String medalName){
            this.userDefineMedal = medalName;
        }

        public String getUserDefineMedal(){
            return userDefineMedal;
        }
		
		public void setRecordId(long recordId){
			this.recordId = recordId;
		}
		
		public long getRecordId(){
			return recordId;
		}
		
		public void setRaceName(String raceName){
			this.raceName = raceName;
		}
		
		public String getRaceName(){
			return raceName;
		}
		
		public void setRaceResult(String raceResult){
			this.raceResult = raceResult;
		}
		
		public String getRaceResult(){
			return raceResult;
		}
		
		public void setYear(int year){
			this.year = year;
		}
		
		public int getYear(){
			return year;
		}
		
		public void setMonth(int month){
			this.month = month;
		}
		
		public int getMonth(){
			return month;
		}
		
		public void setMonthDist(double monthDist){
			this.monthDist = monthDist;
		}
		
		public double getMonthDist(){
			return monthDist;
		}
		
		public void setMedalName(String medalName){
			this.medalName = medalName;
		}
		
		public String getMedalName(){
			return medalName;
		}
		
		public void setPeakOfTime(long peakOfTime){
			this.peakOfTime = peakOfTime;
		}
		
		public long getPeakOfTime(){
			return peakOfTime;
		}
		
		public void setPeakTimes(int peakTimes){
			this.peakTimes = peakTimes;
		}
		
		public int getPeakTimes(){
			return peakTimes;
		}

		public void setRanking(int ranking){
			this.ranking = ranking;
		}

		public int getRanking(){
			return ranking;
		}

		public void setPeaks(JSONArray peaks){
			this.peaks = peaks;
		}

		public JSONArray getPeaks(){
			return peaks;
		}

		public void setClickAction(String clickAction){
			this.clickAction = clickAction;
		}

		public String getClickAction(){
			return clickAction;
		}

		/**
		 * Reads the record's "content" child. The race, monthly-distance and mission groups are
		 * exclusive and tried in that order; for example, content holding race_name, race_result
		 * and year fills only the race fields. The keys after that group are read whatever group
		 * matched. A JSONException keeps the fields set so far and skips the rest, and a
		 * non-object "content" yields an empty Content.
		 */
		public static Content getInstances(JSONObject jsonObject){
		    Content data = new Content();
		    try{
                String event = "content";
                JSONObject object = jsonObject.getJSONObject(event);

                if(!object.isNull("medal_link")){
                    data.setMedalLink(object.getString("medal_link"));
                }
                if(!object.isNull("medal_user_define_new")){
                    data.setUserDefineMedal(object.getString("medal_user_define_new"));
                }
                if(!object.isNull("race_name") && !object.isNull("race_result"))
                {
                    // Read only inside the race group, so a record_id without race_name and
                    // race_result is ignored.
                    if(!object.isNull("record_id"))
                        data.setRecordId(Long.parseLong(object.getString("record_id")));
                    data.setRaceName(object.getString("race_name"));
                    data.setRaceResult(object.getString("race_result"));
                }else if(!object.isNull("year") && !object.isNull("month") && !object.isNull("month_dist"))
                {
                    // Values are read as strings and parsed, so a non-numeric year, month or
                    // month_dist throws NumberFormatException out of this method.
                    data.setYear( Integer.parseInt(object.getString("year")));
                    data.setMonth( Integer.parseInt(object.getString("month")));
                    data.setMonthDist( Double.parseDouble(object.getString("month_dist")));
                }else if(!object.isNull("statement")
					&& !object.isNull("state")
					&& !object.isNull("name")){
					Log.e("DebugMedalContent","getInstances: "+object.toString());
					data.setMissionName(object.getString("name"));
					data.setMissionStatement(object.getString("statement"));
					data.setMissionState(object.getString("state"));
					if(!object.isNull("percent"))
						data.setMissionPercent(object.getInt("percent"));
				}
                if(!object.isNull("medal_name")){
                    data.setMedalName(object.getString("medal_name"));
                }
                // Treated as seconds by comparatorByDate, which multiplies it by 1000.
                if(!object.isNull("latest_peak_time"))
                    data.setPeakOfTime( object.getLong("latest_peak_time"));

                if(!object.isNull("m_type"))
                    data.setMountainType( object.getLong("m_type"));
                // Both coordinates must be present; a lone lat or lon is ignored and both stay 0.
                if(!object.isNull("lat") && !object.isNull("lon")){
                	data.setLat(object.getDouble("lat"));
                	data.setLon(object.getDouble("lon"));
				}

                if(!object.isNull("peak_times"))
                    data.setPeakTimes( object.getInt("peak_times") );

                if(!object.isNull("rids")){
                	ArrayList<String> rids = new ArrayList<String>();
                	
                	JSONArray array = object.getJSONArray("rids");
                	// Each element is converted with getString, so numeric ids become their string
                	// form.
                	for(int i=0;i<array.length();i++){
                		rids.add(array.getString(i));
                	}
                	data.setRids(rids);
                }

		    } catch (JSONException e){
	            e.printStackTrace();
	        }
		    return data;
		}

		/**
		 * "json" holds JSON as a string, which is parsed a second time here. If that text is not
		 * valid JSON, the exception is logged and an empty Content is returned.
		 */
		public static Content getVipInstances(JSONObject jsonObject){
			Content data = new Content();
			try{
				String json = jsonObject.getString("json");
				JSONObject object = new JSONObject(json);
				if(!object.isNull("medal_link")){
					data.setMedalLink(object.getString("medal_link"));
				}
				if(!object.isNull("medal_name")){
					data.setMedalName(object.getString("medal_name"));
				}
				if(!object.isNull("peak_times")){
					data.setPeakTimes(object.getInt("peak_times"));
				}
				if(!object.isNull("ranking"))
					data.setRanking(object.getInt("ranking"));

			} catch (JSONException e){
				e.printStackTrace();
			}
			return data;
		}

		/**
		 * Reads the same double-encoded "json" text as getVipInstances, and adds peak_info and
		 * click_action.
		 */
		public static Content getOmInstances(JSONObject jsonObject){
			Content data = new Content();
			try{
				String json = jsonObject.getString("json");
				JSONObject object = new JSONObject(json);
				if(!object.isNull("medal_link")){
					data.setMedalLink(object.getString("medal_link"));
				}
				if(!object.isNull("medal_name")){
					data.setMedalName(object.getString("medal_name"));
				}
				if(!object.isNull("peak_times")){
					data.setPeakTimes(object.getInt("peak_times"));
				}
				// When peak_info is present, its length replaces any peak_times value; for
				// example, peak_times 5 with three peak_info entries leaves peakTimes at 3.
				if(!object.isNull("peak_info")){
					ArrayList<String> rids = new ArrayList<String>();
					JSONArray array = object.getJSONArray("peak_info");
					data.setPeaks(array);
					data.setPeakTimes(array.length());
				}
				if(!object.isNull("click_action"))
					data.setClickAction(object.getString("click_action"));
				if(!object.isNull("ranking"))
					data.setRanking(object.getInt("ranking"));

			} catch (JSONException e){
				e.printStackTrace();
			}
			return data;
		}

	}
}
