/*
 * Parses a stamina status response into numbers and their matching display strings.
 * "legacy_load_stamina" must be present for any result. The other five keys are optional.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GomoreStatus {

	private float vo2max;
	private String vo2maxStr;
	
	private float staminaLevel;
	
	private float trainingLoadStamina;

	private String trainingLoadStaminaStr;
	private String staminaLevelStr;
	
	public void setVo2max(float vo2max) {
		this.vo2max = vo2max;
	}
	public float getVo2max() {
		return vo2max;
	}

	public void setVo2maxStr(String vo2maxStr) {
		this.vo2maxStr = vo2maxStr;
	}
	public String getVo2maxStr() {
		return vo2maxStr;
	}
	
	public void setStaminaLevel(float staminaLevel) {
		this.staminaLevel = staminaLevel;
	}
	public float getStaminaLevel() {
		return staminaLevel;
	}
	
	public void setTrainingLoadStamina(float trainingLoadStamina) {
		this.trainingLoadStamina = trainingLoadStamina;
	}
	public float getTrainingLoadStamina() {
		return trainingLoadStamina;
	}
	
	public void setTrainingLoadStaminaStr(String trainingLoadStaminaStr) {
		this.trainingLoadStaminaStr = trainingLoadStaminaStr;
	}
	public String getTrainingLoadStaminaStr() {
		return trainingLoadStaminaStr;
	}
	
	public void setStaminaLevelStr(String staminaLevelStr) {
		this.staminaLevelStr = staminaLevelStr;
	}
	public String getStaminaLevelStr() {
		return staminaLevelStr;
	}
	
	public static GomoreStatus getInstance(String str) {

		if(TextUtils.isEmpty(str))
			return null;
		
		GomoreStatus it = null;

		try {
			JSONObject objJson = new JSONObject(str);
			
			// Returns null when the training-load value is missing or null, even if the other keys
			// are present.
			if(!objJson.isNull("legacy_load_stamina")){
				
				it = new GomoreStatus();
				
				// The load value is read as text and parsed to float, so "35.5" and 35.5 both give
				// 35.5f.
				it.setTrainingLoadStamina(Float.parseFloat(objJson.getString("legacy_load_stamina")));
				
				// Each string field is copied as given, independent of its numeric counterpart, so
				// a numeric value and its matching string may differ.
				if(!objJson.isNull("stamina_level"))
					it.setStaminaLevel(Float.parseFloat(objJson.getString("stamina_level")));
				
				if(!objJson.isNull("stamina_level_str"))
					it.setStaminaLevelStr(objJson.getString("stamina_level_str"));
				
				if(!objJson.isNull("vo2max"))
					it.setVo2max(Float.parseFloat(objJson.getString("vo2max")));
				
				if(!objJson.isNull("vo2max_str"))
					it.setVo2maxStr(objJson.getString("vo2max_str"));
				
				if(!objJson.isNull("legacy_load_stamina_str"))
					it.setTrainingLoadStaminaStr(objJson.getString("legacy_load_stamina_str"));
			}

		} catch (JSONException e) {

			e.printStackTrace();
		} catch (NumberFormatException e) {

			e.printStackTrace();
			it = null;
		}

		return it;
	}
}
