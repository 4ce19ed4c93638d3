/*
 * Handles the broadcast sent when a notification posted by MyFcmListenerService is swiped away,
 * using the delete intent that createGCMIntent builds. It reads the uid stored under the extra
 * whose key equals the action name and passes it to MwPref.resetNotificationId.
 */
package com.miviria.hikingmap.services.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Used for clearing GCM Notification count.
 */
public class GCMDismissedReceiver extends BroadcastReceiver {
    private static final String TAG = GCMDismissedReceiver.class.getSimpleName();
    public static final String INTENT_NOTIFICATION_DISMISS = "INTENT_NOTIFICATION_DISMISS";
    public static final String INTENT_NOTIFICATION_CANCEL = "INTENT_NOTIFICATION_CANCEL";
    private MwPref _pref;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The preference helper is built anew on each delivery from the receiving context, so it
        // is ready before the switch uses it.
        _pref = new MwPref(context);
        String action = intent.getAction();
        Log.d(TAG, "onReceive: " + action);
        // Only the dismiss action is handled; any other action string passes through the switch
        // with no effect.
        switch (action) {
            case INTENT_NOTIFICATION_DISMISS:
                // The key is the action name itself, as createGCMIntent writes it; the value is a
                // link_id, "0" or a counter string.
                String id = intent.getExtras().getString(INTENT_NOTIFICATION_DISMISS);
                _pref.resetNotificationId(id);
                break;
        }
    }

    /**
     * Removes the posted notification with the given id through the system NotificationManager.
     */
    private void cancelNotification(Context context, int notify_id) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
        nMgr.cancel(notify_id);
    }
}
