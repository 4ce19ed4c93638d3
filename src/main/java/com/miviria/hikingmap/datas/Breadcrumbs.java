package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a product's category path. The command is an app command sent on tap; without one
 * the tap returns to the mall.
 */
public class Breadcrumbs {
    private String title;
    private String cmd;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Entries without a title are skipped; "cmd" is optional.
     */
    public static ArrayList<Breadcrumbs> getInstances(JSONArray jsonArray) {
        ArrayList<Breadcrumbs> list = new ArrayList<>();
        if (jsonArray == null) {
            return list;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.isNull("title")) {
                    continue;
                }
                Breadcrumbs bd = new Breadcrumbs();
                bd.setTitle(obj.getString("title"));
                if (!obj.isNull("cmd")) {
                    bd.setCmd(obj.getString("cmd"));
                }
                list.add(bd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
