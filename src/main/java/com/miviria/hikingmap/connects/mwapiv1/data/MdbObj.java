package com.miviria.hikingmap.connects.mwapiv1.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the parsed backend answers: an object with an id and a name, both kept as the text the
 * server sent.
 */
public class MdbObj {
    String _id;
    String _name;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    /**
     * The answer as a JSON object, or null when it is null or not a JSON object.
     */
    public static JSONObject getJSONObj(String json_str) {
        if (json_str == null) {
            return null;
        }
        try {
            return new JSONObject(json_str);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
