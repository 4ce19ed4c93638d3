/*
 * Turns a race-list JSON string into one flat, ordered list of sections for a sectioned list view.
 * Each block, when its key is present, adds a header-style section followed by an item section.
 * The blocks go in this order: "race_hot" (followed by a banner), then "race_hot_past", then
 * "race_one_key_signup". After these come a condition header for "race_interested" and one
 * vertical section for each element of its "races" array. Header and banner sections carry no race
 * models. A header's title is the JSON key it came from.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceModelSection {

    /**
     * Section kinds for the view layer: 1, 2 and 7 mark header rows, 3 marks the banner, and 4, 5
     * and 6 mark rows that hold race models.
     */
    public static final int VIEW_TYPE_ALL_RACE = 1;
    public static final int VIEW_TYPE_CONDITION = 2;
    public static final int VIEW_TYPE_BANNER = 3;
    public static final int VIEW_TYPE_HORIZON_ITEM = 4;
    public static final int VIEW_TYPE_HORIZON_APP_SIGNUP_ITEM = 5;
    public static final int VIEW_TYPE_VERTICAL_ITEM = 6;
    public static final int VIEW_TYPE_HEADER = 7;

    private int type;
    private String headerTitle;
    /**
     * Stays null for header and banner sections, and when a key's object has no "races" entry.
     */
    private ArrayList<RaceModel> raceModels;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the same list object as getRaceModels.
     */
    public ArrayList<RaceModel> getAllItemsInSection() {
        return raceModels;
    }

    public void setRaceModels(ArrayList<RaceModel> raceModels) {
        this.raceModels = raceModels;
    }

    public ArrayList<RaceModel> getRaceModels() {
        return raceModels;
    }

    public void setHeaderTitle(String headerTitle) { this.headerTitle = headerTitle; }

    public String getHeaderTitle() { return headerTitle; }


    /**
     * A null or empty string yields an empty list. If the string is not valid JSON, the
     * constructor throws before anything is added, so the stack trace is printed and an empty list
     * is returned.
     */
    public static ArrayList<RaceModelSection> getInstance(String json) {
        ArrayList<RaceModelSection> sections = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jobj;
            try {
                jobj = new JSONObject(json);
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case skips the whole block, header included.
                if (!jobj.isNull("race_hot")) {
                    sections.add(createHeaderSection("race_hot", RaceModelSection.VIEW_TYPE_ALL_RACE));
                    RaceModelSection section = newInstance(jobj, "race_hot");
                    if (section != null) {
                        section.setType(RaceModelSection.VIEW_TYPE_HORIZON_ITEM);
                        sections.add(section);
                        // The banner is added only after the race_hot items, never after the other
                        // blocks.
                        sections.add(createBannerSection());
                    }
                }
                if (!jobj.isNull("race_hot_past")) {
                    sections.add(createHeaderSection("race_hot_past", RaceModelSection.VIEW_TYPE_HEADER));
                    RaceModelSection section = newInstance(jobj, "race_hot_past");
                    if (section != null) {
                        section.setType(RaceModelSection.VIEW_TYPE_HORIZON_ITEM);
                        sections.add(section);
                    }
                }
                //應用報名賽事
                if (!jobj.isNull("race_one_key_signup")) {
                    sections.add(createHeaderSection("race_one_key_signup", RaceModelSection.VIEW_TYPE_HEADER));
                    RaceModelSection section = newInstance(jobj, "race_one_key_signup");
                    if (section != null) {
                        section.setType(RaceModelSection.VIEW_TYPE_HORIZON_APP_SIGNUP_ITEM);
                        sections.add(section);
                    }
                }
                // Added without any key check, so every parsed document ends with this condition
                // header even when "race_interested" is absent.
                sections.add(createHeaderSection("race_interested", RaceModelSection.VIEW_TYPE_CONDITION));
                // Serves only the null check below. The section itself is not added; its races are
                // expanded by createNormalSections instead.
                RaceModelSection section = newInstance(jobj, "race_interested");
                if (section != null) {
                    // Each element of race_interested.races becomes its own section. For example,
                    // an array of 3 objects gives 3 vertical sections, each filled by
                    // RaceModel.createInstances from one element.
                    sections.addAll(createNormalSections(jobj, "race_interested", RaceModelSection.VIEW_TYPE_VERTICAL_ITEM));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sections;
    }

    /**
     * Builds a section with no race models, used only to place a header row of the given type.
     */
    private static RaceModelSection createHeaderSection(String headerTitle, int type) {
        RaceModelSection section = new RaceModelSection();
        section.setType(type);
        section.setHeaderTitle(headerTitle);
        return section;
    }

    /**
     * Unlike newInstance, this returns a list with one section per array element. A missing key,
     * or an element that is not an object, raises a JSONException; it is printed and the sections
     * built up to that point are returned.
     */
    private static Collection<? extends RaceModelSection> createNormalSections(JSONObject jobj, String strKey, int viewType) {
        ArrayList<RaceModelSection> sections = new ArrayList<>();
        try {
            JSONObject jsonObject = jobj.getJSONObject(strKey);
            if (!jsonObject.isNull("races")) {
                JSONArray jraces = jsonObject.getJSONArray("races");
                for (int i = 0; i < jraces.length(); i++) {
                    JSONObject appSignupRaceJsonObject = jraces.getJSONObject(i);
                    RaceModelSection section = new RaceModelSection();
                    section.setType(viewType);
                    section.setRaceModels(RaceModel.createInstances(appSignupRaceJsonObject));
                    sections.add(section);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sections;
    }

    /**
     * The banner has no title and no models; only its type marks it.
     */
    private static RaceModelSection createBannerSection() {
        RaceModelSection section = new RaceModelSection();
        section.setType(VIEW_TYPE_BANNER);
        return section;
    }

    /**
     * Always returns a section, titled with the key. If the key is missing or is not an object,
     * the JSONException is printed and the section is returned with null race models.
     */
    private static RaceModelSection newInstance(JSONObject jobj, String strKey) {
        RaceModelSection section = new RaceModelSection();
        section.setHeaderTitle(strKey);
        try {
            JSONObject jsonObject = jobj.getJSONObject(strKey);
            if (!jsonObject.isNull("races")) {
                section.setRaceModels(RaceModel.getInstances(jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return section;
    }

}
