/*
 * Holds one chat message plus the sender's basic profile, and turns server JSON into these
 * objects. getInstances reads the "messages" array of a response string and hands each element to
 * newInstance. newInstance keeps only elements that carry user_id, status, content_type and
 * create_time, and fills the optional name, image and text fields when they are present. Parse
 * errors are printed and swallowed, so callers always get a list back, possibly empty or
 * shortened. Instances are Serializable, which lets MyMessageChannel carry one through a Parcel.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessage implements Serializable{
	/**
	 * Values meant for contentType; newInstance stores content_type as given without checking it
	 * against these.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_STICKER = 1;
	
	public static final long POST_TYPE_USER_TO_USER = 0;
	public static final long POST_TYPE_USER_TO_GROUP = 1;
	
	// basic user data
	long userId; 
	String userName; 
	String userImage;
	
	int status;	
	String content;
	int contentType;
	long createTime;
	
	String imagePath;
	String thumbnailPath;
	
	public void setImagePath(String path) {
		imagePath = path;
	}
	
	public String getImagePath() {
		return imagePath;
	}
	
	public void setThumbnailPath(String path) {
		thumbnailPath = path;
	}
	
	public String getThumbnailPath() {
		return thumbnailPath;
	}
	
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	public long getUserId() {
		return userId;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}
	
	public String getUserImage() {
		return userImage;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	
	public int getContentType() {
		return contentType;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public long getCreateTime() {
		return createTime;
	}
	
	/**
	 * Returns an empty list for a null or empty response, or when the "messages" key is missing or
	 * null. If an element is not an object, the JSONException stops the loop and the list built so
	 * far is returned: three elements with a bad second one yield one message.
	 */
	public static ArrayList<MyMessage> getInstances(String response) {
		ArrayList<MyMessage> msgs = new ArrayList<MyMessage>();
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject json = new JSONObject(response);
				if(!json.isNull("messages")) {
					JSONArray jArrays = json.getJSONArray("messages");
					for (int i=0; i < jArrays.length(); i++) {
						// Elements lacking a required key come back null and are dropped here.
						MyMessage message = newInstance(jArrays.getJSONObject(i));
						if (message != null) {
							msgs.add(message);
						}
					}
					return msgs;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msgs;
	}
	
	public static MyMessage newInstance(JSONObject json) {
		MyMessage message = null;
		try {
			// All four keys must be present and non-null; if any one is missing, null is returned.
			if (!json.isNull("user_id") && !json.isNull("status") 
					&& !json.isNull("content_type") && !json.isNull("create_time")) {
				message = new MyMessage();
				// If a required value cannot be converted, for example user_id given as "abc", the
				// exception is caught after the object already exists. A message is then returned
				// with the fields set so far and defaults for the rest, rather than null.
				message.setUserId(json.getLong("user_id"));
				message.setStatus(json.getInt("status"));
				message.setContentType(json.getInt("content_type"));
				message.setCreateTime(json.getLong("create_time"));
				
				if (!json.isNull("name")) {
					message.setUserName(json.getString("name"));
				}
				if (!json.isNull("img_url")) {
					message.setUserImage(json.getString("img_url"));
				}
				if (!json.isNull("content")) {
					message.setContent(json.getString("content"));
				}
				if (!json.isNull("image")) {
					message.setImagePath(json.getString("image"));
				}
				if (!json.isNull("thumbnail")) {
					message.setThumbnailPath(json.getString("thumbnail"));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
}
