/*
 * Turns the "GCM_json" text of a push into a plain holder of string fields plus an optional
 * MyMessageChannel, and defines the integer codes that MyFcmListenerService compares against
 * notification_type once it parses that field as an int. newInstance(String) parses the text and
 * hands the object to newInstance(JSONObject), which copies each key that is present and not JSON
 * null. Text that is not a valid JSON object yields null. An error while reading fields yields the
 * partly filled object instead, because it is created before any field is read.
 */
package com.miviria.hikingmap.services.gcm;

import android.util.Log;

import com.miviria.hikingmap.datas.MyMessage;
import com.miviria.hikingmap.datas.MyMessageChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMNotification {
    private static final String TAG = GCMNotification.class.getSimpleName();

    /**
     * The codes are not contiguous: after 34 come 38 and 41, then 99. Commands use 101, 102 and
     * 201, and message pushes use 200.
     */
    public static final int UNKNOWN = 0;
    public static final int CREATE_RECORD = 1;
    public static final int NEW_COMMENT = 2;
    public static final int FRIEND_FOLLOWED = 3;
    public static final int CLUB_INVITED = 4;
    public static final int CLUB_ANNOUNCE = 5;
    public static final int CLICK_LIKE = 6;
    public static final int POST_SHARE = 7;
    public static final int RACE_PLAIN = 8;
    public static final int COMMENT_ALSO = 9;
    public static final int RUNWITH_INVITED = 10;
    public static final int FEEDBACK_NEW = 11;
    public static final int SHOES_REVIEW_STATUS = 12;
    public static final int RACE_REVIEW_STATUS = 13;
    public static final int SHARE_CONVERT_FEEDBACK = 14;
    public static final int LIKE_COMMENT = 15;
    public static final int RACE_SIGNUP = 16;
    public static final int FOUND_FB_FRIEND = 17;
    public static final int FB_FRIEND_SIGNUP = 18;
    public static final int USER_REPORT = 19;
    public static final int RANK_MOVE_UP = 20;
    public static final int RANK_OVERTAKEN = 21;
    public static final int CLUB_POST = 22;
    public static final int GARMIN_SYNC = 23;
    public static final int NEW_FASTEST_5K = 24;
    public static final int NEW_FASTEST_10K = 25;
    public static final int NEW_FASTEST_21K = 26;
    public static final int NEW_FASTEST_42K = 27;
    public static final int LONGEST_DISTANCE = 28;
    public static final int LONGEST_TIME = 29;
    public static final int MONTH_GOAL_COMPLETE = 30;
    public static final int FIRST_RECORD = 31;
    public static final int RUN_ACCUMULATE_50K = 32;
    public static final int RUN_ACCUMULATE_500K = 33;
    public static final int GAME_UNQUALIFIED = 34;
    public static final int GETTING_NEW_MEDAL = 38;
    public static final int LOST_PEAK_VIP_MEDAL = 41;
    public static final int EXPERIMENT_FEEDBACK = 99;

    /**
     * sendNotification routes GCM_COMMAND_MODE to command info and GCM_COMMAND_MODE_HIGHLV to the
     * command broadcast. It has no case for GCM_COMMAND_MODE_NORMAL, which takes the default path.
     */
    public static final int GCM_COMMAND_MODE = 201;
    public static final int GCM_COMMAND_MODE_HIGHLV = 102;
    public static final int GCM_COMMAND_MODE_NORMAL = 101;
    /**
     * Routed to prepareMessageChannel, which can stack several messages from one sender into a
     * single notification.
     */
    public static final int MESSAGE_PUSH = 200;

    /**
     * Filled first from "link_id", then overwritten by "target_id" or "sender_id" when
     * "receiver_type" is present. The listener uses it as the key under which notification
     * messages are grouped and dismissed.
     */
    public String link_id;

    /**
     * Kept as text and parsed to an int by the listener, so a non-numeric value makes
     * Integer.parseInt throw there.
     */
    public String notification_type;

    public String recordUid;

    public String recordId;

    public String clubId;

    public String inviteId;

    public String message;

    public String feedbackComment;

    /**
     * Read from the JSON key "event_num", not "eventNum".
     */
    public String eventNum;

    /**
     * Read from "cmd_info" and broadcast unchanged for GCM_COMMAND_MODE.
     */
    public String cmdInfo;

    /**
     * A nested JSON document kept as a string; the listener parses it again for "cmd_app",
     * "distance", "duration", "year" and "month".
     */
    public String extra;

    /**
     * Set only when the payload carries "receiver_type"; otherwise getMessageChannel returns null.
     */
    private MyMessageChannel messageChannel;

    public void setMessageChannel(MyMessageChannel messageChannel) {
        this.messageChannel = messageChannel;
    }

    public MyMessageChannel getMessageChannel() {
        return messageChannel;
    }

    /**
     * Returns null when the text is not a JSON object, so callers must check for null before
     * reading fields.
     */
    public static GCMNotification newInstance(String jsonString) {
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            return newInstance(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static GCMNotification newInstance(JSONObject jsonObject) {
        GCMNotification gcmNotification = null;
        try {
            gcmNotification = new GCMNotification();
            // isNull is true for both a missing key and an explicit JSON null, so either case
            // leaves the field null. getString turns numbers into text, so {"recordId":5} gives
            // "5".
            if (!jsonObject.isNull("message")) {
                gcmNotification.message = jsonObject.getString("message");
            }
            if (!jsonObject.isNull("feedbackComment")) {
                gcmNotification.feedbackComment = jsonObject.getString("feedbackComment");
            }
            if (!jsonObject.isNull("link_id")) {
                gcmNotification.link_id = jsonObject.getString("link_id");
            }
            if (!jsonObject.isNull("notification_type")) {
                gcmNotification.notification_type = jsonObject.getString("notification_type");
            }
            if (!jsonObject.isNull("recordUid")) {
                gcmNotification.recordUid = jsonObject.getString("recordUid");
            }
            if (!jsonObject.isNull("recordId")) {
                gcmNotification.recordId = jsonObject.getString("recordId");
            }
            if (!jsonObject.isNull("clubId")) {
                gcmNotification.clubId = jsonObject.getString("clubId");
            }
            if (!jsonObject.isNull("inviteId")) {
                gcmNotification.inviteId = jsonObject.getString("inviteId");
            }
            if (!jsonObject.isNull("event_num")) {
                gcmNotification.eventNum = jsonObject.getString("event_num");
            }
            if (!jsonObject.isNull("extra")) {
                gcmNotification.extra = jsonObject.getString("extra");
            }
            // Any "receiver_type" builds a channel. Type 1 takes its id from "target_id", and
            // every other value takes it from "sender_id". For example,
            // {"receiver_type":1,"target_id":42} gives link_id "42" and channel id 42.
            if (!jsonObject.isNull("receiver_type")) {
                long channelId = 0;
                long channelType = jsonObject.getLong("receiver_type");
                if (channelType == 1) {
                    if (!jsonObject.isNull("target_id")) {
                        gcmNotification.link_id = jsonObject.getString("target_id");
                        // getLong throws if the id is not numeric. The resulting JSONException
                        // skips the channel and "cmd_info", though link_id has already been
                        // overwritten.
                        channelId = jsonObject.getLong("target_id");
                    }
                } else {
                    if (!jsonObject.isNull("sender_id")) {
                        gcmNotification.link_id = jsonObject.getString("sender_id");
                        channelId = jsonObject.getLong("sender_id");
                    }
                }
                // If the chosen id key is missing, the channel keeps id 0 and link_id keeps the
                // value from "link_id".
                MyMessageChannel myMessageChannel = new MyMessageChannel(channelId);
                myMessageChannel.setChannelType(channelType);

                if (!jsonObject.isNull("name"))
                    myMessageChannel.setChannelName(jsonObject.getString("name"));
                if (!jsonObject.isNull("count"))
                    myMessageChannel.setChannelMemberCount(jsonObject.getLong("count"));
                // "msg_obj" must be a nested object; its fields are read by MyMessage.newInstance.
                if (!jsonObject.isNull("msg_obj"))
                    myMessageChannel.setLastMessage(MyMessage.newInstance(jsonObject.getJSONObject("msg_obj")));
                gcmNotification.setMessageChannel(myMessageChannel);
            }

            // Read last, so any earlier JSONException leaves cmdInfo null.
            if (!jsonObject.isNull("cmd_info")){
                gcmNotification.cmdInfo = jsonObject.getString("cmd_info");
                Log.d(TAG, "cmd_info>> " + gcmNotification.cmdInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gcmNotification;
    }
}
