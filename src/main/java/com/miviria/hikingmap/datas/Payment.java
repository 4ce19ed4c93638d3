/*
 * Turns a JSON array of payment options into Payment objects, keeping only elements whose method,
 * sub_method and title are all non-null. getInstances calls newInstance for each element and skips
 * the nulls it returns. A null array gives an empty list, and a JSONException ends the loop,
 * returning what was collected.
 */
package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment {
	
	private String method;  //付款方法
	private String methodSub;  //付款方法的種類 
	private String title;
	
	public void setMethod(String method) {
		this.method = method;
	}
	
	public String getMethod() {
		return this.method;
	}
	
	public void setMethodSub(String methodSub) {
		this.methodSub = methodSub;
	}
	
	public String getMethodSub() {
		return this.methodSub;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return this.title;
	}

	/**
	 * For example, an array whose second element lacks title yields a list with only the first and
	 * third entries.
	 */
	public static ArrayList<Payment> getInstances(JSONArray jsonArray) {
		ArrayList<Payment> itemList = new ArrayList<Payment>();
		
		if (jsonArray != null) {
			try{
				if (jsonArray.length() > 0) {
					for ( int i=0 ; i < jsonArray.length() ; i++ ) {
						Payment item = Payment.newInstance(jsonArray.getJSONObject(i));
						if(item != null) {
							itemList.add(item);
						}
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return itemList;
	}

	private static Payment newInstance(JSONObject json) {
		Payment item = null;
		
		try{
			if (!json.isNull("method") && !json.isNull("sub_method") && !json.isNull("title")) {
				item = new Payment();
				item.setMethod(json.getString("method"));
				item.setMethodSub(json.getString("sub_method"));
				item.setTitle(json.getString("title"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
}
