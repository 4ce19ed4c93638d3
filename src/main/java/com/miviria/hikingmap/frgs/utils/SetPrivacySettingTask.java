/*
 * Sends a privacy setting given as an int type to the server on a background thread and reports
 * success to an optional callback on the UI thread. The constructor stores the type.
 * doInBackground gets preferences through the context cast to MWMainActivity and calls the user
 * API. onPostExecute forwards the boolean.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class SetPrivacySettingTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private int type;
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SetPrivacySettingTask(Context context, int type) {
        mContext = context;
        this.type = type;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The result stays false when preferences are null, when the server reply is not OK, or on
        // any exception, including a context that is not an MWMainActivity.
        boolean isOk = false;
        try {
            final MWMainActivity mWMainActivity = (MWMainActivity) mContext;
            final MwPref pref = mWMainActivity.getPref();
            if (pref != null) {
                MwUser mrecord = new MwUser(pref);
                MwBase.RetVal res = mrecord.setPrivacySetting(type);
                if (res.isOK()) {
                    isOk = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isOk;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            // The callback is read only here, so it must be set before the background work ends;
            // without one the result is dropped.
            callback.onFinish(result);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isOk);
    }
}
