/*
 * Holds the data of an in-app popup or notification event parsed from JSON and passed between
 * components as a Parcelable. newInstance reads a "type" key and the event fields nested under
 * "content". newInstanceForNotification reads a flat object that may carry a display message and
 * an app command instead. writeToParcel and CREATOR move twelve fields in one fixed order.
 * displayMessage, cmdApp, finishedDays, challengeName and challengeId are not parcelled and come
 * back as null or 0.
 */
package com.miviria.hikingmap.datas;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupEvent implements Parcelable {

	private String rid;
	private int distance = 0;
	private int duration = 0;
	private String eventNum;
	private int year = 0;
	private int month = 0;
	private int distanceAchieve = 0;
	/**
	 * Starts as COMPLETE_GOAL_RUN, so an event without complete_type reads as a run; this includes
	 * every event from newInstanceForNotification.
	 */
	private int completeType = COMPLETE_GOAL_RUN; // 1:run, 2:bike, 3:swim
	private int ageCategory = 0;
	private int categoryRank = 0;
	private int myCategoryRank = 0;
	private int consecutiveDays = 0;

	public static final int COMPLETE_GOAL_RUN = 1;
	public static final int COMPLETE_GOAL_BIKE = 2;
	public static final int COMPLETE_GOAL_SWIM = 3;
	
	/**
	 * age_category is stored exactly as received, with no check against these values.
	 */
	public static final int AGE_CATEGORY_MALE_UNDER_20 = 1;
	public static final int AGE_CATEGORY_MALE_20_TO_29 = 2;
	public static final int AGE_CATEGORY_MALE_30_TO_39 = 3;
	public static final int AGE_CATEGORY_MALE_40_TO_49 = 4;
	public static final int AGE_CATEGORY_MALE_50_TO_59 = 5;
	public static final int AGE_CATEGORY_MALE_OVER_60 = 6;
	public static final int AGE_CATEGORY_FEMALE_UNDER_20 = 7;
	public static final int AGE_CATEGORY_FEMALE_20_TO_29 = 8;
	public static final int AGE_CATEGORY_FEMALE_30_TO_39 = 9;
	public static final int AGE_CATEGORY_FEMALE_40_TO_49 = 10;
	public static final int AGE_CATEGORY_FEMALE_50_TO_59 = 11;
	public static final int AGE_CATEGORY_FEMALE_OVER_60 = 12;
	
	
	/**
	 * The fields below are filled only by the JSON factories and are left out of the parcel.
	 */
	private String displayMessage;
	private String cmdApp;
	private int finishedDays;
	private String challengeName;
	private int challengeId;

	public void setChallengeId(int challengeId) {
		this.challengeId = challengeId;
	}

	public int getChallengeId() {
		return challengeId;
	}

	public void setFinishedDays(int finishedDays) {
		this.finishedDays = finishedDays;
	}

	public int getFinishedDays() {
		return finishedDays;
	}

	public void setChallengeName(String challengeName) {
		this.challengeName = challengeName;
	}

	public String getChallengeName() {
		return challengeName;
	}
	
	public void setDisplayMessage(String displayMessage) {
		this.displayMessage = displayMessage;
	}

	public String getDisplayMessage() {
		return displayMessage;
	}

	public void setCmdApp(String cmdApp) {
		this.cmdApp = cmdApp;
	}

	public String getCmdApp() {
		return cmdApp;
	}

	public static PopupEvent newInstanceForNotification(JSONObject _jobject){
		PopupEvent popupEvent = null;
		
		try {
			// Returns null only when both event_type and display_msg are missing; either one alone
			// is enough to build an event.
			if(_jobject.isNull("event_type")  && _jobject.isNull("display_msg"))
				return popupEvent;
			popupEvent = new PopupEvent();
			if (_jobject.isNull("display_msg") == false)
				popupEvent.setDisplayMessage(_jobject.getString("display_msg"));
			if (_jobject.isNull("cmd_app") == false)
				popupEvent.setCmdApp(_jobject.getString("cmd_app"));
			if (_jobject.isNull("event_type") == false)
				popupEvent.setEventNum(_jobject.getString("event_type"));
			if (_jobject.isNull("rid") == false)
				popupEvent.setRid(_jobject.getString("rid"));
			// Complete type, age category, ranks, consecutive days and challenge fields are not
			// read here, so they keep their defaults.
			if (_jobject.isNull("distance") == false)
				popupEvent.setDistance(_jobject.getInt("distance"));
			if (_jobject.isNull("duration") == false)
				popupEvent.setDuration(_jobject.getInt("duration"));
			if (_jobject.isNull("year") == false)
				popupEvent.setYear(_jobject.getInt("year"));
			if (_jobject.isNull("month") == false)
				popupEvent.setMonth(_jobject.getInt("month"));
			if (_jobject.isNull("distance_achieve") == false)
				popupEvent.setDistanceAchieve(_jobject.getInt("distance_achieve"));

		} catch (JSONException e) {
			// A JSONException, such as a non-numeric distance, is only logged. The event is
			// returned with the fields set before the failure.
			e.printStackTrace();
		}

		return popupEvent;
	}
	
	public static PopupEvent newInstance(JSONObject _jobject) {
		PopupEvent popupEvent = null; 
		
		try {
			// Without a type there is no event; with a type but no content, the event carries only
			// its type.
			if (_jobject.isNull("type"))
				return popupEvent;
			popupEvent = new PopupEvent();
			popupEvent.setEventNum(_jobject.getString("type"));
			if (_jobject.isNull("content"))
				return popupEvent;
			// A content value that is not an object throws here, and the event is returned holding
			// only its type.
			JSONObject jo = _jobject.getJSONObject("content");
			if(jo.isNull("rid") == false)
				popupEvent.setRid(jo.getString("rid"));
			if(jo.isNull("distance") == false)
				popupEvent.setDistance(jo.getInt("distance"));
			if(jo.isNull("duration") == false)
				popupEvent.setDuration(jo.getInt("duration"));
			if(jo.isNull("year") == false)
				popupEvent.setYear(jo.getInt("year"));
			if(jo.isNull("month") == false)
				popupEvent.setMonth(jo.getInt("month"));	
			if(jo.isNull("distance_achieve") == false)
				popupEvent.setDistanceAchieve(jo.getInt("distance_achieve"));
			if(jo.isNull("complete_type") == false)
				popupEvent.setCompleteType(jo.getInt("complete_type"));
			if(jo.isNull("age_category") == false)
				popupEvent.setAgeCategory(jo.getInt("age_category"));
			if(jo.isNull("category_rank") == false)
				popupEvent.setCategoryRank(jo.getInt("category_rank"));
			if(jo.isNull("my_category_rank") == false)
				popupEvent.setMyCategoryRank(jo.getInt("my_category_rank"));
			if(jo.isNull("consecutive_days") == false)
				popupEvent.setConsecutiveDays(jo.getInt("consecutive_days"));
			if (jo.isNull("challenge_name") == false)
				popupEvent.setChallengeName(jo.getString("challenge_name"));
			if (jo.isNull("finished_days") == false)
				popupEvent.setFinishedDays(jo.getInt("finished_days"));
			if (jo.isNull("challenge_id") == false)
				popupEvent.setChallengeId(jo.getInt("challenge_id"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return popupEvent;
	}
	
	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getEventNum() {
		return eventNum;
	}

	public void setEventNum(String eventNum) {
		this.eventNum = eventNum;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDistanceAchieve() {
		return distanceAchieve;
	}

	public void setDistanceAchieve(int distanceAchieve) {
		this.distanceAchieve = distanceAchieve;
	}

	public int getCompleteType() {
		return completeType;
	}

	public void setCompleteType(int completeType) {
		this.completeType = completeType;
	}
	
	public int getAgeCategory() {
		return ageCategory;
	}

	public void setAgeCategory(int ageCategory) {
		this.ageCategory = ageCategory;
	}
	
	public int getCategoryRank() {
		return categoryRank;
	}

	public void setCategoryRank(int categoryRank) {
		this.categoryRank = categoryRank;
	}
	
	public int getMyCategoryRank() {
		return myCategoryRank;
	}

	public void setMyCategoryRank(int myCategoryRank) {
		this.myCategoryRank = myCategoryRank;
	}
	
	public int getConsecutiveDays() {
		return consecutiveDays;
	}

	public void setConsecutiveDays(int consecutiveDays) {
		this.consecutiveDays = consecutiveDays;
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel exactly, because a
		// parcel carries no field names. A new field has to go in at the same position in both.
		dest.writeString(rid);
		dest.writeInt(distance);
		dest.writeInt(duration);
		dest.writeString(eventNum);
		dest.writeInt(year);
		dest.writeInt(month);
		dest.writeInt(distanceAchieve);
		dest.writeInt(completeType);
		dest.writeInt(ageCategory);
		dest.writeInt(categoryRank);
		dest.writeInt(myCategoryRank);
		dest.writeInt(consecutiveDays);
	}

	public static final Parcelable.Creator<PopupEvent> CREATOR = new Parcelable.Creator<PopupEvent>() {
		@Override
		public PopupEvent createFromParcel(Parcel in) {
			// The no-argument constructor leaves the unparcelled fields at null or 0, and
			// completeType is replaced by the value read.
			PopupEvent event = new PopupEvent();
			event.setRid(in.readString());
			event.setDistance(in.readInt());
			event.setDuration(in.readInt());
			event.setEventNum(in.readString());
			event.setYear(in.readInt());
			event.setMonth(in.readInt());
			event.setDistanceAchieve(in.readInt());
			event.setCompleteType(in.readInt());
			event.setAgeCategory(in.readInt());
			event.setCategoryRank(in.readInt());
			event.setMyCategoryRank(in.readInt());
			event.setConsecutiveDays(in.readInt());
			return event;
		}

		@Override
		public PopupEvent[] newArray(int size) {
			return new PopupEvent[size];
		}
	};

	public PopupEvent(){
		super();
	}
	
}
