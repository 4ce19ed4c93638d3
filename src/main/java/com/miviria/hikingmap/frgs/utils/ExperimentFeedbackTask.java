/*
 * Sends experiment feedback through MwUser on a background thread and passes whether the server
 * call succeeded to an optional callback. The result is true only when the MWMainActivity context
 * supplies a preference object and the returned RetVal reports OK. Any exception, including a
 * context that is not an MWMainActivity, yields false.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class ExperimentFeedbackTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ExperimentFeedbackTask";
    private static final Boolean DEBUG = Boolean.TRUE;


    private Context mContext = null;
    public void setTaskCallback(TaskCallback callbackRef) {
        this.callback = callbackRef;
    }

    private TaskCallback callback = null;
    public ExperimentFeedbackTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwUser mUser = new MwUser(mPref);
                // Only the OK status of the reply is used, and its content is ignored.
                MwBase.RetVal retVal = mUser.experimentFeedback();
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
    protected void onPostExecute(Boolean successfull) {
        super.onPostExecute(successfull);
        // onPostExecute runs on the main thread after doInBackground, so the callback may touch
        // views directly.
        if (callback != null) {
            callback.onFinish(successfull);
        }
    }
    public interface TaskCallback {
        void onFinish(boolean successfull);
    }
}
