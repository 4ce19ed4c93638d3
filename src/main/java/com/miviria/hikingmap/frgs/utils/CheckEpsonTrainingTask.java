/*
 * Runs the Epson training check in the background through MwUser.checkEpsonTraining and reads the
 * status number from its answer. onPostExecute then hands the OK flag and that status to the
 * callback on the UI thread. The status field is the state the two steps share.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to check the user's Epson trainings and hands its status number to the
 * callback.
 */
public class CheckEpsonTrainingTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * Stays 0 when the answer has no status.
     */
    private long status = 0;
    private TaskCallback callback = null;

    public interface TaskCallback {
        /**
         * status is 0 whenever success is false.
         */
        void onCheckFinish(boolean success, long status);
    }

    public CheckEpsonTrainingTask(Context context) {
        this.mContext = context;
    }

    public void setCheckCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;
        try {
            // A context that is not an MWMainActivity throws here, and the outer catch leaves the
            // result false.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal retVal = mwUser.checkEpsonTraining();
                if (retVal.isOK()) {
                    result = true;
                    // JSON errors are caught here, so a bad body still leaves success true with
                    // status 0, which the callback sees just as it would an answer without a
                    // status.
                    try {
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        if (!jsonObject.isNull("status")) {
                            status = jsonObject.getLong("status");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onCheckFinish(result, status);
        }
    }
}
