/*
 * Describes one conversation channel from an unread-list response: its target, name, member count,
 * unread count, logo, type and latest message. getInstances parses the "unread_list" array through
 * parseChannel and newInstance, and getUnreadCount sums the unread counts of the result. The class
 * is Parcelable so channels can be passed between Android components; writeToParcel and the nested
 * Creator must write and read the same fields in the same order. JSON errors are printed and
 * swallowed rather than thrown.
 */
package com.miviria.hikingmap.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageChannel implements Parcelable{
	/**
	 * Defaults used when the JSON omits a key: type 0, name "", one member, nothing unread.
	 */
	long channelType = 0;
	long targetId;
	String channelName = "";
	long channelMemberCount = 1;
	long channelUnread = 0;
	String channelImage;	
	MyMessage lastMessage;
	MallProduct mallProduct;
	String orderId;
	
	public MyMessageChannel(long targetId) {
		this.targetId = targetId;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getOrderId() {
		return orderId;
	}
	
	public void setMallProduct(MallProduct mallProduct) {
		this.mallProduct = mallProduct;
	}
	
	public MallProduct getMallProduct() {
		return mallProduct;
	}

	public void setLastMessage(MyMessage lastMessage) {
		this.lastMessage = lastMessage;
	}
	
	public MyMessage getLastMessage() {
		return lastMessage;
	}
	
	public void setChannelImage(String channelImage) {
		this.channelImage = channelImage;
	}
	
	public String getChannelImage() {
		return channelImage;
	}
	
	public void setChannelType(long channelType) {
		this.channelType = channelType;
	}
	
	public long getChannelType() {
		return channelType;
	}
	
	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}
	
	public long getTargetId() {
		return targetId;
	}
	
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
	public String getChannelName() {
		return channelName;
	}
	
	public void setChannelMemberCount(long channelMemberCount) {
		this.channelMemberCount = channelMemberCount;
	}
	
	public long getChannelMemberCount() {
		return channelMemberCount;
	}
	
	public void setChannelUnread(long channelUnread) {
		this.channelUnread = channelUnread;
	}
	
	public long getChannelUnread() {
		return channelUnread;
	}

	/**
	 * Returns an empty list for a null or empty response or a missing "unread_list"; otherwise
	 * parseChannel's list replaces the empty one.
	 */
	public static ArrayList<MyMessageChannel> getInstances(String response) {
		ArrayList<MyMessageChannel> channels = new ArrayList<MyMessageChannel>();
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject json = new JSONObject(response);
				if(!json.isNull("unread_list")) {
					channels = parseChannel(json.getJSONArray("unread_list"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return channels;
	}
	
	/**
	 * A malformed element stops the loop, and the channels read before it are kept.
	 */
	private static ArrayList<MyMessageChannel> parseChannel(JSONArray jChannels) {
		ArrayList<MyMessageChannel> channels = new ArrayList<MyMessageChannel>();
		try {
			for (int i=0; i < jChannels.length(); i++) {
				MyMessageChannel channel = newInstance(jChannels.getJSONObject(i));
				if (channel != null) {
					channels.add(channel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channels;
	}
	
	public static MyMessageChannel newInstance(JSONObject json) {
		MyMessageChannel channel = null;
		try {
			// target_id is the only required key; without it the element comes back null and
			// parseChannel drops it.
			if (!json.isNull("target_id")) {
				long targetId = json.getLong("target_id");
				channel = new MyMessageChannel(targetId);
				channel.setTargetId(targetId);
				if (!json.isNull("name")) {
					channel.setChannelName(json.getString("name"));
				}
				if (!json.isNull("count")) {
					channel.setChannelMemberCount(json.getLong("count"));
				}
				if (!json.isNull("unread")) {
					channel.setChannelUnread(json.getLong("unread"));
				}
				if (!json.isNull("logo")) {
					channel.setChannelImage(json.getString("logo"));
				}
				if (!json.isNull("receiver_type")) {
					channel.setChannelType(json.getLong("receiver_type"));
				}
				if (!json.isNull("last_msg")) {
					// A last_msg that lacks MyMessage's required keys leaves lastMessage null.
					channel.setLastMessage(MyMessage.newInstance(json.getJSONObject("last_msg")));
				}
				
				// Runs after last_msg, so when both keys are present the message from msg_obj is
				// the one kept.
				if (!json.isNull("msg_obj")) {
					channel.setLastMessage(MyMessage.newInstance(json.getJSONObject("msg_obj")));
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channel;
	}
	
	/**
	 * Sums unread across channels and returns 0 for a null or empty list: unread counts 2, 0 and 5
	 * give 7. Each += narrows the long sum to int, so a total past int range wraps.
	 */
	public static int getUnreadCount(ArrayList<MyMessageChannel> channels) {
		int total_cnt = 0;
		if (channels != null && channels.size() > 0) {
			for (MyMessageChannel channel : channels) {
				total_cnt += channel.getChannelUnread();
			}
		}
		return total_cnt;
	}
		
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in Creator.createFromParcel. mallProduct and
		// orderId are not written, so a channel rebuilt from the parcel has them null.
		dest.writeLong(targetId);
		dest.writeString(channelName);
		dest.writeLong(channelType);
		dest.writeLong(channelMemberCount);
		dest.writeLong(channelUnread);
		dest.writeString(channelImage);
		// Written as a Serializable, which relies on MyMessage implementing Serializable.
		dest.writeSerializable(lastMessage);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}	
	
	/**
	 * Android finds this static field by the name CREATOR when it rebuilds a MyMessageChannel from
	 * a Parcel.
	 */
	public static final Creator CREATOR = new Creator();
	
	public static class Creator implements Parcelable.Creator<MyMessageChannel> {

		@Override
		public MyMessageChannel createFromParcel(Parcel source) {
			long targetId = source.readLong();
			MyMessageChannel channel = new MyMessageChannel(targetId);
			channel.channelName = source.readString();
			channel.channelType = source.readLong();
			channel.channelMemberCount = source.readLong();
			channel.channelUnread = source.readLong();
			channel.channelImage = source.readString();
			channel.lastMessage = (MyMessage) source.readSerializable();
			return channel;
		}

		@Override
		public MyMessageChannel[] newArray(int size) {
			return new MyMessageChannel[size];
		}	
		
	}
	
}
