package com.miviria.hikingmap.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The cancel action of the watch-sync notification: drops the watch connection and ends the sync
 * as if the last watch had been read.
 */
public class MyWatchCancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MyWatchService service = MyWatchService.getServiceObject();
        if (service != null) {
            service.disconnect();
            service.stopService();
        }
    }
}
