/*
 * Fetches a shared item by id through MwEvent and reports it as a list of training records to an
 * optional callback. The reply is parsed as a JSON object and turned into one TrainingRecord by
 * getInstanceForWall. When that succeeds, the record is wrapped in a new one-element list, so the
 * callback receives either null or a list of exactly one. onPostExecute delivers the flag and the
 * list on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwEvent;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetShareByIdTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean result, ArrayList<TrainingRecord> trainingRecords);
    }

    private TaskCallback callback = null;

    private Context mContext;
    private String shareId;
    /**
     * Null unless a record was built; when set, it is never empty.
     */
    private ArrayList<TrainingRecord> records;

    public GetShareByIdTask(Context context, String shareId) {
        this.mContext = context;
        this.shareId = shareId;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if(mwPref != null) {
                MwEvent mwEvent = new MwEvent(mwPref);
                MwBase.RetVal retVal = mwEvent.getShareById(shareId);
                if(retVal.isOK()) {
                    // Set before the JSON is parsed, so a malformed reply reports true with null
                    // records.
                    ret = true;
                    JSONObject object = new JSONObject(retVal.ret_str);
                    TrainingRecord record = TrainingRecord.getInstanceForWall(object);
                    // A null record leaves records null rather than an empty list, so callers must
                    // null-check it even when the result is true.
                    if(record != null) {
                        records = new ArrayList<>();
                        records.add(record);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            // Runs on the UI thread; with no callback set, nothing is reported.
            callback.onFinish(result, records);
        }
    }
}
