/*
 * Holds one comment on a shared object with its author, text, time and like information, and
 * parses it from JSON. getInstances converts a JSON array element by element through newInstance
 * and returns the comments in reverse order. newInstance requires comment_id and fills every other
 * field only when its key is present, leaving defaults of zero, false or null. Being Serializable
 * lets a comment be stored or passed as a whole.
 */
package com.miviria.hikingmap.datas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectComment implements Serializable {
	private long commentId;
	private long userId;
	private String userName;
	private String userIcon;
	private String userComment;
	private long commentTime;
	private boolean isLike;
	/**
	 * Users who liked the comment, as parsed by UserBasicInfo.getInstance; stays null when the
	 * JSON has no likes key.
	 */
	private ArrayList<UserBasicInfo> likeUsers;
	private int contentType;
	/**
	 * Set from like_cnt, separately from likeUsers, so it need not equal likeUsers.size().
	 */
	private int likeUserCnt;
	
	public void setLikeUserCnt(int cnt) {
		likeUserCnt = cnt;
	}
	
	public int getLikeUserCnt() {
		return likeUserCnt;
	}
	
	public void setIsLike(boolean like) {
		isLike = like;
	}
	
	public boolean getLikeStatus() {
		return isLike;
	}
	
	public void setLikeUsers(ArrayList<UserBasicInfo> likeUsers) {
		this.likeUsers = likeUsers;
	}
	
	public ArrayList<UserBasicInfo> getLikeUsers() {
		return likeUsers;
	}
	
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	
    public int getContentType() {
        return contentType;
    }
	
	public void setCommentId(long cid) {
		commentId = cid;
	}
	
	public long getCommentId() {
		return commentId;
	}
	
	public void setUserId(long uid) {
		userId = uid;
	}
	
	public long getUserId() {
		return userId;
	}
	
	public void setUserName(String name) {
		userName = name;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserIcon(String url) {
		userIcon = url;
	}
	
	public String getUserIcon() {
		return userIcon;
	}
	
	public void setUserComment(String comment) {
		userComment = comment;
	}
	
	public String getUserComment() {
		return userComment;
	}
	
	public void setCommentTime(long time) {
		commentTime = time;
	}
	
	public long getCommentTime() {
		return commentTime;
	}
	
	/**
	 * Elements without comment_id are skipped. A malformed element stops the loop, and the
	 * comments read so far are still reversed and returned.
	 */
	public static ArrayList<ObjectComment> getInstances(JSONArray jArrays) {
		ArrayList<ObjectComment> comments = new ArrayList<ObjectComment>();
		try {
			for (int i=0; i < jArrays.length(); i++) {
				ObjectComment comment = newInstance(jArrays.getJSONObject(i));
				if (comment != null) {
					comments.add(comment);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reverses the server order: an array of comments A, B, C comes back as C, B, A.
		Collections.reverse(comments);
		return comments;
	}
	
	public static ObjectComment newInstance(JSONObject json) {
		ObjectComment comment = null;
		try {
			if (!json.isNull("comment_id")) {
				comment = new ObjectComment();
				comment.setCommentId(json.getLong("comment_id"));
				if (!json.isNull("uid")) {
					comment.setUserId(json.getLong("uid"));
				}
				if (!json.isNull("name")) {
					comment.setUserName(json.getString("name"));
				}
				if (!json.isNull("icon")) {
					comment.setUserIcon(json.getString("icon"));
				}
				if (!json.isNull("comment")) {
					comment.setUserComment(json.getString("comment"));
				}
				if (!json.isNull("comment_time")) {
					comment.setCommentTime(json.getLong("comment_time"));
				}
				if (!json.isNull("is_liked")) {
					// Any nonzero is_liked value marks the comment as liked.
					comment.setIsLike(json.getLong("is_liked") != 0);
				}
				if (!json.isNull("likes")) {
					comment.setLikeUsers(UserBasicInfo.getInstance(json.getJSONArray("likes")));
				}
				if (!json.isNull("like_cnt")) {
					try {
						// like_cnt is read as text and parsed, so 4 and "4" both give 4.
						// Non-numeric text leaves the count at 0.
						comment.setLikeUserCnt(Integer.valueOf(Integer.parseInt(json.getString("like_cnt"))));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comment;
	}
}
