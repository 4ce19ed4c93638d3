package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One field of the checkout form: its key (the order field it fills, such as "billing_name"), its
 * label, the value to prefill and, for a choice, its options. The info type is the form row
 * (AdapterBillingInfo's VIEW_TYPE_*) the key asks for.
 */
public class BillingInfo {
    // The row types of AdapterBillingInfo (VIEW_TYPE_INFO, _COUNTRY, _ADDRESS, _ADDRESS_OLD).
    static final int TYPE_INFO = 0;
    static final int TYPE_COUNTRY = 2;
    static final int TYPE_ADDRESS = 7;
    static final int TYPE_ADDRESS_OLD = 8;

    private String key;
    private String label;
    private String value;
    private int infoType = TYPE_INFO;
    /**
     * Never null; the form adds its own "choose" entry in front.
     */
    private ArrayList<FieldOption> options = new ArrayList<>();

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public int getInfoType() {
        return infoType;
    }

    public void setOptions(ArrayList<FieldOption> options) {
        this.options = options;
    }

    public ArrayList<FieldOption> getOptions() {
        return options;
    }

    /**
     * Parses the "fields" array. Never returns null; entries without a key are skipped. A
     * missing value is kept as "" so the form can show and compare it.
     */
    public static ArrayList<BillingInfo> getInstances(JSONArray fields) {
        ArrayList<BillingInfo> infos = new ArrayList<>();
        if (fields == null) {
            return infos;
        }
        try {
            for (int i = 0; i < fields.length(); i++) {
                BillingInfo info = newInstance(fields.getJSONObject(i));
                if (info != null) {
                    infos.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos;
    }

    static BillingInfo newInstance(JSONObject obj) {
        BillingInfo info = null;
        try {
            if (obj.isNull("key")) {
                return null;
            }
            info = new BillingInfo();
            String key = obj.getString("key");
            info.setKey(key);
            info.setInfoType(typeOf(key));
            info.setLabel(obj.isNull("label") ? key : obj.getString("label"));
            info.setValue(obj.isNull("value") ? "" : obj.getString("value"));
            if (!obj.isNull("options")) {
                info.setOptions(FieldOption.getInstances(obj.getJSONObject("options")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The country is picked from a list; the street address has its own row types for the new
     * and the old address format; every other field is a text row.
     */
    private static int typeOf(String key) {
        switch (key) {
            case "billing_country":
                return TYPE_COUNTRY;
            case "billing_address_v2_3":
                return TYPE_ADDRESS;
            case "billing_address_1":
                return TYPE_ADDRESS_OLD;
            default:
                return TYPE_INFO;
        }
    }
}
