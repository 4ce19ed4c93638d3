/*
 * Holds one workout interval as five strings. It reads and writes the interval as JSON under the
 * TAG_ keys, and formats its target for display through the Condition type and unit enums.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Interval {
	
	String _name;//顯示的文字
	String _workout_type;
	String _workout_target;
	String _type;
	String _unit_type;
	
	public final static String TAG_NAME = "name";
	public final static String TAG_WORKOUT_TYPE = "workout_type";
	public final static String TAG_WORKOUT_TARGET = "workout_target";
	public final static String TAG_TYPE = "type";
	public final static String TAG_UNIT_TYPE = "unit_type";
	
	public Interval(){
		
	}
	
	public static Interval newInstance(String jsonString) {
		Interval data = null;
		try {
			JSONObject jsonObject;
			jsonObject = new JSONObject(jsonString);
			data = Interval.newInstance(jsonObject);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Always returns an object, even for an empty JSON object; absent or null keys leave their
	 * fields null.
	 */
	public static Interval newInstance(JSONObject jsonObject) {
		Interval data = new Interval();

		try {

			if (!jsonObject.isNull(TAG_NAME))
				data._name = jsonObject.getString(TAG_NAME);

			if (!jsonObject.isNull(TAG_WORKOUT_TYPE))
				data._workout_type = jsonObject.getString(TAG_WORKOUT_TYPE);

			if (!jsonObject.isNull(TAG_WORKOUT_TARGET))
				data._workout_target = jsonObject.getString(TAG_WORKOUT_TARGET);
			
			if (!jsonObject.isNull(TAG_TYPE))
				data._type = jsonObject.getString(TAG_TYPE);
			
			if (!jsonObject.isNull(TAG_UNIT_TYPE))
				data._unit_type = jsonObject.getString(TAG_UNIT_TYPE);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Null or empty fields are left out, so a field set to an empty string comes back null after a
	 * write and a re-read.
	 */
	public JSONObject genJson(){
		JSONObject jObj = new JSONObject();
		try {
			
			if (!TextUtils.isEmpty(_name))
				jObj.put(TAG_NAME, _name);
			
			if (!TextUtils.isEmpty(_workout_type))
				jObj.put(TAG_WORKOUT_TYPE, _workout_type);
			
			if (!TextUtils.isEmpty(_workout_target))
				jObj.put(TAG_WORKOUT_TARGET, _workout_target);
			
			if (!TextUtils.isEmpty(_type))
				jObj.put(TAG_TYPE, _type);
			
			if (!TextUtils.isEmpty(_unit_type))
				jObj.put(TAG_UNIT_TYPE, _unit_type);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jObj;
	}
	
	public String genJsonString(){
		JSONObject jObj = genJson();
		if (jObj != null)
			return jObj.toString();
		else
			return null;
	}
	
	public void setDistanceInterval(double target, Condition.UnitType unitType){
		
	}
	
	/**
	 * Reads _workout_target as a number and _type as an int code, then branches on the
	 * Condition.Type that code maps to. A null or non-numeric field throws here. DISTANCE formats
	 * to one decimal and appends mi only for UnitType.MI, km otherwise: a target of 5 gives
	 * "5.0km". TIME treats the target as seconds: 5400 becomes 1.5 and gives "1.5hr". Other types
	 * give null.
	 */
	public String getIntervalString(){
		double target = Double.parseDouble(_workout_target);
		int type = Integer.parseInt(_type);
		// This local _type hides the string field for the rest of the method.
		Condition.Type _type = Condition.Type.get(type);
		switch(_type){
		case DISTANCE:
			DecimalFormat dformat = new DecimalFormat("0.0");
			String distString = dformat.format(target);
			int unitTypeInt = Integer.parseInt(_unit_type);
			Condition.UnitType unitType = Condition.UnitType.get(unitTypeInt);
			if (Condition.UnitType.MI == unitType)
			   distString = distString + "mi";
			else
				distString = distString + "km";
			return distString;
		case TIME:
			dformat = new DecimalFormat("0.0");
			double timeInHour = target/3600;
			String timeString = dformat.format(timeInHour) + "hr"; 
			return timeString;	
		default:
			return null;
		}	
		
	}
	
	/**
	 * Throws NumberFormatException when _unit_type is null or not an integer.
	 */
	public int getUnitType(){
		return Integer.parseInt(_unit_type);
	}

}
