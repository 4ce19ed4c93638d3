/*
 * Holds workout analysis figures: recovery time, VO2max, training effects, stamina and heart-rate
 * values, and lactate threshold zones. getInstance fills only recovery time, vo2max and the three
 * training-effect values from the response's "data" object. The other fields are never read from
 * JSON and are filled only through their setters.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GomoreData {

	/**
	 * The only value getInstance reads with getInt. It stays a whole number of seconds.
	 */
	private int time_seconds_recovery;
	
	/**
	 * vo2max and the training-effect values are the floats that getInstance fills from
	 * string-parsed JSON.
	 */
	private float vo2max;
	private float training_effect_stamina;
	private float training_effect_aerobic;
	private float training_effect_anaerobic;
	

	/**
	 * The three levels, like the other fields below, are never set by getInstance and stay 0 on a
	 * parsed instance.
	 */
	private float stamina_level;
	private float aerobic_level;
	private float anaerobic_level;
	
	/**
	 * Heart-rate figures are ints, unlike the float stamina values.
	 */
	private int heartrate_max;
	private int heartrate_min;
	private int heartrate_avg;
	
	private float stamina_aerobic_max_use;
	private float stamina_anaerobic_max_use;
	
	/**
	 * Stamina start and end are floats, while the aerobic and anaerobic end values below are ints.
	 */
	private float stamina_start;
	private float stamina_end;

	private int stamina_aerobic_end;
	private int stamina_anaerobic_end;
	
	private int lactate_threshold_heartrate_zone_1;	//ZONE1，從最低運動狀態到乳酸開始累積的界線值
	private int lactate_threshold_heartrate_zone_2; //ZONE2，最高穩定狀態(MAXIMAL LACTATE STEADY STATE，MLSS)	
	
	public void setTime_seconds_recovery(int time_seconds_recovery) {
		this.time_seconds_recovery = time_seconds_recovery;
	}
	public int getTime_seconds_recovery() {
		return time_seconds_recovery;
	}
	
	public void setVo2max(float vo2max) {
		this.vo2max = vo2max;
	}
	public float getVo2max() {
		return vo2max;
	}
	
	public void setTraining_effect_stamina(float training_effect_stamina) {
		this.training_effect_stamina = training_effect_stamina;
	}
	public float getTraining_effect_stamina() {
		return training_effect_stamina;
	}

	public void setTraining_effect_aerobic(float training_effect_aerobic) {
		this.training_effect_aerobic = training_effect_aerobic;
	}
	public float getTraining_effect_aerobic() {
		return training_effect_aerobic;
	}
	
	public void setTraining_effect_anaerobic(float training_effect_anaerobic) {
		this.training_effect_anaerobic = training_effect_anaerobic;
	}
	public float getTraining_effect_anaerobic() {
		return training_effect_anaerobic;
	}
	
	public void setStamina_level(float stamina_level) {
		this.stamina_level = stamina_level;
	}
	public float getStamina_level() {
		return stamina_level;
	}
	
	public void setAerobic_level(float aerobic_level) {
		this.aerobic_level = aerobic_level;
	}
	public float getAerobic_level() {
		return aerobic_level;
	}
	
	public void setAnaerobic_level(float anaerobic_level) {
		this.anaerobic_level = anaerobic_level;
	}
	public float getAnaerobic_level() {
		return anaerobic_level;
	}
	
	public void setHeartrate_max(int heartrate_max) {
		this.heartrate_max = heartrate_max;
	}
	public int getHeartrate_max() {
		return heartrate_max;
	}
	
	public void setHeartrate_min(int heartrate_min) {
		this.heartrate_min = heartrate_min;
	}
	public int getHeartrate_min() {
		return heartrate_min;
	}
	
	public void setHeartrate_avg(int heartrate_avg) {
		this.heartrate_avg = heartrate_avg;
	}
	public int getHeartrate_avg() {
		return heartrate_avg;
	}

	
	public void setStamina_aerobic_max_use(float stamina_aerobic_max_use) {
		this.stamina_aerobic_max_use = stamina_aerobic_max_use;
	}
	public float getStamina_aerobic_max_use() {
		return stamina_aerobic_max_use;
	}
	
	public void setStamina_anaerobic_max_use(float stamina_anaerobic_max_use) {
		this.stamina_anaerobic_max_use = stamina_anaerobic_max_use;
	}
	public float getStamina_anaerobic_max_use() {
		return stamina_anaerobic_max_use;
	}
	
	public void setStamina_start(float stamina_start) {
		this.stamina_start = stamina_start;
	}
	public float getStamina_start() {
		return stamina_start;
	}
	
	public void setStamina_end(float stamina_end) {
		this.stamina_end = stamina_end;
	}
	public float getStamina_end() {
		return stamina_end;
	}
	
	public void setStamina_aerobic_end(int stamina_aerobic_end) {
		this.stamina_aerobic_end = stamina_aerobic_end;
	}
	public int getStamina_aerobic_end() {
		return stamina_aerobic_end;
	}
	
	public void setStamina_anaerobic_end(int stamina_anaerobic_end) {
		this.stamina_anaerobic_end = stamina_anaerobic_end;
	}
	public int getStamina_anaerobic_end() {
		return stamina_anaerobic_end;
	}
	
	public void setLactate_threshold_heartrate_zone_1(int lactate_threshold_heartrate_zone_1) {
		this.lactate_threshold_heartrate_zone_1 = lactate_threshold_heartrate_zone_1;
	}
	public int getLactate_threshold_heartrate_zone_1() {
		return lactate_threshold_heartrate_zone_1;
	}
	
	public void setLactate_threshold_heartrate_zone_2(int lactate_threshold_heartrate_zone_2) {
		this.lactate_threshold_heartrate_zone_2 = lactate_threshold_heartrate_zone_2;
	}
	public int getLactate_threshold_heartrate_zone_2() {
		return lactate_threshold_heartrate_zone_2;
	}
	
	/**
	 * Returns null for null or empty text, for malformed JSON, or when "data" is missing or null.
	 */
	public static GomoreData getInstance(String str) {

		if(TextUtils.isEmpty(str))
			return null;
		
		GomoreData it = null;

		try {
			JSONObject objJson = new JSONObject(str);

			if (!objJson.isNull("data")) {
				// Created before any field is read. A failure on a later field therefore returns
				// an object with the earlier fields set and the rest at zero. For example,
				// "vo2max":"abc" keeps time_seconds_recovery but leaves vo2max and all training
				// effects at 0.
				it = new GomoreData();
				JSONObject obj_data_Json = objJson.getJSONObject("data");

				// getInt accepts a number or a numeric string here. A fractional value such as
				// 12.7 is truncated to 12.
				if(!obj_data_Json.isNull("time_seconds_recovery"))
					it.setTime_seconds_recovery(obj_data_Json.getInt("time_seconds_recovery"));
				
				// The float fields are read as text and then parsed, so both 45.2 and "45.2" give
				// 45.2f. Text that is not a number stops the parse through the
				// NumberFormatException branch.
				if(!obj_data_Json.isNull("vo2max"))
					it.setVo2max(Float.parseFloat(obj_data_Json.getString("vo2max")));
				
				if(!obj_data_Json.isNull("training_effect_stamina"))
					it.setTraining_effect_stamina(Float.parseFloat(obj_data_Json.getString("training_effect_stamina")));
				
				if(!obj_data_Json.isNull("training_effect_aerobic"))
					it.setTraining_effect_aerobic(Float.parseFloat(obj_data_Json.getString("training_effect_aerobic")));
				
				if(!obj_data_Json.isNull("training_effect_anaerobic"))
					it.setTraining_effect_anaerobic(Float.parseFloat(obj_data_Json.getString("training_effect_anaerobic")));
			}

		} catch (JSONException | NumberFormatException e) {

			e.printStackTrace();
		}

		return it;
	}
}
