package com.miviria.hikingmap.connects.mwapiv1.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One city of getCityList.php.
 */
public class MdbCity extends MdbObj {

    /**
     * Reads the "cities" array of the answer, each entry with "city_id" and "city_name". Entries
     * missing either key are skipped. Returns null when the text is not a JSON object.
     */
    public static ArrayList<MdbCity> getInstances(String json_str) {
        JSONObject json = getJSONObj(json_str);
        if (json == null)
            return null;
        ArrayList<MdbCity> cities = new ArrayList<MdbCity>();
        JSONArray array = json.optJSONArray("cities");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null || item.isNull("city_id") || item.isNull("city_name"))
                    continue;
                MdbCity city = new MdbCity();
                city.setId(item.optString("city_id"));
                city.setName(item.optString("city_name"));
                cities.add(city);
            }
        }
        return cities;
    }
}
