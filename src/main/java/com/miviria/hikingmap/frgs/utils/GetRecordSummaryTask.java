/*
 * Fetches one RecordSummaryNew for a string query id and gives it to an optional callback.
 * doInBackground pulls preferences from the hosting MWMainActivity, calls
 * MwRaceRecord.getRecordSummaryNew and parses the reply with RecordSummaryNew.getInstances. The
 * parsed object is the task's return value, so null stands for failure. onPostExecute forwards
 * that value on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRaceRecord;
import com.miviria.hikingmap.datas.RecordSummaryNew;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetRecordSummaryTask extends AsyncTask<Void, Void, RecordSummaryNew> {

    private static final String TAG = "GetRecordSummaryTask";

    public interface TaskCallback {
        void onFinish(RecordSummaryNew recordSummaryNew);
    }

    private TaskCallback callback = null;

    private Context mContext;
    private String query_id;

    public GetRecordSummaryTask(Context context, String query_id) {
        this.mContext = context;
        this.query_id = query_id;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected RecordSummaryNew doInBackground(Void... params) {
        // Remains null when preferences are missing, the reply is not OK, or any exception is
        // thrown; no separate success flag exists.
        RecordSummaryNew recordSummaryNew = null;
        try{
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if(mwPref != null) {
                MwRaceRecord mwRaceRecord = new MwRaceRecord(mwPref);
                MwBase.RetVal retVal = mwRaceRecord.getRecordSummaryNew(this.query_id);
                if(retVal.isOK()) {
                    // Any parse exception is caught below and leaves the result null.
                    recordSummaryNew = RecordSummaryNew.getInstances(retVal.ret_str);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return recordSummaryNew;
    }

    @Override
    protected void onPostExecute(final RecordSummaryNew result) {
        super.onPostExecute(result);
        if (callback != null) {
            // The argument may be null, so callbacks must check it.
            callback.onFinish(result);
        }
    }
}
