/*
 * Sends a FeedbackReport and an optional photo path through MwFeedbackNew on a background thread,
 * with the prefs of the hosting MWMainActivity. A null pref, a context that is not that activity,
 * or any exception makes the result false. No caller is told the result.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwFeedbackNew;
import com.miviria.hikingmap.datas.FeedbackReport;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Files a feedback report (type 8 reports a user, named by its report_uid) with an optional photo
 * file. The outcome is only logged.
 */
public class UrCommitFeedbackTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = UrCommitFeedbackTask.class.getSimpleName();

    private Context mContext;
    private FeedbackReport report;
    private String photoPath;

    public UrCommitFeedbackTask(Context context, FeedbackReport report, String photoPath) {
        this.mContext = context;
        this.report = report;
        this.photoPath = photoPath;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;
        try {
            // The cast fails for any context that is not an MWMainActivity, and the catch then
            // leaves the result false.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwFeedbackNew mwFeedback = new MwFeedbackNew(mwPref);
                MwBase.RetVal retVal = mwFeedback.commitFeedback(report, photoPath);
                result = retVal.isOK();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The report is read here on the main thread, so the task needs a non-null report even
        // when the send failed.
        Log.d(TAG, "type: " + report.getType() + ", onPostExecute: " + result);
    }
}
