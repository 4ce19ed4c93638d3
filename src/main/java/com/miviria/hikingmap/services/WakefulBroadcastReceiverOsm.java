/*
 * Receives a broadcast and forwards the same intent, with its component set to
 * UploadOsmMapService, through that service's enqueueWork so the work runs outside the receiver.
 */
package com.miviria.hikingmap.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class WakefulBroadcastReceiverOsm extends WakefulBroadcastReceiver {
	private final static String TAG = "WakefulBroadcastReceiverOsm";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, TAG + " onReceive");
        // Hand the intent over to the upload service.
        ComponentName comp = new ComponentName(context.getPackageName(),
        		UploadOsmMapService.class.getName());
        UploadOsmMapService.enqueueWork(context, (intent.setComponent(comp)));
	    
	}

}
