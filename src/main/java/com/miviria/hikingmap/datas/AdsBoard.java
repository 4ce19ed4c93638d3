/*
 * Holds settings for up to two boards, a top and a bottom one, each with URL, height and auth
 * flag, plus a store entry slogan, all parsed from a JSON string by getInstances. Fields the JSON
 * does not fill keep their defaults: empty URLs, zero heights and flags, and a null slogan.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsBoard {
    private String boardUrl = "";
    private int boardHeight = 0;
    private int needAuth = 0;
    private String boardUrl_2nd = "";
    private int boardHeight_2nd = 0;
    private int needAuth_2nd = 0;
    /**
     * Null unless the JSON carries store_entry_slogon.
     */
    private String store_entry_slogan;

    public void setStore_entry_slogan(String s) {
        store_entry_slogan = s;
    }
    public String getStore_entry_slogan() {
        return store_entry_slogan;
    }
    public void setBoardUrl_2nd(String url) {
        boardUrl_2nd = url;
    }
    public String getBoardUrl_2nd() {
        return boardUrl_2nd;
    }
    public void setBoardHeight_2nd(int h) {
        boardHeight_2nd = h;
    }
    public int getBoardHeight_2nd() {
        return boardHeight_2nd;
    }
    public void setNeedAuth_2nd(int need) {
        needAuth_2nd = need;
    }
    public int getNeedAuth_2nd() {
        return needAuth_2nd;
    }

    public void setBoardUrl(String url) {
        boardUrl = url;
    }
    public String getBoardUrl() {
        return boardUrl;
    }
    public void setBoardHeight(int h) {
        boardHeight = h;
    }
    public int getBoardHeight() {
        return boardHeight;
    }
    public void setNeedAuth(int need) {
        needAuth = need;
    }
    public int getNeedAuth() {
        return needAuth;
    }
    public static AdsBoard getInstances(String json) {
        // Returns null for an empty or unparsable string. It also returns null when neither board
        // has both a URL and a height and no slogan is present. Example:
        // {"board_url":"u","board_height":120} yields a top board of height 120 with auth 0, while
        // the bottom board keeps its empty URL and zero height.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Checks the same three conditions as the blocks below, so an object is only
                // created when at least one of them fills something.
                if ((!jsonObject.isNull("board_url") && !jsonObject.isNull("board_height")) ||
                        (!jsonObject.isNull("bottom_board_url") && !jsonObject.isNull("bottom_board_height")) ||
                        !jsonObject.isNull("store_entry_slogon")) {
                    AdsBoard ads = new AdsBoard();
                    // A board is filled only when both its URL and height are non-null; its auth
                    // flag is optional and stays 0 when absent.
                    if (!jsonObject.isNull("board_url") && !jsonObject.isNull("board_height")) {
                        ads.setBoardUrl(jsonObject.getString("board_url"));
                        ads.setBoardHeight(jsonObject.getInt("board_height"));
                        if (!jsonObject.isNull("need_auth")) {
                            ads.setNeedAuth(jsonObject.getInt("need_auth"));
                        }
                    }
                    if (!jsonObject.isNull("bottom_board_url") && !jsonObject.isNull("bottom_board_height")) {
                        ads.setBoardUrl_2nd(jsonObject.getString("bottom_board_url"));
                        ads.setBoardHeight_2nd(jsonObject.getInt("bottom_board_height"));
                        if (!jsonObject.isNull("bottom_need_auth")) {
                            ads.setNeedAuth_2nd(jsonObject.getInt("bottom_need_auth"));
                        }
                    }
                    if (!jsonObject.isNull("store_entry_slogon")) {
                        ads.setStore_entry_slogan(jsonObject.getString("store_entry_slogon"));
                    }
                    return ads;
                }
            } catch (JSONException e) {
                // A value of the wrong type, such as a non-numeric board_height, lands here, and
                // null is returned instead of a partly filled object.
                e.printStackTrace();
            }
        }
        return null;
    }
}
