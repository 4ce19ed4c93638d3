/*
 * Sends the device id and secret key held by the info object to the user API in the background,
 * then reports through an optional callback whether the server accepted them. The result is false
 * when preferences are missing, the device id is null, the status is not OK, or an exception is
 * thrown. The Context must be an MWMainActivity.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.GomoreInfo;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class LogGomoreLicenseTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = LogGomoreLicenseTask.class.getSimpleName();

    private GomoreInfo gomoreInfo;
    private Context mContext;
    private TaskCallback callback = null;

    public LogGomoreLicenseTask(Context mContext, GomoreInfo gomoreInfo) {
        this.mContext = mContext;
        this.gomoreInfo = gomoreInfo;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Starts false and becomes true only after an OK status.
        Boolean result = false;

        try {

            MwPref pref = ((MWMainActivity) mContext).getPref();

            if(pref != null) {

                MwUser user = new MwUser(pref);

                // A null device id is logged and no request is sent. The secret key gets no such
                // check.
                if(gomoreInfo.getDeviceId() == null) {
                    Log.e(TAG, "logGomoreLicense deviceId null!");
                    return result;
                }

                // Both values are forwarded unchanged to the user API.
                MwBase.RetVal retval = user.logGomoreLicense(gomoreInfo.getDeviceId(), gomoreInfo.getSecretKey());
                if(retval.isOK()) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);

        if (callback != null) {
            // ret is never null, because doInBackground always returns a Boolean, so unboxing to
            // the callback's boolean cannot throw.
            callback.onFinish(ret);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean ret);
    }

}
