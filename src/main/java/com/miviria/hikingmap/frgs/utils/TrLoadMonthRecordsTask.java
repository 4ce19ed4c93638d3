/*
 * Queries MwRecord for one user's records of a year and month on a worker thread and parses the
 * answer with TrainingRecord.getInstances. The progress bar is shown in onPreExecute and hidden in
 * onPostExecute, both on the main thread, around the load. The Context must be the MWMainActivity
 * that holds the preferences.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.RecordSummaryNew;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads a user's records of one month (month 1 to 12), oldest first, showing the progress bar
 * while it runs. The callback gets the records (null when the load failed) and the month summary
 * it was given back unchanged.
 */
public class TrLoadMonthRecordsTask extends AsyncTask<Void, Void, ArrayList<TrainingRecord>> {
    private Context mContext;
    /**
     * Not used by the load; it only rides along to the callback, so the callback can match the
     * records to their summary.
     */
    private RecordSummaryNew recordSummary;
    private String uid;
    private int year;
    private int month;
    /**
     * Held weakly so the task does not keep the view alive; a bar that was already collected is
     * skipped both when showing and when hiding.
     */
    final WeakReference<ProgressBar> _bar_ref;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onLoadRecordFinish(ArrayList<TrainingRecord> mList, RecordSummaryNew mRecord);
    }

    public TrLoadMonthRecordsTask(Context context, RecordSummaryNew recordSummary, String uid, int year, int month, ProgressBar bar) {
        this.mContext = context;
        this.recordSummary = recordSummary;
        this.uid = uid;
        this.year = year;
        this.month = month;
        _bar_ref = new WeakReference<>(bar);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressBar bar = _bar_ref.get();
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected ArrayList<TrainingRecord> doInBackground(Void... voids) {
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwRecord mwRecord = new MwRecord(mwPref);
                MwBase.RetVal retVal = mwRecord.queryTrainingRecordByMonth(uid, year, month);
                if (retVal.isOK()) {
                    return TrainingRecord.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null marks any failure: no pref, a not-OK answer or an exception, including one thrown
        // while parsing in getInstances.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<TrainingRecord> records) {
        super.onPostExecute(records);
        ProgressBar bar = _bar_ref.get();
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
        if (callback != null) {
            // Called on failure too, with null records, so the callback must check for null before
            // using the list.
            callback.onLoadRecordFinish(records, recordSummary);
        }
    }
}
