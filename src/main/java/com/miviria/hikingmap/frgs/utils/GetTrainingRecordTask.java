/*
 * Fetches one training record by id on a worker thread and passes the success flag and the parsed
 * record to an optional callback on the UI thread. trainingRecord is written in doInBackground and
 * read in onPostExecute.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetTrainingRecordTask extends AsyncTask<Void, Void, Boolean> {

    Context mContext;
    String trainingId;

    /**
     * Left null when the pref is missing, the request fails or an exception is thrown.
     */
    TrainingRecord trainingRecord = null;

    public interface TaskCallback {

        void onFinish(boolean success, TrainingRecord trainingRecord);
    }

    private TaskCallback taskCallback = null;

    public GetTrainingRecordTask(Context c, String id) {
        mContext = c;
        trainingId = id;
    }

    public void setupTaskCallback(TaskCallback cb) {
        this.taskCallback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;
        try {
            final MwPref mwPref = ((MWMainActivity) mContext).getPref();

            if (mwPref != null) {
                MwRecord mwRecord = new MwRecord(mwPref);
                MwBase.RetVal result =  mwRecord.getTrainingRecord(trainingId);
                if (result.isOK()) {
                    // The flag is set before parsing, so an exception from
                    // TrainingRecord.getInstance is logged while the task still reports true with
                    // a null record.
                    isSuccess = true;
                    trainingRecord = TrainingRecord.getInstance(result.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        // Without a registered callback the result is dropped.
        if(taskCallback != null) {
            taskCallback.onFinish(isSuccess, trainingRecord);
        }
    }
}
