/*
 * Parses JSON text into a list of sync partners, each with a name, logo, optional url, status and
 * external-browser value. getInstances walks the "partners" array and hands each element to
 * newInstance, which drops any entry that lacks a name or logo.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPartner {

    public static final int WATCH_CR5 = 1;

    String name;
    String logo;
    String url;
    /**
     * These int fields start at 0 and keep that value when the JSON omits them or sets them to
     * null, because newInstance only sets keys that are present.
     */
    int resourceId = 0;
    int status = 0;
    int externalBrowser = 0;
    int watchType = 0;

    public int getWatchType() {
        return watchType;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setResourceId(int id) {
        resourceId = id;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setLogo(String logo){
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setStatus(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setExternalBrowser(int external){
        this.externalBrowser = external;
    }

    public int getExternalBrowser() {
        return externalBrowser;
    }

    /**
     * The returned list is never null. It is empty for null or empty text or a null "partners"
     * key, and a JSON error stops parsing but keeps the partners already added. For example,
     * {"partners":[{"name":"a","logo":"b"},{"name":"c"}]} yields one partner, since the second has
     * no logo.
     */
    public static ArrayList<SyncPartner> getInstances(String content) {
        ArrayList<SyncPartner> list = new ArrayList<SyncPartner>();
        if (TextUtils.isEmpty(content)) {
            return list;
        }
        try {
            JSONObject root = new JSONObject(content);
            if (root.isNull("partners"))
                return list;
            JSONArray partners = root.getJSONArray("partners");
            for (int i = 0; i < partners.length(); i++) {
                SyncPartner obj = newInstance(partners.getJSONObject(i));
                if (obj != null)
                    list.add(obj);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null when name or logo is absent or null. If a later field fails to parse, the
     * object built so far is still returned, with that field left at its default.
     */
    private static SyncPartner newInstance(JSONObject json){
        SyncPartner obj = null;
        try {
            if (json.isNull("name") || json.isNull("logo"))
                return null; // as invalid data
            obj = new SyncPartner();
            obj.setName(json.getString("name"));
            obj.setLogo(json.getString("logo"));
            if (!json.isNull("url"))
                obj.setUrl(json.getString("url"));
            if (!json.isNull("status"))
                obj.setStatus(json.getInt("status"));
            if (!json.isNull("external_browser"))
                obj.setExternalBrowser(json.getInt("external_browser"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
