/*
 * Fetches one page of a race's training records in the background and appends it to a
 * RecordPageAdapter on the UI thread. doInBackground makes two requests: first it asks for up to
 * 10 record id/date pairs for the race, keyed by the start position, then it loads the full
 * records for exactly those pairs. onPostExecute adds whatever list came back, which is empty on
 * any failure, and then refreshes the adapter. The Context must be an MWMainActivity, because its
 * preferences back every request.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.RaceRecordFragment;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class LoadRaceRecordTask extends AsyncTask<Void, Void, ArrayList<TrainingRecord>> {

    private static final String TAG = LoadRaceRecordTask.class.getSimpleName();

    private Context mContext;
    private String mRaceId;
    /**
     * Start position in epoch seconds. A value of 0 is replaced with the current time, a negative
     * value skips all requests, and the field is set to -1 once paging is found to be finished.
     */
    private long mDataStartPosition;

    private RaceRecordFragment.RecordPageAdapter mAdapter;

    public LoadRaceRecordTask(Context context, RaceRecordFragment.RecordPageAdapter adapter, String raceId, long start) {
        mContext = context;
        mAdapter = adapter;
        mRaceId = raceId;
        mDataStartPosition = start;
    }

    @Override
    protected ArrayList<TrainingRecord> doInBackground(Void... voids) {

        // Default result, returned unchanged on every failure path. onPostExecute therefore never
        // receives null from this method, only an empty list.
        ArrayList<TrainingRecord> trainingRecords = new ArrayList<>();

        try {

            if (mDataStartPosition >= 0) {

                // If the context is not an MWMainActivity, this cast throws and the catch below
                // returns the empty list.
                MwPref pref = ((MWMainActivity) mContext).getPref();

                if (pref != null) {
                    MwRecord record = new MwRecord(pref);

                    if (mDataStartPosition == 0) {
                        Time t = new Time();
                        t.setToNow();
                        // Example: 5,000,250 ms gives 5,000 s, and adding 60 makes the query start
                        // at 5,060, a minute past the current second.
                        mDataStartPosition = (t.toMillis(true) / 1000) + 60;
                    }

                    // First request asks for at most 10 id/date pairs for mRaceId from
                    // mDataStartPosition; the page size is fixed here.
                    MwBase.RetVal retval = record.queryRaceTrainingRecordByDate(mRaceId, mDataStartPosition, 10);
                    if (retval.isOK()) {
                        ArrayList<TrainingRecord.TrainingRecordIDDate> idDate
                                = TrainingRecord.getIDDateList(retval.ret_str);
                        // A null or empty id list ends paging: the position becomes -1 and no
                        // second request is made.
                        if (idDate == null || idDate.size() <= 0) {
                            mDataStartPosition = -1;
                            return trainingRecords;
                        }

                        // Preferences are read again before the second request; if they are now
                        // null, the empty list is returned.
                        pref = ((MWMainActivity) mContext).getPref();

                        if (pref != null) {

                            // A failed status here, or a null parse result, falls through to the
                            // empty list.
                            retval = record.loadTrainingRecords(idDate);
                            if (retval.isOK()) {
                                ArrayList<TrainingRecord> instances = TrainingRecord.getInstances(retval.ret_str);
                                if (instances != null) {
                                    return instances;
                                }
                            }
                        }
                    }
                } else {
                    // Without preferences no request can be built, so paging is marked as
                    // finished.
                    mDataStartPosition = -1;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "doInBackground Error");
        }

        return trainingRecords;
    }

    @Override
    protected void onPostExecute(ArrayList<TrainingRecord> trainingRecords) {
        super.onPostExecute(trainingRecords);

        // Runs on the UI thread and adds the list even when it is empty, then notifies the
        // adapter.
        mAdapter.addRecords(trainingRecords);
        mAdapter.notifyDataSetChanged();

    }
}
