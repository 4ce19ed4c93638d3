/*
 * Reports whether a service with the given class name is currently started, by scanning the list
 * of running services that ActivityManager returns.
 */
package com.miviria.hikingmap.utils.services;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class GdService {
    private static String LOG_TAG = GdService.class.getName();

    public static boolean isServiceRunning(String serviceClassName, Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services =
                activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            // A service that is only bound has started set to false, so it does not count as
            // running.
            if (runningServiceInfo.service.getClassName().equals(serviceClassName) && runningServiceInfo.started){
                return true;
            }
        }
        return false;
    }
}
