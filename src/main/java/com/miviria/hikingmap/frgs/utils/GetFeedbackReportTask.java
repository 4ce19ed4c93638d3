/*
 * Loads the user's feedback reports on a background thread, adds them to a feedback history
 * adapter on the UI thread, and reports an outcome code through the public delegate field.
 * onPreExecute checks connectivity first. Marking the result NG_NO_NETWORK there makes
 * doInBackground skip the request. Otherwise the result starts as NG and becomes OK only when the
 * request succeeds. onPostExecute may then turn OK into OK_NO_DATA before notifying the delegate.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwFeedbackNew;
import com.miviria.hikingmap.datas.FeedbackReport;
import com.miviria.hikingmap.frgs.FeedbackHistoryFragment;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetFeedbackReportTask extends AsyncTask<Void, Void, ArrayList<FeedbackReport>> {

    private static final String TAG = "GetFeedbackReportTask";
    private Context mContext;
    private FeedbackHistoryFragment.FeedbackReportAdapter mAdapter;
    /**
     * Spans all three phases: possibly set in onPreExecute, possibly in doInBackground, and
     * finalized in onPostExecute before the delegate sees it.
     */
    private TaskResult mTaskResult = TaskResult.NG;

    public GetFeedbackReportTask(Context context, FeedbackHistoryFragment.FeedbackReportAdapter adapter) {
        this.mContext = context;
        this.mAdapter = adapter;
    }

    /**
     * A public field that callers assign directly; it must be set before the task finishes, or the
     * outcome is not delivered.
     */
    public TaskCallback delegate = null;

    public interface TaskCallback {
        void onFinish(TaskResult result);
    }

    @Override
    protected ArrayList<FeedbackReport> doInBackground(Void... voids) {
        ArrayList<FeedbackReport> list = new ArrayList<>();

        // Reads the value set by onPreExecute, which runs on the UI thread before this method
        // starts.
        if (mTaskResult != TaskResult.NG_NO_NETWORK) {
            try {
                MwPref pref = ((MWMainActivity) mContext).getPref();

                if (pref != null) {
                    MwFeedbackNew mwFeedback = new MwFeedbackNew(pref);
                    MwBase.RetVal ret = mwFeedback.getFeedbackReports();

                    if (ret.isOK()) {
                        mTaskResult = TaskResult.OK;
                        // If the parser returns null, the empty list below is returned while the
                        // result stays OK.
                        ArrayList<FeedbackReport> reports = FeedbackReport.getFeedbackReport(ret.ret_str);
                        if (reports != null) {
                            return reports;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Never null, so onPostExecute can call isEmpty without a null check.
        return list;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();

        // Only a null active network counts as offline; any non-null network info lets the request
        // run.
        if (info == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<FeedbackReport> list) {
        super.onPostExecute(list);

        if (!list.isEmpty()) {
            mAdapter.add(list, true);
            mAdapter.notifyDataSetChanged();
        }

        // Only OK with an empty adapter becomes OK_NO_DATA; NG and NG_NO_NETWORK are kept.
        if (mAdapter.getCount() == 0 && list.isEmpty() &&
                mTaskResult == TaskResult.OK) {
            // Example: an OK response with no reports and an empty adapter gives OK_NO_DATA, while
            // the same response with an adapter that already holds items stays OK.
            mTaskResult = TaskResult.OK_NO_DATA;
        }

        if (delegate != null) {
            delegate.onFinish(mTaskResult);
        }
    }
}
