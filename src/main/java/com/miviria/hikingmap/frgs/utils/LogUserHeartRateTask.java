/*
 * Uploads one heart-rate value through the user API in the background and passes true to an
 * optional callback only when the server status is OK. Missing preferences, a failed status, or an
 * exception all give false. The Context must be an MWMainActivity.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class LogUserHeartRateTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private TaskCallback callback = null;
    /**
     * Sent exactly as given; this class does no range check.
     */
    private int heartRate;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public LogUserHeartRateTask(Context context, int hrm) {
        mContext = context;
        heartRate = hrm;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            // A context that is not an MWMainActivity makes this cast throw, which is caught and
            // gives false.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser user = new MwUser(pref);
                MwBase.RetVal retVal = user.logUserHeartRate(heartRate);
                if (retVal.isOK()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean flag) {
        super.onPostExecute(flag);

        if (callback != null) {
            // flag is never null, because doInBackground returns a literal true or false, so
            // unboxing cannot throw.
            callback.onFinish(flag);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean flag);
    }
}
