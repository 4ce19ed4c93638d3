package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Deletes one of the user's records on the server. A deletion is broadcast as
 * Consts.BC_ACTION_DEL_RECORD_FINISH with the record id under the same key. Without a callback
 * the record screen is then left (back stack popped), and a failure is shown as a message; with
 * one, the callback decides.
 */
public class TrDelRecordTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TrainingRecord trainingRecord;
    private TaskCallback callback;

    public interface TaskCallback {
        void onFinish(boolean success);
    }

    public TrDelRecordTask(Context context, TrainingRecord trainingRecord, TaskCallback callback) {
        this.mContext = context;
        this.trainingRecord = trainingRecord;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null && trainingRecord != null) {
                MwRecord mwRecord = new MwRecord(mwPref);
                MwBase.RetVal retVal = mwRecord.deleteTrainingRecord(trainingRecord._id);
                result = retVal.isOK();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        MWMainActivity activity = (MWMainActivity) mContext;
        if (result) {
            Intent intent = new Intent();
            intent.setAction(Consts.BC_ACTION_DEL_RECORD_FINISH);
            intent.putExtra(Consts.BC_ACTION_DEL_RECORD_FINISH, trainingRecord._id);
            mContext.sendBroadcast(intent);
        }

        if (callback != null) {
            callback.onFinish(result);
        } else if (result) {
            // The activity may have saved its state meanwhile; popping is then left to the user.
            if (!activity.getSupportFragmentManager().isStateSaved()) {
                activity.getSupportFragmentManager().popBackStack();
            }
        } else {
            activity.showMsg(R.string.cant_delete_record);
        }
    }
}
