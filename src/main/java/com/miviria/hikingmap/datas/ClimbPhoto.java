/*
 * Describes one climb photo: its links, thumbnail size, owner, race record, like and comment data,
 * and a position index. getInstances parses a server reply's "climb_photos" array into a list. It
 * uses newInstance for each element and drops the ones that fail. Only the id, owner, photo and
 * thumbnail links, description and race record id come from the JSON. Every other field keeps its
 * default until a caller sets it. The class is Serializable so instances can be passed as a whole.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClimbPhoto implements Serializable {
    String id;
    String photoLink;
    long userId;
    String iconPath;
    String userName;
    int imageType;
    String linkId;
    String description;
    String thumbnailLink;
    int thumbH;
    int thumbW;
    int countryId;
    int viewLevel;
    String raceId;
    String raceRecordId;
    /**
     * Starts false, and the JSON parser never sets it, so it only changes through setLike.
     */
    boolean isLike = false;
    private ArrayList<UserBasicInfo> likeUsers;
    private ArrayList<ObjectComment> objectComments;
    int comment_cnt;
    boolean isFollowed;
    /**
     * Not read from JSON. It holds whatever index a caller assigns, and is 0 otherwise.
     */
    int idx;

    public void setIdx(int index){
        this.idx = index;
    }

    public int getIdx(){
        return idx;
    }

    public void setFollowed(boolean isFollowed){
        this.isFollowed = isFollowed;
    }

    public boolean isFollowed(){
        return isFollowed;
    }

    public void setComment_cnt(int comment_cnt){
        this.comment_cnt = comment_cnt;
    }

    public int getComment_cnt(){
        return this.comment_cnt;
    }

    public void setObjectComments(ArrayList<ObjectComment> objectComments){
        this.objectComments = objectComments;
    }

    public  ArrayList<ObjectComment> getObjectComments(){
        return this.objectComments;
    }

    public void setLikeUsers(ArrayList<UserBasicInfo> likeUsers){
        this.likeUsers = likeUsers;
    }

    public  ArrayList<UserBasicInfo> getLikeUsers(){
        return this.likeUsers;
    }

    public void setLike(boolean like){
        this.isLike = like;
    }

    public boolean isLike(){
        return this.isLike;
    }

    public void setUserName(String name){
        this.userName = name;
    }

    public String getUserName(){
        return this.userName;
    }

    public void setIconPath(String path){
        this.iconPath = path;
    }

    public String getIconPath(){
        return this.iconPath;
    }

    public void setUserId(long userId){
        this.userId = userId;
    }

    public long getUserId(){
        return this.userId;
    }

    public void setRaceId(String raceId){
        this.raceId = raceId;
    }

    public String getRaceId(){
        return this.raceId;
    }

    public void setRaceRecordId(String raceRecordId){
        this.raceRecordId = raceRecordId;
    }

    public String getRaceRecordId(){
        return this.raceRecordId;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getId(){
        return this.id;
    }

    public void setImageType(int type){
        this.imageType = type;
    }

    public int getImageType(){
        return this.imageType;
    }

    public void setLinkId(String linkId){
        this.linkId = linkId;
    }

    public String getLinkId(){
        return this.linkId;
    }

    public String getPhotoLink(){
        return photoLink;
    }

    public void setPhotoLink(String photoLink){
        this.photoLink = photoLink;
    }

    public String getThumbnailLink(){
        return thumbnailLink;
    }

    public void setThumbnailLink(String thumbnailLink){
        this.thumbnailLink = thumbnailLink;
    }

    public String getDescription(){
        return description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public int getThumbH(){
        return this.thumbH;
    }

    public void setThumbH(int height){
        this.thumbH = height;
    }

    public int getThumbW(){
        return this.thumbW;
    }

    public void setThumbW(int width){
        this.thumbW = width;
    }

    public int getCountryId(){
        return this.countryId;
    }

    public void setCountryId(int countryId){
        this.countryId = countryId;
    }

    public int getViewLevel(){
        return this.viewLevel;
    }

    public void setViewLevel(int viewLevel){
        this.viewLevel = viewLevel;
    }

     /**
      * Never returns null. Empty or null input, a missing or null "climb_photos" key, or malformed
      * JSON all give an empty list.
      */
     public static ArrayList<ClimbPhoto> getInstances(String result){
        ArrayList<ClimbPhoto> climbPhotos = new ArrayList<ClimbPhoto>();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJsonObj = new JSONObject(result);
                if (!resultJsonObj.isNull("climb_photos")) {
                    JSONArray jsonArray = resultJsonObj.getJSONArray("climb_photos");
                    // A JSONException here, for example an element that is not an object, leaves
                    // the catch below with the photos parsed so far. An element that only fails
                    // its own checks is simply skipped.
                    for (int i = 0; i < jsonArray.length(); i++){
                        ClimbPhoto photo = newInstance(jsonArray.getJSONObject(i));
                        if (photo != null)
                            climbPhotos.add(photo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return climbPhotos;
    }

    /**
     * Returns null unless user_id, photo_link and thumbnail_link are all present and non-null.
     * "id" is not part of that check, but getString still requires it. A photo without an id
     * throws, and the catch resets the result to null, so the element is dropped rather than
     * returned half filled.
     */
    private static ClimbPhoto newInstance(JSONObject json){
        ClimbPhoto clubPhoto = null;
        try {
            if (!json.isNull("user_id") &&
                    !json.isNull("photo_link") &&
                    !json.isNull("thumbnail_link")){
                clubPhoto = new ClimbPhoto();
                clubPhoto.setId(json.getString("id"));
                clubPhoto.setUserId(json.getLong("user_id"));
                clubPhoto.setPhotoLink(json.getString("photo_link"));
                clubPhoto.setThumbnailLink(json.getString("thumbnail_link"));

                // description and race_record_id are optional. When absent, they stay null.
                if (!json.isNull("description"))
                    clubPhoto.setDescription(json.getString("description"));

                if (!json.isNull("race_record_id"))
                    clubPhoto.setRaceRecordId(json.getString("race_record_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clubPhoto = null;
        }
        return clubPhoto;
    }
}
