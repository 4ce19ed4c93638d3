/*
 * Models one user rating of a race: a score, a text comment, the rater, likes and a comment
 * thread. getInstances reads the "ratings" array and builds each entry with newInstance, skipping
 * entries without a rating_id. The nested Owner parses both the rater and the users in the like
 * list. appendComment adds comments locally after parsing.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceRating {

    /**
     * JSON keys shared by newInstance. They are public so other code can name the same fields.
     */
    public static final String KEY_SCORE = "score";
    public static final String KEY_OWNER = "owner";
    public static final String KEY_COMMENT = "comment";

    private String ratingId;
    private Owner owner;
    private int score;
    private String comment;
    private long commentCount;
    /**
     * Stays null when the JSON had no "comments"; appendComment creates the list on demand.
     */
    private ArrayList<ObjectComment> objectComments = null;
    private ArrayList<Owner> likeUsers = new ArrayList<>();
    private long likeCount;
    private long isLiked;

    public static class Owner {
        public String name;
        public String photo_img;
        public long id;

        /**
         * Unlike RacePlan.Owner, this returns an Owner for any non-null object, even one without
         * "uid", in which case the id stays 0. Only a null argument yields null. A non-numeric uid
         * throws NumberFormatException, which is not caught here.
         */
        public static Owner getInstance(JSONObject jobj) {
            Owner owner = null;
            if (jobj == null) {
                return owner;
            } else {
                owner = new Owner();
            }
            try {
                if (!jobj.isNull("uid"))
                    owner.id = Long.parseLong(jobj.getString("uid"));
                if (!jobj.isNull("name"))
                    owner.name = jobj.getString("name");
                if (!jobj.isNull("icon"))
                    owner.photo_img = jobj.getString("icon");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return owner;
        }

        /**
         * Because getInstance returns null only for a null object, elements missing a uid are kept
         * with id 0. An element that is not an object stops the loop and keeps the owners already
         * read.
         */
        public static ArrayList<Owner> getLikeUsers(JSONArray jarray) {
            ArrayList<Owner> likeUsers = new ArrayList<>();
            try {
                for (int i = 0; i < jarray.length(); i++) {
                    Owner owner = null;
                    JSONObject jobj = jarray.getJSONObject(i);
                    owner = Owner.getInstance(jobj);
                    if (owner != null)
                        likeUsers.add(owner);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return likeUsers;
        }
    }

    public void setCommentCount(long commentCount) { this.commentCount = commentCount; }

    public long getCommentCount() { return commentCount; }

    public void setObjectComments(ArrayList<ObjectComment> objectComments) {
        this.objectComments = objectComments;
    }

    public ArrayList<ObjectComment> getObjectComments() { return objectComments; }

    public void setLikeUsers(ArrayList<Owner> likeUsers) {
        this.likeUsers = likeUsers;
    }

    public ArrayList<Owner> getLikeUsers() { return likeUsers; }

    public void setLikeCount(long likeCount) { this.likeCount = likeCount; }

    public long getLikeCount() { return likeCount; }

    public void setIsLiked(long ilk) { this.isLiked = ilk; }

    /**
     * Only a stored value of exactly 1 reads as liked.
     */
    public boolean getIsLiked() { return isLiked == 1 ? true : false; }

    public void setRatingId(String ratingId) { this.ratingId = ratingId; }

    public String getRatingId() { return ratingId; }

    /**
     * Returns null unless "rating_id" is present. Each optional field keeps its default (0 or
     * null) when absent. Since raceRating is assigned first, a JSONException partway through still
     * returns a partly filled rating.
     */
    public static RaceRating newInstance(JSONObject jobj) {
        RaceRating raceRating = null;
        try {
            if (!jobj.isNull("rating_id")) {
                raceRating = new RaceRating();
                raceRating.setRatingId(jobj.getString("rating_id"));
                if (!jobj.isNull(KEY_COMMENT)) {
                    raceRating.comment = jobj.getString(KEY_COMMENT);
                }
                if (!jobj.isNull(KEY_SCORE)) {
                    // The score is read as a string and parsed, so both 4 and "4" give 4. A
                    // non-integer such as "4.5" throws NumberFormatException, which the catch
                    // below does not handle.
                    raceRating.score = Integer.parseInt(jobj.getString(KEY_SCORE));
                }
                if (!jobj.isNull(KEY_OWNER)) {
                    raceRating.owner = Owner.getInstance(jobj.getJSONObject(KEY_OWNER));
                }
                if(!jobj.isNull("like_cnt"))
                    raceRating.setLikeCount(jobj.getLong("like_cnt"));
                if (!jobj.isNull("is_liked"))
                    raceRating.setIsLiked(jobj.getLong("is_liked"));
                if (!jobj.isNull("like_user"))
                    raceRating.setLikeUsers(Owner.getLikeUsers(jobj.getJSONArray("like_user")));
                if (!jobj.isNull("comment_cnt"))
                    raceRating.setCommentCount(jobj.getLong("comment_cnt"));
                if (!jobj.isNull("comments"))
                    raceRating.setObjectComments(ObjectComment.getInstances((jobj.getJSONArray("comments"))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return raceRating;
    }

    /**
     * A null or empty string, invalid JSON, or a missing "ratings" key gives an empty list.
     */
    public static ArrayList<RaceRating> getInstances(String json) {
        ArrayList<RaceRating> ratings = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jobj;
            try {
                jobj = new JSONObject(json);
                if (!jobj.isNull("ratings")) {
                    JSONArray jraces = jobj.getJSONArray("ratings");
                    for (int i = 0; i < jraces.length(); i++) {
                        RaceRating rateitem = newInstance(jraces.getJSONObject(i));
                        if (rateitem != null)
                            ratings.add(rateitem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ratings;
    }

    public void appendComment(ObjectComment oc) {
        if (objectComments == null)
            objectComments = new ArrayList<>();
        objectComments.add(oc);
    }

    public String getComment() { return comment; }

    public Owner getOwner() {
        return owner;
    }

    public int getScore() {
        return score;
    }
}
