/*
 * Collects the discount messages under the mw-discount key of a cart response into a list of
 * strings.
 */
package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartNotice {
    private ArrayList<String> notices;

    public void setNotices(ArrayList<String> notices) {
        this.notices = notices;
    }

    public ArrayList<String> getNotices() {
        return notices;
    }

    /**
     * Always returns a non-null object. Its notices list stays null when mw-discount is missing,
     * JSON null, an empty string or an empty array, or when it is not an array and getJSONArray
     * throws. Each element is stored as its toString text.
     */
    public static MallCartNotice newInstance(JSONObject obj){
        MallCartNotice notice = new MallCartNotice();
        try {
            if(obj.isNull("mw-discount") || obj.get("mw-discount").equals("") || obj.get("mw-discount") == null){
                return notice;
            }
            JSONArray discounts = obj.getJSONArray("mw-discount");
            if(discounts != null && discounts.length() > 0){
                ArrayList<String> ms = new ArrayList<>();
                for(int i = 0; i < discounts.length(); i++){
                    ms.add(discounts.get(i).toString());
                }
                notice.setNotices(ms);
                return  notice;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notice;
    }
}
