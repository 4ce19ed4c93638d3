/*
 * An IntentService that, on creation, registers the "CH_FCM" channel and promotes itself to a
 * foreground service with an empty notification. onHandleIntent does nothing with incoming
 * intents. subscribeTopics subscribes Firebase Messaging to each entry of TOPICS under the
 * "/topics/" prefix.
 */
package com.miviria.hikingmap.services.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * The single entry "global" becomes the topic path "/topics/global".
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     */
    private void subscribeTopics() {
        for (String topic : TOPICS) {
            String topicPath = "/topics/" + topic;
            FirebaseMessaging.getInstance().subscribeToTopic(topicPath);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same channel id that MyFcmListenerService posts to, so either class can register it
        // first.
        String NOTIFICATION_CHANNEL_ID = "CH_FCM";
        String CHANNEL_NAME = "CH_FCM";
        NotificationChannel mNotificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(mNotificationChannel);
        // A notification with no title, text or icon, used only to satisfy startForeground under
        // id 1.
        Notification notification = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID).build();
        Log.e(TAG, ">> CH_FCM");
        // From API 34 onward the call declares FOREGROUND_SERVICE_TYPE_DATA_SYNC; earlier versions
        // use the overload without a type.
        if (Build.VERSION.SDK_INT >= 34) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(1, notification);
        }
    }
}
