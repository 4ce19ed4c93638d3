/*
 * Runs the same two-step race record fetch as LoadRaceRecordTask, first up to 10 id/date pairs and
 * then the full records, but hands the result to an optional callback instead of an adapter. It
 * has no guard for a negative start: any non-zero position is sent as given, and 0 is replaced
 * with the current time plus 60 seconds. The result is an empty list, never null, whenever
 * preferences are missing, a request fails, parsing yields nothing, or an exception is thrown. The
 * Context must be an MWMainActivity.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class LoadRaceRecordTaskNew extends AsyncTask<Void, Void, ArrayList<TrainingRecord>> {

    private static final String TAG = LoadRaceRecordTask.class.getSimpleName();

    private Context mContext;
    private String mRaceId;
    /**
     * Epoch seconds. 0 means "now"; every other value, including a negative one, goes straight
     * into the query.
     */
    private long mDataStartPosition;
    /**
     * Optional. It should be set before execute; while it is null, onPostExecute drops the result.
     */
    private TaskCallback callback = null;

    public LoadRaceRecordTaskNew(Context context, String raceId, long start) {
        mContext = context;
        mRaceId = raceId;
        mDataStartPosition = start;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<TrainingRecord> doInBackground(Void... voids) {

        // Empty default returned on every failure path, so the callback never receives null.
        ArrayList<TrainingRecord> trainingRecords = new ArrayList<>();

        try {

                MwPref pref = ((MWMainActivity) mContext).getPref();

                if (pref != null) {
                    MwRecord record = new MwRecord(pref);

                    if (mDataStartPosition == 0) {
                        Time t = new Time();
                        t.setToNow();
                        // Example: 5,000,250 ms becomes 5,000 s plus 60, so the query starts at
                        // 5,060.
                        mDataStartPosition = (t.toMillis(true) / 1000) + 60;
                    }

                    MwBase.RetVal retval = record.queryRaceTrainingRecordByDate(mRaceId, mDataStartPosition, 10);
                    if (retval.isOK()) {
                        ArrayList<TrainingRecord.TrainingRecordIDDate> idDate
                                = TrainingRecord.getIDDateList(retval.ret_str);
                        // An empty id list returns the empty list and leaves the position
                        // unchanged. Callers see only the empty list as the sign of no more data.
                        if (idDate == null || idDate.size() <= 0) {
                            return trainingRecords;
                        }

                        // Preferences are read again before the second request; null here returns
                        // the empty list.
                        pref = ((MWMainActivity) mContext).getPref();

                        if (pref != null) {

                            // Loads full records only for the ids just returned; a bad status or a
                            // null parse falls through.
                            retval = record.loadTrainingRecords(idDate);
                            if (retval.isOK()) {
                                ArrayList<TrainingRecord> instances = TrainingRecord.getInstances(retval.ret_str);
                                if (instances != null) {
                                    return instances;
                                }
                            }
                        }
                    }
                }


        } catch (Exception e) {
            // Any exception, including a failed cast of the context, ends with the empty list.
            e.printStackTrace();
        }

        return trainingRecords;
    }

    @Override
    protected void onPostExecute(ArrayList<TrainingRecord> trainingRecords) {
        super.onPostExecute(trainingRecords);

        if (callback != null) {
            // Called on the UI thread with a list that may be empty but is never null.
            callback.onFinish(trainingRecords);
        }

    }

    public interface TaskCallback {
        void onFinish(ArrayList<TrainingRecord> trainingRecords);
    }

}
