/*
 * Turns a JSON response into a list of feedback reports built on MdbReport. An element of the
 * reports array is kept only if it holds a report object with an id; its other fields are copied
 * only when present and not null.
 */
package com.miviria.hikingmap.datas;

import com.miviria.hikingmap.connects.mwapiv1.data.MdbReport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackReport extends MdbReport{
	
	/**
	 * Comments are read from the outer array element, next to report, not from inside it. A
	 * JSONException, such as a malformed body or a non-object element, stops the loop and returns
	 * the reports parsed so far. A missing or null reports key gives an empty list.
	 */
	public static ArrayList<FeedbackReport> getFeedbackReport(String strResult) {
		ArrayList<FeedbackReport> feedbackReports = new ArrayList<FeedbackReport>();
		FeedbackReport resport;
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			if(!jsonObj.isNull("reports")){
				JSONArray reports = jsonObj.getJSONArray("reports");
				for(int i=0;i<reports.length();i++){
					JSONObject report = reports.getJSONObject(i);
					if(!report.isNull("report")){
						JSONObject feedbackReport = report.getJSONObject("report");
						if(!feedbackReport.isNull("id")){
							resport = new FeedbackReport();
							resport.setId(feedbackReport.getString("id"));
							
							if(!report.isNull("comments"))
								resport.parseComments(report.getJSONArray("comments"));
							
							if(!feedbackReport.isNull("user_id"))
								resport.setUser_id(feedbackReport.getString("user_id"));
							
							if(!feedbackReport.isNull("type"))
								resport.setType(feedbackReport.getString("type"));
							
							if(!feedbackReport.isNull("phone"))
								resport.setPhone(feedbackReport.getString("phone"));
							
							if(!feedbackReport.isNull("photo_link"))
								resport.setPhoto_link(feedbackReport.getString("photo_link"));
							
							if(!feedbackReport.isNull("description"))
								resport.setDescription(feedbackReport.getString("description"));
							
							if(!feedbackReport.isNull("assign"))
								resport.setAssign(feedbackReport.getString("assign"));
							
							if(!feedbackReport.isNull("status"))
								resport.setStatus(feedbackReport.getString("status"));
							
							if(!feedbackReport.isNull("create_time"))
								resport.setCreate_time(feedbackReport.getString("create_time"));
							
							if(!feedbackReport.isNull("update_time"))
								resport.setUpdate_time(feedbackReport.getString("update_time"));
							
							feedbackReports.add(resport);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return feedbackReports;
	}
}
