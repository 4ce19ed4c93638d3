/*
 * Fetches one record's JSON through MwRecord.getTrainingRecord on a worker thread and, on the main
 * thread, starts RecordEditActivity with that JSON as an extra. There is no callback, so the
 * caller learns nothing of a failure. The Context must be an MWMainActivity, which also starts the
 * editor.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.RecordEditActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Loads one of the user's records from the server and opens it in the record editor
 * (RecordEditActivity, which reads the record's JSON from "view_training_record_json"). A failed
 * load opens nothing.
 */
public class TrLoadRecordTask extends AsyncTask<Void, Void, String> {
    private Context mContext;
    private String recordId;

    public TrLoadRecordTask(Context context, String recordId) {
        this.mContext = context;
        this.recordId = recordId;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwRecord mwRecord = new MwRecord(mwPref);
                MwBase.RetVal retVal = mwRecord.getTrainingRecord(recordId);
                if (retVal.isOK()) {
                    // The raw answer body is passed on as is; parsing is left to the editor.
                    return retVal.ret_str;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String recordJson) {
        super.onPostExecute(recordJson);
        // Null stands for every failure in doInBackground, so nothing is started then.
        if (recordJson != null) {
            Intent intent = new Intent(mContext, RecordEditActivity.class);
            intent.putExtra("view_training_record_json", recordJson);
            mContext.startActivity(intent);
        }
    }
}
