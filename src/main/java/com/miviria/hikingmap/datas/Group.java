/*
 * Holds one club record taken from server JSON, adding club fields on top of MdbGroup, and turns
 * club list responses into Group objects. getInstances(String) parses the response, finds the club
 * arrays and passes each one to parseGroup. parseGroup calls newInstance(JSONObject) per element
 * and keeps only non-null results. newInstance(String) parses text and defers to the same builder.
 * Members, applicants, notifications and the background file are never read from JSON; they are
 * filled only through setters.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import com.miviria.hikingmap.connects.mwapiv1.data.MdbGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group extends MdbGroup {

	public static final int CLUB_RANKING_NORMAL = 0;
	public static final int CLUB_RANKING_CONSECUTIVE = 1;

	// 0: not join, 1: under review, 2: have been invited,3: joined
	public static final int CLUB_NOT_JOIN = 0;
	public static final int CLUB_UNDER_REVIEW = 1;
	public static final int CLUB_HAVE_INVITED = 2;
	public static final int CLUB_JOINED = 3;
	/**
	 * Supervisor is 10, outside the 0 to 3 join sequence above, so range checks on join state must
	 * handle it separately.
	 */
	public static final int CLUB_SUPERVISOR = 10;

	/**
	 * Visibility codes are strings, not ints, so compare them with equals rather than ==.
	 */
	public static final String CLUB_PUBLIC = "10";
	public static final String CLUB_PRIVATE = "0";
	public static final String CLUB_DELETE = "-10";

	private final static String TAG = "Group";
	/**
	 * With DEBUG true, every JSONException caught in this class prints a stack trace.
	 */
	private final static Boolean DEBUG = true;

	int club_member_num = 0;//會員數
	int club_comment_num;//討論板文章數
	int club_total_distance = 0;//總里程數
	int level_in_club;
	// json not mapping but custom define
	File backgroundFile = null;
	ArrayList<MwUserInfo> clubMembers = null;
	/**
	 * The applicant and notification lists start empty rather than null, unlike clubMembers, so
	 * their getters return a usable list until a setter passes null.
	 */
	List<ClubApplicants> clubApplicantsList = new ArrayList<>();
	ClubInfo clubInfo;
	String invite_ids;
	String club_property;
	String club_id;
	String club_permission;
	String club_logo;
	List<ClubNotification> notifications = new ArrayList<>();
	String club_pw;
	int child_number;

	public void setNotifications(List<ClubNotification> notifications){
		this.notifications = notifications;
	}

	public List<ClubNotification> getNotifications(){
		return notifications;
	}

	public void setClubInfo(ClubInfo clubInfo){
		this.clubInfo = clubInfo;
	}

	public ClubInfo getClubInfo(){
		return clubInfo;
	}

	public void setClubApplicantsList(List<ClubApplicants> clubApplicantsList){
		this.clubApplicantsList = clubApplicantsList;
	}

	public List<ClubApplicants> getClubApplicantsList(){
		return clubApplicantsList;
	}

	public void setLevel_in_club(int level_in_club) {
		this.level_in_club = level_in_club;
	}
	public int getLevel_in_club() {
		return level_in_club;
	}

	public void setInvite_ids(String invite_ids) {
		this.invite_ids = invite_ids;
	}
	public String getInvite_ids() {
		return invite_ids;
	}

	public void setClub_property(String club_property) {
		this.club_property = club_property;
	}
	public String getClub_property() {
		return club_property;
	}

	public void setClub_id(String club_id) {
		this.club_id = club_id;
	}

	public String getClub_id() {
		return club_id;
	}

	public void setClub_permission(String club_permission) {
		this.club_permission = club_permission;
	}

	public String getClub_permission() {
		return club_permission;
	}

	public void setBackgroundFile(File backgroundFile){
		this.backgroundFile = backgroundFile;
	}

	public File getBackgroundFile(){
		return backgroundFile;
	}

	public void setClubMembers(ArrayList<MwUserInfo> clubMembers) {
		this.clubMembers = clubMembers;
	}
	public ArrayList<MwUserInfo> getClubMembers() {
		return clubMembers;
	}

	public int getClub_total_distance(){
		return club_total_distance;
	}

	public void setClub_member_num(int club_member_num){
		this.club_member_num = club_member_num;
	}

	public int getClub_member_num(){
		return club_member_num;
	}

	public String getClub_logo(){
		return club_logo;
	}

	public String getClub_pw() {
		return club_pw;
	}

	public void setClub_pw(String club_pw) {
		this.club_pw = club_pw;
	}

	public int getChild_number() {
		return child_number;
	}

	public void setChild_number(int child_number) {
		this.child_number = child_number;
	}

	public Group() {

	}

	/**
	 * Returns null when the text is not valid JSON, or when the object lacks club_id or club_name.
	 */
	public static Group newInstance(String jsonString) {
		Group data = null;
		try {
			JSONObject jsonObject = null;
			jsonObject = new JSONObject(jsonString);
			data = Group.newInstance(jsonObject);
		} catch (JSONException e) {
			if (DEBUG)
				e.printStackTrace();
		}
		return data;
	}

	/**
	 * A Group is created only when club_id and club_name are both present and non-null; a missing
	 * key counts as null under isNull. Each optional field is copied only when present, so absent
	 * counts stay 0 and absent strings stay null. If getInt meets a value that is not a number,
	 * the exception is caught and the object built so far is returned, with the later fields at
	 * their defaults.
	 */
	public static Group newInstance(JSONObject jsonObject) {
		Group data = null;
		try {
			if (!jsonObject.isNull("club_id") && !jsonObject.isNull("club_name")) {
				data = new Group();
				data.setClub_id(jsonObject.getString("club_id"));
				data.setName(jsonObject.getString("club_name"));
				if (!jsonObject.isNull("club_member_num")){
					data.club_member_num = jsonObject.getInt("club_member_num");
				}
				if (!jsonObject.isNull("club_comment_num")){
					data.club_comment_num = jsonObject.getInt("club_comment_num");
				}
				if (!jsonObject.isNull("club_permission")){
					data.club_permission = jsonObject.getString("club_permission");
				}
				if (!jsonObject.isNull("level_in_club")){
					data.level_in_club = jsonObject.getInt("level_in_club");
				}
				if (!jsonObject.isNull("club_logo")) {
					data.club_logo = jsonObject.getString("club_logo");
				}
				if (!jsonObject.isNull("club_total_distance")){
					data.club_total_distance = jsonObject.getInt("club_total_distance");
				}
				if (!jsonObject.isNull("club_pw")){
					data.setClub_pw(jsonObject.getString("club_pw"));
				}
				if (!jsonObject.isNull("child_number")){
					data.setChild_number(jsonObject.getInt("child_number"));
				}

			}
		} catch (JSONException e) {
			if (DEBUG)
				e.printStackTrace();
		}
		return data;
	}

	/**
	 * Never returns null: empty or null text, invalid JSON or a missing club_info all give an
	 * empty list.
	 */
	public static ArrayList<Group> getInstances(String jsonString) {
		ArrayList<Group> datas = new ArrayList<Group>();
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonString);

				if (!jsonObject.isNull("club_info")) {
					Object club_info = jsonObject.get("club_info");
					// club_info comes in two shapes: a plain array of clubs, or an object holding
					// separate my_club and invite_club arrays.
					if (club_info instanceof JSONArray){
						datas.addAll(parseGroup(jsonObject, "club_info"));
					}else {
						jsonObject = (JSONObject)club_info;
						if (!jsonObject.isNull("my_club")) {
							// my_club entries are added before invite_club entries, so the result
							// keeps that order.
							datas.addAll(parseGroup(jsonObject, "my_club"));
						}

						if (!jsonObject.isNull("invite_club")) {
							datas.addAll(parseGroup(jsonObject, "invite_club"));
						}
					}
				}

			} catch (JSONException e) {
				if (DEBUG)
					e.printStackTrace();
			}
		}
		return datas;
	}

	/**
	 * Elements that fail newInstance are dropped. If name is not an array, or an element is not an
	 * object, the exception ends the loop and the groups parsed so far are returned.
	 */
	private static ArrayList<Group> parseGroup(JSONObject jsonObject, String name){
		ArrayList<Group> datas = new ArrayList<Group>();
		try {
			JSONArray jsonArray;
			jsonArray = jsonObject.getJSONArray(name);
			for (int i = 0; i < jsonArray.length(); i++) {
				Group data = Group.newInstance(jsonArray.getJSONObject(i));
				if (data != null) {
					datas.add(data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return datas;
	}

	/**
	 * Collects each friend's id as text and returns the List toString form: ids 5 and 9 give "[5,
	 * 9]". Null or empty input gives an empty string.
	 */
	public String getInviteFriends(List<Friend> friends){
		List<String> invites = new ArrayList<>();
		if (friends != null && friends.size() > 0){
			for (Friend friend : friends){
				invites.add(String.valueOf(friend.getId()));
			}
			return invites.toString();
		}
		return "";
	}
}
