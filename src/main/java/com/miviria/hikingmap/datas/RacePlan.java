/*
 * Models one plan posted for a race item, together with its owner, like data and comment thread.
 * getInstances reads the "plans" array and builds each entry with newInstance, skipping entries
 * that have no plan_id. The nested Owner type parses both the plan owner and every user in the
 * like list. appendComment grows the comment list after parsing, for example when the user posts a
 * new comment.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RacePlan {

    private long planId;
    private long raceItemId;
    private String comment;
    private long createTime;
    private Owner owner;
    private long commentCount;
    private ArrayList<ObjectComment> objectComments;
    /**
     * Starts as an empty list so callers can iterate before any like data arrives. setLikeUsers
     * replaces the whole list rather than merging into it.
     */
    private ArrayList<Owner> likeUsers = new ArrayList<>();
    private long likeCount;
    /**
     * Kept as the raw numeric flag from JSON. getIsLiked treats only the value 1 as liked, so 0, 2
     * or -1 all read as false.
     */
    private long isLiked;

    public static class Owner {
        public long uid;
        public String name;
        public String photo_img;

        /**
         * Returns null when there is no usable "uid". The uid is read as a string and parsed, so
         * it must be decimal digits: parseLong throws NumberFormatException otherwise, and only
         * JSONException is caught here. Name and icon stay null when absent.
         */
        public static Owner getInstance(JSONObject jobj) {
            Owner owner = null;
            try {
                if (!jobj.isNull("uid")) {
                    owner = new Owner();
                    owner.uid = Long.parseLong(jobj.getString("uid"));
                    if (!jobj.isNull("name"))
                        owner.name = jobj.getString("name");
                    if (!jobj.isNull("icon"))
                        owner.photo_img = jobj.getString("icon");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return owner;
        }

        /**
         * Entries without a uid are dropped. If an element is not a JSON object, the loop stops at
         * that element and keeps the owners parsed before it.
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

    public void setPlanId(long planId) { this.planId = planId; }

    public long getPlanId() { return planId; }

    public void setRaceItemId(long raceItemId) { this.raceItemId = raceItemId; }

    public long getRaceItemId() { return raceItemId; }

    public void setComment(String comment) { this.comment = comment; }

    public String getComment() { return comment; }

    public void setCreateTime(long createTime) { this.createTime = createTime; }

    public long getCreateTime() { return createTime; }

    public void setOwner(Owner owner) { this.owner = owner; }

    public Owner getOwner() { return owner; }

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
     * For example, an is_liked value of 1 gives true; a missing field leaves the value at 0, which
     * gives false.
     */
    public boolean getIsLiked() { return isLiked == 1 ? true : false; }

    /**
     * Returns null unless "plan_id" is present. Every other field is set only when its key is
     * present and not null, so absent fields keep 0 or null. Because rp is assigned before the
     * fields are read, a type mismatch partway through still returns a partly filled plan.
     */
    public static RacePlan newInstance(JSONObject jobj) {
        RacePlan rp = null;
        try {
            if (!jobj.isNull("plan_id")) {
                rp = new RacePlan();
                rp.setPlanId(jobj.getLong("plan_id"));
                if(!jobj.isNull("race_item_id"))
                    rp.setRaceItemId(jobj.getLong("race_item_id"));
                if(!jobj.isNull("comment"))
                    rp.setComment(jobj.getString("comment"));
                if(!jobj.isNull("create_time"))
                    rp.setCreateTime(jobj.getLong("create_time"));
                if(!jobj.isNull("owner"))
                    rp.setOwner(Owner.getInstance(jobj.getJSONObject("owner")));
                if(!jobj.isNull("like_cnt"))
                    rp.setLikeCount(jobj.getLong("like_cnt"));
                if (!jobj.isNull("is_liked"))
                    rp.setIsLiked(jobj.getLong("is_liked"));
                if (!jobj.isNull("like_user"))
                    rp.setLikeUsers(Owner.getLikeUsers(jobj.getJSONArray("like_user")));
                if(!jobj.isNull("comment_cnt"))
                    rp.setCommentCount(jobj.getLong("comment_cnt"));
                if (!jobj.isNull("comments"))
                    rp.setObjectComments(ObjectComment.getInstances((jobj.getJSONArray("comments"))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rp;
    }

    /**
     * A null or empty string, invalid JSON, or a missing "plans" key gives an empty list. A bad
     * element stops the loop but keeps the plans already added.
     */
    public static ArrayList<RacePlan> getInstances(String json) {
        ArrayList<RacePlan> rps = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jobj;
            try {
                jobj = new JSONObject(json);
                if (!jobj.isNull("plans")) {
                    JSONArray jraces = jobj.getJSONArray("plans");
                    for (int i = 0; i < jraces.length(); i++) {
                        RacePlan rp = newInstance(jraces.getJSONObject(i));
                        if (rp != null)
                            rps.add(rp);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rps;
    }

    /**
     * Creates the list on first use, because objectComments stays null when the JSON had no
     * "comments".
     */
    public void appendComment(ObjectComment oc) {
        if (objectComments == null)
            objectComments = new ArrayList<>();
        objectComments.add(oc);
    }

}
