package com.miviria.hikingmap.connects.mwapiv1.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One country of getCountryList.php.
 */
public class MdbCountry extends MdbObj {

    /**
     * Reads the "countries" array of the answer, each entry with "country_id" and "country_name".
     * Entries missing either key are skipped; the list is empty when the array is missing.
     */
    public static ArrayList<MdbCountry> getInstances(JSONObject json_obj) {
        ArrayList<MdbCountry> countries = new ArrayList<MdbCountry>();
        JSONArray array = json_obj.optJSONArray("countries");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null || item.isNull("country_id") || item.isNull("country_name"))
                    continue;
                MdbCountry country = new MdbCountry();
                country.setId(item.optString("country_id"));
                country.setName(item.optString("country_name"));
                countries.add(country);
            }
        }
        return countries;
    }
}
