/*
 * Fetches fitness data for a user id on a background thread. The raw response string goes to the
 * callback unparsed, along with a success flag. The string is kept in a field between
 * doInBackground and onPostExecute, and it remains null whenever the request did not succeed.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetFitnessTssTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "GetFitnessTssTask";
    private Context mContext;
    private String uid;
    private TaskCallback callback = null;
    /**
     * Raw body of an OK response; any parsing is left to the callback.
     */
    private String responseStr;

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    public GetFitnessTssTask(Context context, String uid) {
        this.mContext = context;
        this.uid = uid;
    }

    /**
     * Has the same effect as setTaskCallback; the last of the two called before completion decides
     * which callback is used.
     */
    public void setupTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean isSuccess = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal ret = mwUser.getFitnessTss(uid);

                if (ret.isOK()) {
                    isSuccess = true;
                    responseStr = ret.ret_str;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (callback != null) {
            // On failure the callback receives false and a null string.
            callback.onFinish(aBoolean, responseStr);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isSuccess, String responseStr);
    }
}
