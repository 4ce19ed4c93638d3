/*
 * Calls MwUser.getSportSummary for queryId on a background thread, parses the answer with
 * SummaryInfo.getInstances and passes the object to the callback on the UI thread. Null stands for
 * every failure. Construct it with the context and the id, set the callback, then execute.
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
 * Fetches the sport summary (totals and bests) for queryId and returns the parsed SummaryInfo, or
 * null on any failure.
 */
public class GetSportSummaryTask extends AsyncTask<Void, Void, SummaryInfo> {
    private static final String TAG = GetSportSummaryTask.class.getSimpleName();

    public interface TaskCallback {
        void onFinish(SummaryInfo summaryInfo);
    }

    private Context mContext;
    private TaskCallback callback = null;
    /**
     * Passed unchanged to getSportSummary; this class does not replace a null with the signed-in
     * uid.
     */
    private String queryId;

    public GetSportSummaryTask(Context mContext, String queryId) {
        super();
        this.mContext = mContext;
        this.queryId = queryId;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected SummaryInfo doInBackground(Void... voids) {
        try {
            // Requires an MWMainActivity context; otherwise the cast throws and the result is
            // null.
            MWMainActivity mainAct = (MWMainActivity) mContext;
            MwPref pref = mainAct.getPref();
            if (pref != null) {
                MwUser mwapi = new MwUser(pref);
                MwBase.RetVal retVal = mwapi.getSportSummary(queryId);

                if (retVal.isOK()) {
                    // Returned as it is, so a null from getInstances also reaches the callback as
                    // null, indistinguishable from a failed request.
                    return SummaryInfo.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(SummaryInfo summaryInfo) {
        super.onPostExecute(summaryInfo);

        // Without a callback the parsed summary is discarded.
        if (callback != null) {
            callback.onFinish(summaryInfo);
        }
    }
}
