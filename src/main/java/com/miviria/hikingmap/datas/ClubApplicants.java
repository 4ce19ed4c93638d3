/*
 * Describes a user who has applied to join a club: user id, name, icon URL and level. getInstances
 * turns a server reply's "applicants" array into a list and skips entries that lack an id or name.
 * The icon and level are optional and keep null and 0 when missing.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubApplicants{
    String uid;
    String user_name;
    String user_icon;
    /**
     * Stays 0 when "level_in_club" is missing or null.
     */
    int level;

    public void setUid(String uid){
        this.uid = uid;
    }

    public String getUid(){
        return uid;
    }

    public void setUser_name(String name){
        this.user_name = name;
    }

    public String getUser_name(){
        return user_name;
    }

    public void setUser_icon(String url){
        this.user_icon = url;
    }

    public String getUser_icon(){
        return user_icon;
    }

    public void setLevel(int level){
        this.level = level;
    }

    public int getLevel(){
        return level;
    }

    /**
     * Never returns null. Empty input, a null or missing "applicants" key, or malformed JSON give
     * an empty list, or the applicants read before the failure.
     */
    public static ArrayList<ClubApplicants> getInstances(String result){
        ArrayList<ClubApplicants> clubApplicants = new ArrayList<ClubApplicants>();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJsonObj = new JSONObject(result);
                if (!resultJsonObj.isNull("applicants")) {
                    JSONArray jsonArray = resultJsonObj.getJSONArray("applicants");
                    for (int i = 0; i < jsonArray.length(); i++){
                        ClubApplicants applicant = newInstance(jsonArray.getJSONObject(i));
                        if (applicant != null)
                            clubApplicants.add(applicant);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return clubApplicants;
    }

    /**
     * Returns null when user_id or name is missing or null. If a later read throws, for example a
     * non-numeric level_in_club, the catch does not reset the object, so the partly filled
     * applicant is still returned and added.
     */
    private static ClubApplicants newInstance(JSONObject json){
        ClubApplicants applicant = null;
        try {
            if (!json.isNull("user_id") && !json.isNull("name")){
                applicant = new ClubApplicants();
                // getString also accepts a numeric user_id and turns it into its text form, so the
                // id is kept as a String.
                applicant.setUid(json.getString("user_id"));
                applicant.setUser_name(json.getString("name"));
                if (!json.isNull("icon"))
                    applicant.setUser_icon(json.getString("icon"));

                if (!json.isNull("level_in_club"))
                    applicant.setLevel(json.getInt("level_in_club"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return applicant;
    }
}
