/*
 * Loads one page of up to 10 training records and appends them to a RecordView adapter, reporting
 * a TaskResult to an optional callback. Loading takes two requests: queryTrainingRecordByDate
 * returns id and date pairs, and loadTrainingRecords fetches the full records for them.
 * _tr_start_time doubles as paging state: 0 means start from now, and -1 means nothing more to
 * load. onPreExecute records the no-network case, which doInBackground then honors.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.format.Time;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.RecordView;

import java.util.ArrayList;

public class GetClubRecordTask extends AsyncTask<Void, Void, ArrayList<TrainingRecord>> {

  private TaskCallback mTaskCallback;
  private final Context mContext;
  private TaskResult mTaskResult = TaskResult.NG;
  /**
   * In seconds, matching the clock value computed below; doInBackground rewrites it on the
   * background thread.
   */
  long _tr_start_time;
  int _rtype;
  String _query_uid;
  private final RecordView.RecordAdapter mAdapter;
  /**
   * 0 means unset; the first request copies the computed start time into it.
   */
  long eventBeforeTime;

  public interface TaskCallback {
    void onFinish(TaskResult result);
  }

  public GetClubRecordTask(int rtype, String query_uid, long tr_start_time, Context context, RecordView.RecordAdapter adapter, long eventTime) {
    mContext = context;
    mAdapter = adapter;
    _tr_start_time = tr_start_time;
    _rtype = rtype;
    _query_uid = query_uid;
    eventBeforeTime = eventTime;
  }

  public void setupTaskCallback(TaskCallback callback) {
    mTaskCallback = callback;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager.getActiveNetworkInfo() == null) {
      mTaskResult = TaskResult.NG_NO_NETWORK;
    }
  }

  @Override
  protected ArrayList<TrainingRecord> doInBackground(Void... voids) {
    ArrayList<TrainingRecord> records = new ArrayList<>();

    if (mTaskResult == TaskResult.NG_NO_NETWORK) {
      return records;
    }

    try {
      // A negative start time means there is nothing more to load
      if (_tr_start_time < 0) {
        return records;
      }

      MWMainActivity activity = (MWMainActivity) mContext;
      MwPref mwPref = activity.getPref();
      if (mwPref == null) {
        // Missing preferences are treated like the end of data, the same -1 marker the check above
        // returns on.
        _tr_start_time = -1;
        return records;
      }

      MwBase.RetVal retVal;
      MwRecord mwRecord = new MwRecord(mwPref);
      if (_tr_start_time == 0) {
        Time now = new Time();
        now.setToNow();
        // Seconds plus 60, so the start sits one minute ahead of the clock. For example, 5,000,000
        // ms gives 5,000 + 60 = 5,060.
        _tr_start_time = (now.toMillis(true) / 1000) + 60;
      }

      if (eventBeforeTime == 0) eventBeforeTime = _tr_start_time;

      // Requests 10 id and date pairs counting from the start time.
      retVal = mwRecord.queryTrainingRecordByDate(_tr_start_time, _rtype, _query_uid, 10);
      if (retVal.isOK()) {
        ArrayList<TrainingRecord.TrainingRecordIDDate> idDates = TrainingRecord.getIDDateList(retVal.ret_str);
        if (idDates != null && idDates.size() > 0) {
          activity = (MWMainActivity) mContext;
          mwPref = activity.getPref();
          if (mwPref != null) {
            retVal = mwRecord.loadTrainingRecords(idDates);
            if (retVal.isOK()) {
              // OK is set before parsing, so if getInstances returns null this falls through to
              // the empty list with OK, which onPostExecute may turn into OK_NO_DATA.
              mTaskResult = TaskResult.OK;
              ArrayList<TrainingRecord> instances = TrainingRecord.getInstances(retVal.ret_str);

              if (instances != null) {
                return instances;
              }
            }
          }
        } else {
          // An OK reply with no pairs marks the end of data with -1.
          _tr_start_time = -1;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return records;
  }

  @Override
  protected void onPostExecute(ArrayList<TrainingRecord> records) {
    super.onPostExecute(records);

    if (!records.isEmpty()) {
      mAdapter.add(records, _rtype);
    }

    // With an empty adapter and no records, the result becomes OK_NO_DATA; if rows already exist
    // or there is no network, it stays as set.
    if (mAdapter.getCount() == 0 && records.isEmpty() && mTaskResult != TaskResult.NG_NO_NETWORK) {
      mTaskResult = TaskResult.OK_NO_DATA;
    }

    if (mTaskCallback != null) {
      mTaskCallback.onFinish(mTaskResult);
    }
  }
}
