/*
 * Parses one shipping option JSON object into an id, label, cost and optional cost condition, all
 * kept as strings.
 */
package com.miviria.hikingmap.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCartShip {
    private String id;
    private String label;
    private String cost;
    private String costCondition;

    public void setCostCondition(String costCondition) {
        this.costCondition = costCondition;
    }

    public String getCostCondition() {
        return costCondition;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCost() {
        return cost;
    }

    /**
     * Returns null unless ship_id, ship_label and ship_cost are all present. getString turns a
     * numeric cost of 0 into the string "0". cost_condition stays null when absent. Read errors
     * are printed, and whatever was built so far is returned.
     */
    public static MallCartShip newInstance(JSONObject obj){
        MallCartShip ship = null;
        try {
            if(obj.isNull("ship_id") || obj.isNull("ship_label") || obj.isNull("ship_cost")){
                return null;
            }
            ship = new MallCartShip();
            ship.setId(obj.getString("ship_id"));
            ship.setLabel(obj.getString("ship_label"));
            ship.setCost(obj.getString("ship_cost"));

            if(! obj.isNull("cost_condition")){
                ship.setCostCondition(obj.getString("cost_condition"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ship;
    }
}
