/*
 * Fetches last week's report through MwReview and passes a TaskResult and the parsed JSONObject to
 * the callback registered with hook. The result is OK only when the response is OK and its body
 * parses; otherwise it is NG with a null object. Only JSONException is caught here, so other
 * exceptions from the request are not turned into an NG result. hook must be called before the
 * task finishes, because onPostExecute calls the callback without a null check.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwReview;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLastWeekReportTask extends AsyncTask<Void, Void, JSONObject> {
    private static final String TAG = GetLastWeekReportTask.class.getSimpleName();
    private Context mContext;
    private TaskCallback mTaskCallback;
    private TaskResult mTaskResult = TaskResult.NG;

    public GetLastWeekReportTask(Context context) {
        mContext = context;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        MwPref pref = ((MWMainActivity) mContext).getPref();
        if (pref != null) {
            MwReview mwreview = new MwReview(pref);
            MwBase.RetVal response = mwreview.getLastWeekReport();
            if (response.isOK()) {
                JSONObject object = null;
                try {
                    object = new JSONObject(response.ret_str);
                    // OK is set only after parsing succeeds, so a malformed body leaves the result
                    // NG.
                    mTaskResult = TaskResult.OK;
                    return object;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject object) {
        super.onPostExecute(object);
        // A callback that was never hooked makes this call throw on the UI thread.
        mTaskCallback.onGetReviewTaskFinish(mTaskResult, object);
    }

    public void hook(TaskCallback callback) {
        mTaskCallback = callback;
    }

    public interface TaskCallback {
        void onGetReviewTaskFinish(TaskResult result, JSONObject object);
    }

}
