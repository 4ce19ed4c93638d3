/*
 * Requests one user's sport summary by uid on a background thread and returns the parsed
 * SummaryInfo as the task result, so no field carries it. onPostExecute passes that value,
 * possibly null, to an optional callback on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.SummaryInfo;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Loads a user's sport summary (counts, distances, longest and fastest efforts). A failed load is
 * passed on as null.
 */
public class GetSummaryInfoByUidTask extends AsyncTask<Void, Void, SummaryInfo> {
    private Context mContext;
    /**
     * Sent to getSummaryInfo unchanged.
     */
    private String uid;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(SummaryInfo mSportSummary);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetSummaryInfoByUidTask(Context context, String uid) {
        mContext = context;
        this.uid = uid;
    }

    @Override
    protected SummaryInfo doInBackground(Void... voids) {
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwUser mUser = new MwUser(mPref);
                MwBase.RetVal retVal = mUser.getSummaryInfo(uid);
                if (retVal.isOK()) {
                    // AsyncTask hands this return value straight to onPostExecute.
                    return SummaryInfo.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the prefs are null, the answer is not OK, or anything in the try throws,
        // including the cast of a context that is not an MWMainActivity.
        return null;
    }

    @Override
    protected void onPostExecute(SummaryInfo summaryInfo) {
        super.onPostExecute(summaryInfo);
        if (callback != null) {
            // The callback sees one value: null cannot be told apart as a failure or as a null
            // parse result.
            callback.onFinish(summaryInfo);
        }
    }
}
