/*
 * Holds one feedback report as the server's text values, which are filled in through the setters;
 * nothing in it parses the report object itself. parseComments fills the comment list from a JSON
 * array. Each call appends to that list, so calling it twice with the same array stores every
 * comment twice.
 */
package com.miviria.hikingmap.connects.mwapiv1.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A feedback report of the user (getFeedbackReports.php) with the comments written on it.
 */
public class MdbReport extends MdbObj {

    /**
     * One comment on a report.
     */
    public static class FeedbackComment {
        /**
         * optLong gives 0 when the value is not a number, so a comment_id of "abc" is kept as 0.
         */
        public long comment_id;
        public String user_id;
        public String name;
        public String comment;
        public String create_time;
        /**
         * Stays 0 when the entry has no count.
         */
        public int like_user_cnt = 0;
    }

    /**
     * Every report field is text as sent; none is parsed or checked here.
     */
    String _user_id;
    String _report_uid;
    String _type;
    String _phone;
    String _photo_link;
    String _description;
    String _assign;
    String _status;
    String _create_time;
    String _update_time;
    /**
     * Starts empty and is only ever appended to. getComments hands out this same list, so changes
     * a caller makes to it show here.
     */
    ArrayList<FeedbackComment> _comments = new ArrayList<FeedbackComment>();

    /**
     * Adds the comments of the array; each entry reads "comment_id", "user_id", "name",
     * "comment", "create_time" and "like_user_cnt". Entries without comment_id are skipped.
     */
    public void parseComments(JSONArray comments) {
        // A null array throws NullPointerException on length(), so an array must be passed even
        // when there are no comments.
        for (int i = 0; i < comments.length(); i++) {
            JSONObject item = comments.optJSONObject(i);
            // isNull is true both for a missing key and for a JSON null, so either one drops the
            // entry.
            if (item == null || item.isNull("comment_id"))
                continue;
            FeedbackComment c = new FeedbackComment();
            c.comment_id = item.optLong("comment_id");
            // With the null fallback, a key missing from the entry leaves the field null rather
            // than "".
            c.user_id = item.optString("user_id", null);
            c.name = item.optString("name", null);
            c.comment = item.optString("comment", null);
            c.create_time = item.optString("create_time", null);
            c.like_user_cnt = item.optInt("like_user_cnt", 0);
            _comments.add(c);
        }
    }

    public ArrayList<FeedbackComment> getComments() {
        return _comments;
    }

    public String getUser_id() {
        return _user_id;
    }

    public void setUser_id(String user_id) {
        _user_id = user_id;
    }

    /**
     * The user a report of type 8 reports.
     */
    public String getReport_uid() {
        return _report_uid;
    }

    public void setReport_uid(String report_uid) {
        _report_uid = report_uid;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getPhone() {
        return _phone;
    }

    public void setPhone(String phone) {
        _phone = phone;
    }

    public String getPhoto_link() {
        return _photo_link;
    }

    public void setPhoto_link(String photo_link) {
        _photo_link = photo_link;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getAssign() {
        return _assign;
    }

    public void setAssign(String assign) {
        _assign = assign;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String status) {
        _status = status;
    }

    public String getCreate_time() {
        return _create_time;
    }

    public void setCreate_time(String create_time) {
        _create_time = create_time;
    }

    public String getUpdate_time() {
        return _update_time;
    }

    public void setUpdate_time(String update_time) {
        _update_time = update_time;
    }
}
