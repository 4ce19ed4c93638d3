/*
 * Requests review data for a period and a comparison period in the background and returns the raw
 * JSON reply to a callback. The four times go to MwReview.getReviewPeriod. When the reply is OK
 * and parses as a JSONObject, mTaskResult becomes OK; otherwise it keeps its initial NG.
 * onPostExecute calls the callback attached with hook() without a null check, so hook must be
 * called before the task completes.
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

public class GetReviewTask extends AsyncTask<Void, Void, JSONObject> {
    private static final String TAG = GetReviewTask.class.getSimpleName();

    private TaskCallback mTaskCallback;
    /**
     * Switched to OK only after a successful parse, so NG with a null object covers missing
     * preferences, a non-OK reply and a JSON error alike.
     */
    private TaskResult mTaskResult = TaskResult.NG;
    private Context mContext;
    private long startTime;
    private long endTime;
    private long compareStartTime;
    private long compareEndTime;

    public interface TaskCallback {
        void onGetReviewTaskFinish(TaskResult result,JSONObject object);
    }

    public GetReviewTask(Context c, long startTime,long endTime,long compareStartTime,long compareEndTime) {
        this.mContext = c;
        this.startTime      = startTime;
        this.endTime        = endTime;
        this.compareStartTime   = compareStartTime;
        this.compareEndTime     = compareEndTime;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        MwPref mwPref = ((MWMainActivity) mContext).getPref();
        // Returns before any network call, leaving mTaskResult at NG.
        if(mwPref == null) return null;
        JSONObject mReviewObject = null;

        MwReview mwReview = new MwReview(mwPref);
        MwBase.RetVal retVal = mwReview.getReviewPeriod(startTime, endTime, compareStartTime, compareEndTime);

        if(retVal.isOK()) {
            try {
                mReviewObject = new JSONObject(retVal.ret_str);
                // Set only after the JSONObject constructor succeeds, so a parse error cannot
                // leave the result OK.
                mTaskResult = TaskResult.OK;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mReviewObject;
    }

    @Override
    protected void onPostExecute(JSONObject object) {
        super.onPostExecute(object);
        // mTaskResult is written in doInBackground and read here; AsyncTask makes writes from the
        // background step visible in onPostExecute.
        mTaskCallback.onGetReviewTaskFinish(mTaskResult,object);
    }

    /**
     * Replaces any earlier callback; only one listener is kept.
     */
    public void hook(TaskCallback callback) { mTaskCallback = callback; }
}
