package com.miviria.hikingmap.utils.internets;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GdInternet {
    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
