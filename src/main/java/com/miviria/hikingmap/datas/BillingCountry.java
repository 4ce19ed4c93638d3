package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The billing country field of the checkout form: its label, the country to preselect and the
 * countries offered.
 */
public class BillingCountry {
    private String label;
    private String value;
    private ArrayList<FieldOption> options = new ArrayList<>();

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public ArrayList<FieldOption> getOptions() {
        return options;
    }

    /**
     * Picks the "billing_country" entry out of the form's "fields" array. Returns null when the
     * form has no such field.
     */
    public static BillingCountry getInstances(JSONArray fields) {
        if (fields == null) {
            return null;
        }
        try {
            for (int i = 0; i < fields.length(); i++) {
                BillingInfo info = BillingInfo.newInstance(fields.getJSONObject(i));
                if (info != null && "billing_country".equals(info.getKey())) {
                    BillingCountry country = new BillingCountry();
                    country.label = info.getLabel();
                    country.value = info.getValue();
                    country.options = info.getOptions();
                    return country;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
