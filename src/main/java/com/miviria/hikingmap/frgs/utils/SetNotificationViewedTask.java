/*
 * Marks one notification, given by its id string, as viewed on the server from a background
 * thread; the task uses the raw AsyncTask type and returns nothing.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwNotify;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class SetNotificationViewedTask extends AsyncTask {
    Context context;
    String notificationId;

    public SetNotificationViewedTask(Context context, String notificationId) {
        this.context = context;
        this.notificationId = notificationId;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            final MWMainActivity activity = ((MWMainActivity) this.context);
            final MwPref pref = activity.getPref();
            // Preferences go to MwNotify with no null check. Any exception from the cast or the
            // request is logged and not rethrown, so the task ends quietly.
            MwNotify mwNotify = new MwNotify(pref);
            mwNotify.setNotifyViewed(this.notificationId);
        } catch (Exception ex) {
            Log.e("EA_DEMO", "Error fetching product list", ex);
        }
        return null;
    }
}
