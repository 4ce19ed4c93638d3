/*
 * Receives FCM tokens and data messages and turns data messages into broadcasts or notifications.
 * onNewToken stores the token in default shared preferences. onMessageReceived parses the
 * "GCM_json" entry through GCMNotification, broadcasts an updated feedback count when needed, and
 * passes the result to sendNotification. sendNotification selects a prepare method by numeric
 * type. Those methods either broadcast within the app package or build an intent for
 * MWMainActivity and pass it to prepareNotificationCompat. That method posts on channel "CH_FCM"
 * with a delete intent aimed at GCMDismissedReceiver. Per-sender message lists are kept through
 * MwPref, and the foreground check chooses between a live broadcast and stacked notifications.
 */
package com.miviria.hikingmap.services.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FCM Service Listener.
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = MyFcmListenerService.class.getSimpleName();
    /**
     * Extra keys written onto intents for MWMainActivity. FCM_ID carries an int,
     * FCM_EXTRA_DISTANCE, DURATION, YEAR and MONTH carry ints, and the others carry strings.
     */
    public static final String FCM_ID = "FCM_ID";
    public static final String FCM_UID = "FCM_UID";
    public static final String FCM_TYPE = "FCM_TYPE";
    public static final String FCM_EXTRA_DISTANCE = "FCM_EXTRA_DISTANCE";
    public static final String FCM_EXTRA_DURATION = "FCM_EXTRA_DURATION";
    public static final String FCM_EXTRA_YEAR = "FCM_EXTRA_YEAR";
    public static final String FCM_EXTRA_MONTH = "FCM_EXTRA_MONTH";
    public static final String FCM_EXTRA_EVENT_NUM = "FCM_EXTRA_EVENT_NUM";
    public static final String ACTION_FEEDBACK = "ACTION_FEEDBACK";
    public static final String ACTION_PUSH_MESSAGE = "ACTION_PUSH_MESSAGE";
    /**
     * Both constants equal "CH_FCM", which serves as channel id, channel name and an intent extra
     * key. RegistrationIntentService registers a channel with the same literal.
     */
    public static final String FCM_MESSAGE_CHANNEL = "CH_FCM";
    public static final String FCM_MESSAGE_CHANNEL_ID = "CH_FCM";

    /**
     * Created in onCreate; the message, event and comment paths need it when the app is in the
     * background.
     */
    private MwPref _pref;

    private NotificationChannel notificationChannel;
    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        // The service itself; prepareNotificationCompat and createGCMIntent use it as the context
        // for their PendingIntents.
        mContext = this;
        _pref = new MwPref(this);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e(TAG, "onNewToken: " + s);
        // Each new token overwrites the one stored under "registrationId".
        sendRegistrationToServer(s);
    }

    /**
     * Stores the FCM token in the default shared preferences.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Log.e(TAG, "sendRegistrationToServer>> " + token);
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("registrationId", token)
                .apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (!remoteMessage.getData().isEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Only the "GCM_json" entry is used; other data keys are ignored, and a push with no
            // data payload does nothing here.
            if (remoteMessage.getData().get("GCM_json") != null) {
                String gcm_json = remoteMessage.getData().get("GCM_json");
                Log.e(TAG, "jsonString: " + gcm_json);

                GCMNotification gcmNotification = GCMNotification.newInstance(gcm_json);


                // Payloads without "message" are dropped entirely, including the command types
                // GCM_COMMAND_MODE_HIGHLV and GCM_COMMAND_MODE.
                if (gcmNotification != null && gcmNotification.message != null) {
                    // The counter is incremented before the broadcast, so the first feedback push
                    // in a process sends 1. As a static field, it starts over when the process
                    // does.
                    if (gcmNotification.feedbackComment != null) {
                        MwPref.numFeedbackComment++;
                        prepareFeedbackIntent(MwPref.numFeedbackComment);
                    }
                    sendNotification(gcmNotification);
                }
            }
        }
    }

    /**
     * 產生推播訊息通知
     *
     * @param title     推播訊息標題
     * @param message   推播訊息內容
     * @param extraData 推播訊息附加資料
     */
    private void showNotification(String title, String message, Map<String, String> extraData) {
        //推播通知必須透過NotificationChannel設定
        createNotificationChannel();
        // Each extraData entry becomes a string extra on the launch intent, and CLEAR_TOP reuses
        // an existing MWMainActivity by clearing the activities above it.
        Intent intent = new Intent(this, MWMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (Map.Entry<String, String> entry : extraData.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        // The request code is the millisecond clock truncated to int, so calls made at different
        // milliseconds get different codes.
        PendingIntent pendingIntent = Consts.genPendingIntent(this, (int) System.currentTimeMillis(), intent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, FCM_MESSAGE_CHANNEL_ID);

        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // The notification is built before the permission check, but without POST_NOTIFICATIONS
        // the method returns without posting it.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "without permission!");
            return;
        }

        // The fixed id 1 means each post from this method replaces the previous one.
        notificationManagerCompat.notify(1, builder.build());

    }

    /**
     * Registers channel "CH_FCM" named "MyChannel". prepareNotificationCompat registers the same
     * id under another name, and the system keeps one channel per id, so both post to the same
     * channel.
     */
    private void createNotificationChannel() {
        CharSequence name = "MyChannel";
        String description = "Channel for Firebase notifications";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(
                FCM_MESSAGE_CHANNEL_ID,
                name,
                importance);
        channel.setDescription(description);

        notificationChannel = channel;
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        Log.e(TAG, ">> createNotificationChannel");
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private boolean checkAppForeground() {
        boolean isForeground = isAppInForeground();

        Log.e(TAG, "checkAppForeground: " + isForeground);
        return isForeground;
    }

    /**
     * Dispatches the notification by its type.
     *
     * @param gcmNotification the gcm notification
     */
    private void sendNotification(final GCMNotification gcmNotification) {
        // A null or non-numeric notification_type throws NumberFormatException here.
        final int notificationType = Integer.parseInt(gcmNotification.notification_type);
        Log.e(TAG, "notificationType>> " + notificationType);

        // For example, "38" or "41" goes to prepareMedalNotification, "24" to "29" except the
        // monthly goal go to prepareEventNotification, "2" goes to prepareCommentNotification, and
        // types without a case go to prepareOtherNotification.
        switch (notificationType) {
            case GCMNotification.NEW_COMMENT:
                prepareCommentNotification(gcmNotification);
                break;
            case GCMNotification.NEW_FASTEST_5K:
                prepareEventNotification(gcmNotification);
                break;
            case GCMNotification.GETTING_NEW_MEDAL:
            case GCMNotification.LOST_PEAK_VIP_MEDAL:
                prepareMedalNotification(gcmNotification);
                break;
            // This type reaches the running app only by broadcast while it is in the foreground.
            // Otherwise it is shown as an ordinary notification.
            case GCMNotification.GCM_COMMAND_MODE_HIGHLV:
                if (checkAppForeground()) {
                    prepareCommandApp(gcmNotification);
                } else {
                    prepareOtherNotification(gcmNotification);
                }
                break;
            case GCMNotification.MESSAGE_PUSH:
                prepareMessageChannel(gcmNotification);
                break;
            case GCMNotification.GCM_COMMAND_MODE:
                // This type only broadcasts cmdInfo to the running app and posts no notification.
                prepareCommandInfo(gcmNotification);
                break;
            case GCMNotification.NEW_FASTEST_10K:
            case GCMNotification.NEW_FASTEST_21K:
            case GCMNotification.NEW_FASTEST_42K:
            case GCMNotification.LONGEST_DISTANCE:
            case GCMNotification.LONGEST_TIME:
                prepareEventNotification(gcmNotification);
                break;
            default:
                prepareOtherNotification(gcmNotification);
                break;
        }
    }

    /**
     * command 廣播推播訊息用
     */
    private void prepareCommandApp(GCMNotification gcmNotification) {
        // If extra is not a JSON object or lacks "cmd_app", the JSONException is caught and an
        // empty string is broadcast.
        String cmdApp = "";
        try {
            JSONObject obj = new JSONObject(gcmNotification.extra);
            cmdApp = obj.getString("cmd_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction("do_cmd");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("cmd_info", cmdApp);
        sendBroadcast(intent);
    }

    /**
     * command info 廣播推播訊息用
     */
    private void prepareCommandInfo(GCMNotification gcmNotification) {
        Intent intent = new Intent();
        intent.setAction("do_cmd");
        intent.setPackage(getPackageName());
        intent.putExtra("cmd_info", gcmNotification.cmdInfo);
        sendBroadcast(intent);

    }

    // 傳送broadcast 到目前有在運行的程式
    private void prepareNewMessageIntent(GCMNotification gcmNotification) {
        // Lets a running screen react to the new message. prepareMessageChannel sends this only
        // when the app is in the foreground.
        Intent intent = new Intent();
        intent.setAction(ACTION_PUSH_MESSAGE);
        intent.setPackage(getPackageName());
        intent.putExtra(FCM_MESSAGE_CHANNEL, gcmNotification.link_id);
        intent.putExtra(FCM_MESSAGE_CHANNEL, gcmNotification.getMessageChannel());
        sendBroadcast(intent);
    }

    private void prepareMessageChannel(GCMNotification gcmNotification) {
        final Intent intent = new Intent(this, MWMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MwPref.notificationUid++;
        String currToastMsg = null;
        int mapType = Integer.parseInt(gcmNotification.notification_type);
        int dotNumber = 1;
        intent.putExtra(FCM_TYPE, gcmNotification.notification_type);

        if (mapType == GCMNotification.MESSAGE_PUSH) {
            currToastMsg = gcmNotification.link_id;
            intent.putExtra(FCM_UID, gcmNotification.link_id);
            // In the background, the message is stored under the sender's link_id, and the count
            // MwPref returns decides whether the notification is stacked. In the foreground the
            // count stays 1.
            if (!checkAppForeground()) {
                dotNumber = _pref.updateNotificationIdWithMessage(currToastMsg, gcmNotification.message);
                intent.putExtra(FCM_MESSAGE_CHANNEL, gcmNotification.getMessageChannel());
            }
        } else {
            currToastMsg = "0";
            intent.putExtra(FCM_UID, currToastMsg);
        }
        if (checkAppForeground()) {
            prepareNewMessageIntent(gcmNotification);
        }
        // The link_id serves as both the dismiss uid and the key for the inbox lines.
        prepareNotificationCompat(intent, gcmNotification.message, currToastMsg, dotNumber);
    }

    private void prepareOtherNotification(GCMNotification gcmNotification) {
        final Intent intent = new Intent(this, MWMainActivity.class);
        // NEW_TASK with CLEAR_TASK means opening the notification starts MWMainActivity in a fresh
        // task and replaces any activities already in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MwPref.notificationUid++;
        String currToastMsg = null;
        int mapType = Integer.parseInt(gcmNotification.notification_type);
        int dotNumber = 1;
        intent.putExtra(FCM_TYPE, gcmNotification.notification_type);

        // CREATE_RECORD passes recordId and CLUB_INVITED passes inviteId as FCM_UID; every other
        // type, including GCM_COMMAND_MODE_HIGHLV in the background, passes "0".
        switch (mapType) {
            case GCMNotification.CREATE_RECORD:
                intent.putExtra(FCM_UID, gcmNotification.recordId);
                break;

            case GCMNotification.CLUB_INVITED:
                intent.putExtra(FCM_UID, gcmNotification.inviteId);
                break;

            default:
                currToastMsg = "0";
                intent.putExtra(FCM_UID, currToastMsg);
                break;
        }

        // Whatever the switch set, the dismiss uid becomes the process-wide counter; for example,
        // the third notification handled by this method or the medal and message paths gives "3".
        // dotNumber stays 1, so these notifications never stack.
        currToastMsg = String.valueOf(MwPref.notificationUid);
        prepareNotificationCompat(intent, gcmNotification.message, currToastMsg, dotNumber);
    }

    private void prepareMedalNotification(GCMNotification gcmNotification) {
        final Intent intent = new Intent(this, MWMainActivity.class);
        // SINGLE_TOP hands the intent to an MWMainActivity already on top instead of creating
        // another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String cmdApp = "";
        try {
            JSONObject obj = new JSONObject(gcmNotification.extra);
            // The "cmd_app" value from extra is forwarded as the "cmd_info" extra; an empty string
            // is used if extra cannot be read.
            cmdApp = obj.getString("cmd_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("cmd_info", cmdApp);
        intent.putExtra(FCM_TYPE, gcmNotification.notification_type);
        MwPref.notificationUid++;
        String currToastMsg = String.valueOf(MwPref.notificationUid);
        int dotNumber = 1;
        prepareNotificationCompat(intent, gcmNotification.message, currToastMsg, dotNumber);
    }

    private void prepareEventNotification(GCMNotification gcmNotification) {
        final Intent intent = new Intent(this, MWMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String currToastMsg = null;
        int dotNumber = 1;
        intent.putExtra(FCM_TYPE, gcmNotification.notification_type);
        intent.putExtra(FCM_EXTRA_EVENT_NUM, gcmNotification.eventNum);
        // Without link_id the uid is "0", no FCM_UID extra is set, nothing is stacked, and the
        // values in extra are not read.
        if (gcmNotification.link_id != null) {
            currToastMsg = gcmNotification.link_id;
            if (!checkAppForeground()) {
                dotNumber = _pref.updateNotificationIdWithMessage(currToastMsg, gcmNotification.message);
            }
            intent.putExtra(FCM_UID, gcmNotification.link_id);
            try {
                // The values in extra are optional ints. A JSONException, from extra that is not
                // an object or a value that is not an int, stops the remaining keys, but the
                // extras already added stay and the notification is still posted.
                JSONObject obj = new JSONObject(gcmNotification.extra);
                if (!obj.isNull("distance")) intent.putExtra(FCM_EXTRA_DISTANCE, obj.getInt("distance"));
                if (!obj.isNull("duration")) intent.putExtra(FCM_EXTRA_DURATION, obj.getInt("duration"));
                if (!obj.isNull("year")) intent.putExtra(FCM_EXTRA_YEAR, obj.getInt("year"));
                if (!obj.isNull("month")) intent.putExtra(FCM_EXTRA_MONTH, obj.getInt("month"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            currToastMsg = "0";
        }
        prepareNotificationCompat(intent, gcmNotification.message, currToastMsg, dotNumber);
    }

    private void prepareCommentNotification(GCMNotification gcmNotification) {
        final Intent intent = new Intent(this, MWMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String currToastMsg = null;
        int dotNumber = 1;
        intent.putExtra(FCM_TYPE, gcmNotification.notification_type);
        // Same flow as prepareEventNotification, minus the event number and the values in extra.
        if (gcmNotification.link_id != null) {
            currToastMsg = gcmNotification.link_id;
            if (!checkAppForeground()) {
                dotNumber = _pref.updateNotificationIdWithMessage(currToastMsg, gcmNotification.message);
            }
            intent.putExtra(FCM_UID, gcmNotification.link_id);
        } else {
            currToastMsg = "0";
        }
        prepareNotificationCompat(intent, gcmNotification.message, currToastMsg, dotNumber);
    }

    private void prepareNotificationCompat(final Intent intent, String message, String currToastMsg, int dotNumber) {
        String NOTIFICATION_CHANNEL_ID = FCM_MESSAGE_CHANNEL;
        String CHANNEL_NAME = FCM_MESSAGE_CHANNEL;
        // The channel is registered on every call; registering an existing id does not create a
        // second channel.
        NotificationChannel mNotificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(mNotificationChannel);
        // Whole seconds since the epoch, truncated to int, serve as notification id, FCM_ID extra
        // and PendingIntent request code. Times of 3,500 ms and 3,999 ms both give 3, so two
        // pushes in the same second share one id and the later one replaces the earlier.
        final int intId = (int) (System.currentTimeMillis() / 1000L);
        intent.putExtra(FCM_ID, intId);
        Log.e(TAG, "prepareNotificationCompat>> " + intId);
        PendingIntent pendingIntent = Consts.genPendingIntent(mContext, intId, intent);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setDeleteIntent(createGCMIntent(mContext, currToastMsg, GCMDismissedReceiver.INTENT_NOTIFICATION_DISMISS))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        // if multiple notification
        if (dotNumber > 1) {
            notificationBuilder.setContentText(getString(R.string.swipe_down_to_expand));
            notificationBuilder.setNumber(dotNumber);
            notificationBuilder.setStyle(prepareInboxStyleNew(currToastMsg));
        }
        Notification notification = notificationBuilder.build();
        // Assigning the field replaces every flag the builder set, leaving only FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(intId, notification);
        wakeUpScreen();
    }

    private void prepareFeedbackIntent(int feedCount) {
        Intent intent = new Intent();
        intent.setAction(ACTION_FEEDBACK);
        intent.setPackage(getPackageName());
        intent.putExtra(ACTION_FEEDBACK, feedCount);
        sendBroadcast(intent);
    }

    /**
     * The notification's delete intent: a swipe sends it to GCMDismissedReceiver. The action and
     * the extra key are both set to type, matching how GCMDismissedReceiver reads them.
     */
    private PendingIntent createGCMIntent(Context _context, String uid, String type) {
        // An explicit intent to GCMDismissedReceiver whose action and extra key are both the given
        // type.
        Intent local = new Intent(_context, GCMDismissedReceiver.class);
        local.putExtra(type, uid);
        local.setAction(type);
        // The millisecond request code keeps delete intents from separate notifications distinct.
        // FLAG_UPDATE_CURRENT would refresh the extras of one that shares a code.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, id, local,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return pendingIntent;
    }

    private NotificationCompat.InboxStyle prepareInboxStyleNew(String uid) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // Adds one inbox line per message MwPref has stored for this uid, in the order it returns
        // them.
        for (String mess : _pref.getNotificationMessages(uid)) {
            inboxStyle.addLine(mess);
        }
        return inboxStyle;
    }

    private void wakeUpScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired. Releasing
        // it at once gives only a momentary wake, with nothing held afterwards.
        PowerManager.WakeLock wl = pm.newWakeLock
                (PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        wl.acquire();
        wl.release();
    }

    /**
     * True only if some running process named exactly like the package has IMPORTANCE_FOREGROUND.
     * A null process list counts as background.
     */
    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
