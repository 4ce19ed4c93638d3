/*
 * Holds one key and value pair read from a JSON object's MO, TW and HK entries.
 */
package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldOption {
	private String key;
	private String value;
		
	public void setKey(String key){
		this.key = key;
	}
	
	public String getKey(){
		return key;
	}

	public void setValue(String value){
		this.value = value;
	}
	
	public String getValue(){
		return value;
	}
	
	/**
	 * Keys are checked in the fixed order MO, TW, HK, and absent or null ones are skipped, so the
	 * list has zero to three entries.
	 */
	static public ArrayList<FieldOption> getInstances(JSONObject resultObj) {
		ArrayList<FieldOption> fieldOptions = new ArrayList<FieldOption>();
		if(!resultObj.isNull("MO")){
			fieldOptions.add(newInstance(resultObj, "MO"));
		}
		if(!resultObj.isNull("TW")){
			fieldOptions.add(newInstance(resultObj, "TW"));
		}
		if(!resultObj.isNull("HK")){
			fieldOptions.add(newInstance(resultObj, "HK"));
		}
		return fieldOptions;

	}
	
	static private FieldOption newInstance(JSONObject resultObj, String key) {
		FieldOption fieldOption = null;
		// The option is created and keyed before its value is read, so a JSONException returns it
		// with a null value instead of returning null.
		try {
			fieldOption = new FieldOption();
			fieldOption.setKey(key);
			fieldOption.setValue(resultObj.getString(key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fieldOption;
	}

}
