/*
 * Parses an activity summary tree: an overall run, bike and swim total with an activity count,
 * optionally followed by yearly totals that each hold monthly totals. getInstances is the entry
 * point; it builds the overall node with newInstance, then passes the whole top-level object to
 * RecordSummaryYear.getInstances, which reads summary_year and uses parseSummaryDetail for each
 * year's monthlyArray. Every level uses this class's fields, and RecordSummaryYear adds the month
 * list. The parsers here never set summaryType.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordSummaryNew {
	
	public static final int TYPE_ALL = 0;
	public static final int TYPE_YEAR = 1;
	public static final int TYPE_MONTH = 2;
	
	private static final String TAG = RecordSummaryNew.class.getSimpleName();

    String names = "";
    public void setNames(String names){this.names = names;}
    public String getNames(){return names;}

	ArrayList<RecordSummaryYear> summaryYears;
	public void setSummaryYears(ArrayList<RecordSummaryYear> summaryYears){this.summaryYears = summaryYears;}
	public ArrayList<RecordSummaryYear> getSummaryYears(){return summaryYears;}
	
	int summaryType;
	public void setSummaryType(int summaryType){this.summaryType = summaryType;}
	public int getSummaryType(){return summaryType;}
	
	int year;
	public void setYear(int year){this.year = year;}
	public int getYear(){return year;}
	
	int month;
	public void setMonth(int month){this.month = month;}
	public int getMonth(){return month;}
	
	double runDistance; 
	public void setRunDistance(double runDistance){this.runDistance = runDistance;}
	public double getRunDistance(){return runDistance;}
	
	double bikeDistance;
	public void setBikeDistance(double bikeDistance){this.bikeDistance = bikeDistance;}
	public double getBikeDistance(){return bikeDistance;}
	
	double swimDistance;
	public void setSwimDistance(double swimDistance){this.swimDistance = swimDistance;}
	public double getSwimDistance(){return swimDistance;}
	
	int sportCount;
	public void setSportCount(int sportCount){this.sportCount = sportCount;}
	public int getSportCount(){return sportCount;}
	
	public RecordSummaryNew(){}
	
	public static RecordSummaryNew getInstances(String jsonString){
		RecordSummaryNew recordSummaryNew = null;
		if(!TextUtils.isEmpty(jsonString)){
			try{
				JSONObject json = new JSONObject(jsonString);
				// Without summary_all the result is null even if summary_year is present. If
				// summary_all lacks a required key, newInstance returns null and the years are
				// skipped too.
				if(!json.isNull("summary_all")){
					recordSummaryNew = newInstance(json.getJSONObject("summary_all"));
					if(recordSummaryNew != null){
						if(!json.isNull("summary_year")){
							recordSummaryNew.setSummaryYears(RecordSummaryYear.getInstances(json));
						}
					}
				}
			} catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		return recordSummaryNew;
	}
	
	/**
	 * Returns an empty list when the tag is missing or is not an array; an element that is not an
	 * object stops the loop and keeps the months collected before it.
	 */
	private static ArrayList<RecordSummaryNew> parseSummaryDetail(JSONObject json, String tag){
		ArrayList<RecordSummaryNew> summaryDetails = new ArrayList<RecordSummaryNew>();;
		try {
			JSONArray array = json.getJSONArray(tag);
			for(int i=0; i<array.length(); i++){
				RecordSummaryNew summaryDetail = RecordSummaryNew.newInstance(array.getJSONObject(i));
				if(summaryDetail != null) summaryDetails.add(summaryDetail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return summaryDetails;
	}
	
	public static RecordSummaryNew newInstance(JSONObject json){
		RecordSummaryNew inst = null;
		try {
			// All six numeric keys must be present and non-null or the result is null; only names
			// is optional.
			if(!json.isNull("year") && !json.isNull("month") && !json.isNull("runDist") && !json.isNull("bikeDist") &&
			   !json.isNull("swimDist") && !json.isNull("sportCount")){
				inst = new RecordSummaryNew();
				inst.setYear(json.getInt("year"));
				inst.setMonth(json.getInt("month"));
				inst.setRunDistance(json.getDouble("runDist"));
				inst.setBikeDistance(json.getDouble("bikeDist"));
				inst.setSwimDistance(json.getDouble("swimDist"));
				inst.setSportCount(json.getInt("sportCount"));
                if(!json.isNull("names")) inst.setNames(json.getString("names"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return inst;
	}
	
	public static class RecordSummaryYear extends RecordSummaryNew{
		
		ArrayList<RecordSummaryNew> summaryMonth;
		public void setSummaryMonth(ArrayList<RecordSummaryNew> summaryMonth){this.summaryMonth = summaryMonth;}
		public ArrayList<RecordSummaryNew> getSummaryMonth(){return summaryMonth;}
		
		public static ArrayList<RecordSummaryYear> getInstances(JSONObject json){
			ArrayList<RecordSummaryYear> yearList = new ArrayList<RecordSummaryYear>();
			try{
				JSONArray array = json.getJSONArray("summary_year");
				for(int i=0; i<array.length(); i++){
					JSONObject jObj = array.getJSONObject(i);
					RecordSummaryYear summaryYear = null;
					// A year entry is dropped unless all six totals and monthlyArray are present;
					// unlike newInstance, this path does not read names.
					if(!jObj.isNull("year") && !jObj.isNull("month") && !jObj.isNull("runDist") && !jObj.isNull("bikeDist") &&
					   !jObj.isNull("swimDist") && !jObj.isNull("sportCount") && !jObj.isNull("monthlyArray")){
						summaryYear = new RecordSummaryYear();
						// Each value is read as a string and then parsed, so both 2015 and "2015"
						// give 2015. A value of 2015.0 gives "2015.0", so Integer.parseInt throws
						// NumberFormatException, which the JSONException handler does not catch.
						summaryYear.setYear(Integer.parseInt(jObj.getString("year")));
						summaryYear.setMonth(Integer.parseInt(jObj.getString("month")));
						summaryYear.setRunDistance(Double.parseDouble(jObj.getString("runDist")));
						summaryYear.setBikeDistance(Double.parseDouble(jObj.getString("bikeDist")));
						summaryYear.setSwimDistance(Double.parseDouble(jObj.getString("swimDist")));
						summaryYear.setSportCount(Integer.parseInt(jObj.getString("sportCount")));
						summaryYear.setSummaryMonth(parseSummaryDetail(jObj, "monthlyArray"));
						
					}
					if(summaryYear != null) yearList.add(summaryYear);
				}
			} catch(JSONException e){
				// A failure partway through keeps the years already added.
				e.printStackTrace();
			}
			return yearList;
		}
	}
}
