/*
 * Parses one monthly summary of run and bike distance and activity count from a JSON object.
 */
package com.miviria.hikingmap.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordSummary {
	
	private String monthOfYear;
	public void setMonthOfYear(String monthOfYear) {this.monthOfYear = monthOfYear;}
	public String getMonthOfYear() {return monthOfYear;}
	
	private double runDist;
	public void setRunDist(double runDist) {this.runDist = runDist;}
	public double getRunDist() {return runDist;}
	
	private double bikeDist;
	public void setBikeDist(double bikeDist) {this.bikeDist = bikeDist;}
	public double getBikeDist() {return bikeDist;}
	
	private int sportCount;
	public void setSportCount(int sportCount) {this.sportCount = sportCount;}
	public int getSportCount() {return sportCount;}
	
	public static RecordSummary newInstance(JSONObject json){
		RecordSummary inst = null;
		// Only a null argument gives null. Any other object yields an instance with each missing
		// or null key left at null or 0, so an empty object gives a summary with no month and zero
		// totals.
		if(json!=null){
			try{
				inst = new RecordSummary();
				if(!json.isNull("yearMonth"))
					inst.setMonthOfYear(json.getString("yearMonth"));
				if(!json.isNull("runDist"))
					inst.setRunDist(json.getDouble("runDist"));
				if(!json.isNull("bikeDist"))
					inst.setBikeDist(json.getDouble("bikeDist"));
				if(!json.isNull("sportCount"))
					inst.setSportCount(json.getInt("sportCount"));
			} catch(JSONException e){
				// A wrong-typed value ends parsing and returns the fields set so far.
				e.printStackTrace();
			}
		}
		
		return inst;
	}
}
