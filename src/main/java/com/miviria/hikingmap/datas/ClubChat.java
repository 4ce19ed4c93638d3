/*
 * Adds the owning club's id to a chat message and parses messages from the server's JSON.
 * getInstances reads a "chats" array, and getInstance reads a single message object. Both go
 * through newInstance, which accepts a message only if it has a user id and either text or a photo
 * link. The parsed objects are what ChatCache.insetChat stores.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubChat extends ChatItem{

    long clubId;

    public void setClubId(long clubId){
        this.clubId = clubId;
    }

    public long getClubId(){
        return this.clubId;
    }

    public static ArrayList<ClubChat> getInstances(String result){
        ArrayList<ClubChat> clubChats = new ArrayList<ClubChat>();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJsonObj = new JSONObject(result);
                if (!resultJsonObj.isNull("chats")) {
                    JSONArray jsonArray = resultJsonObj.getJSONArray("chats");
                    for (int i = 0; i < jsonArray.length(); i++){
                        ClubChat clubChat = newInstance(jsonArray.getJSONObject(i));
                        if (clubChat != null)
                            clubChats.add(clubChat);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return clubChats;
    }

    /**
     * Every field except user_id is optional and keeps its default when missing. A missing name or
     * img_url leaves null, which ChatCache's NOT NULL columns will reject on insert. If a read
     * throws after the object is created, the catch does not reset it, so a partly filled chat is
     * returned.
     */
    private static ClubChat newInstance(JSONObject json){
        ClubChat clubChat = null;
        try {
            if (!json.isNull("user_id") &&
                    (!json.isNull("content") ||
                            !json.isNull("photo_link"))){
                clubChat = new ClubChat();
                clubChat.setUserId(json.getLong("user_id"));

                if (!json.isNull("name"))
                    clubChat.setUserName(json.getString("name"));

                if (!json.isNull("img_url"))
                    clubChat.setImgUrl(json.getString("img_url"));

                if (!json.isNull("club_id"))
                    clubChat.setClubId(json.getLong("club_id"));

                if (!json.isNull("update_time"))
                    clubChat.setUpdateTime(json.getLong("update_time"));

                if (!json.isNull("create_time"))
                    clubChat.setCreateTime(json.getLong("create_time"));

                // The server's "content" text is stored as the description, which ChatCache writes
                // to its description column.
                if (!json.isNull("content"))
                    clubChat.setDescription(json.getString("content"));

                if (!json.isNull("photo_link"))
                    clubChat.setPhotoLink(json.getString("photo_link"));

                if (!json.isNull("thumbnail_link"))
                    clubChat.setThumbnailLink(json.getString("thumbnail_link"));

                if (!json.isNull("youtube_link"))
                    clubChat.setYoutubeLink(json.getString("youtube_link"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clubChat;
    }

    /**
     * Parses one message object. It returns null for empty input, malformed JSON or a message
     * failing the user_id and content-or-photo check. The same check is repeated inside
     * newInstance.
     */
    public static ClubChat getInstance(String result){
        ClubChat clubChat = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                if (!json.isNull("user_id") &&
                        (!json.isNull("content") ||
                                !json.isNull("photo_link")))
                    clubChat = newInstance(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return clubChat;
    }
}
