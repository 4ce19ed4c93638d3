/*
 * Requests one year's summary for a user id on a background thread and returns the parsed
 * SummaryYear as the task result, or null. onPostExecute hands that value to an optional callback
 * on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.SummaryYear;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Fetches one year's summary for queryId and returns the parsed SummaryYear, or null on any
 * failure.
 */
public class GetYearSummaryTask extends AsyncTask<Void, Void, SummaryYear> {
    private static final String TAG = GetYearSummaryTask.class.getSimpleName();

    public interface TaskCallback {
        void onFinish(SummaryYear summaryYear);
    }

    private Context mContext;
    private TaskCallback callback = null;
    /**
     * Sent unchanged as the first argument of getYearSummary.
     */
    private String queryId;
    /**
     * Sent as its decimal text through String.valueOf, since getYearSummary takes the year as a
     * String.
     */
    private int year;

    public GetYearSummaryTask(Context mContext, String queryId, int year) {
        super();
        this.mContext = mContext;
        this.queryId = queryId;
        this.year = year;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected SummaryYear doInBackground(Void... voids) {
        try {
            // Requires an MWMainActivity context; otherwise the cast throws and the result is
            // null.
            MWMainActivity mainAct = (MWMainActivity) mContext;
            MwPref pref = mainAct.getPref();
            if (pref != null) {
                MwUser mwapi = new MwUser(pref);
                MwBase.RetVal retVal = mwapi.getYearSummary(queryId, String.valueOf(year));

                if (retVal.isOK()) {
                    // The parsed value goes straight to onPostExecute, so no field holds it.
                    return SummaryYear.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the prefs are null, the answer is not OK, or anything in the try throws.
        return null;
    }

    @Override
    protected void onPostExecute(SummaryYear summaryYear) {
        super.onPostExecute(summaryYear);

        // A null summaryYear reaches the callback as is, so the callback has to check it.
        if (callback != null) {
            callback.onFinish(summaryYear);
        }
    }
}
