package com.miviria.hikingmap.frgs.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Moves the record log of one workout (keyed by its timestamp, see TrRecordCreateTimeLog) to a new
 * state: 20 when the recording stops, 19 when the record editor opens it, 21 when it is saved for
 * upload. The answer is only logged.
 */
public class ChangeStateRecLog extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = ChangeStateRecLog.class.getSimpleName();

    MwPref _pref;
    long _timestamp;
    int _state;

    public ChangeStateRecLog(MwPref pref, long timestamp, int state) {
        _pref = pref;
        _timestamp = timestamp;
        _state = state;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            if (_pref == null) {
                return false;
            }
            MwRecord mwRecord = new MwRecord(_pref);
            MwBase.RetVal rv = mwRecord.changeRecordLogState(_timestamp, _state);
            return rv.isOK();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Log.d(TAG, "timestamp: " + _timestamp + ", state: " + _state + ", result: " + result);
    }
}
