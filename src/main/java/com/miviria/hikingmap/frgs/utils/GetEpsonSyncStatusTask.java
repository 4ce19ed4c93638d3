/*
 * Fetches a sync status from the user API on a background thread and reports a success flag plus a
 * training count to the callback on the UI thread. The count is parsed into a field during
 * doInBackground and read in onPostExecute. It stays 0 if training_count is missing or null, or if
 * the body fails to parse.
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

public class GetEpsonSyncStatusTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * A long, so the count is read with getLong.
     */
    private long trainingCount = 0;
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    public GetEpsonSyncStatusTask(Context context) {
        this.mContext = context;
    }

    /**
     * Has the same effect as setTaskCallback; whichever of the two runs last before the task
     * finishes decides which callback is used.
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
                MwBase.RetVal ret = mwUser.getEpsonSyncStatus();

                if (ret.isOK()) {
                    JSONObject obj = null;

                    try {
                        obj = new JSONObject(ret.ret_str);

                        if (!obj.isNull("training_count")) {
                            trainingCount = obj.getLong("training_count");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Set after the parse attempt, but the JSONException above is swallowed, so an
                    // OK response with a malformed body still reports true with a count of 0.
                    isSuccess = true;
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
            callback.onFinish(aBoolean, trainingCount);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isSuccess, long trainingCount);
    }
}
