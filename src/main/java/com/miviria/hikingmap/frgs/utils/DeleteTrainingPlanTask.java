/*
 * Deletes the current user's training plan, both the locally stored rows and the server copy.
 * doInBackground first removes the rows for the user's uid through MyTrainingPlanProviderUtils,
 * skipping the delete when the count is zero, and then calls MwTrainingPlan.deleteTrainingPlan.
 * onPostExecute notifies the callback registered with hook; that callback carries no result, so
 * the caller learns only that the task ended. The callback is called without a null check, so hook
 * must be called before the task completes.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwTrainingPlan;
import com.miviria.hikingmap.contents.MyTrainingPlanProviderUtils;
import com.miviria.hikingmap.contents.MyTrainingPlanProviderUtilsImpl;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class DeleteTrainingPlanTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = DeleteTrainingPlanTask.class.getSimpleName();

    private Context mContext;

    private TaskCallback mTaskCallback;

    /**
     * Becomes OK only when the server delete reports success.
     */
    private TaskResult mTaskResult = TaskResult.NG;

    public interface TaskCallback {
        void onDeleteTrainingPlanTaskFinish();
    }

    public DeleteTrainingPlanTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The context must be an MWMainActivity; a failed cast is caught below, and nothing is
            // deleted.
            MwPref mMwPref = ((MWMainActivity)mContext).getPref();
            String userId = mMwPref.getUid();
            MyTrainingPlanProviderUtils mMyTrainingPlanProviderUtils = new MyTrainingPlanProviderUtilsImpl(mContext);

            // The local rows go first, so they are removed even if the server call later fails or
            // throws.
            int recordCount = mMyTrainingPlanProviderUtils.getCountByUserId(userId);
            if (recordCount != 0) {
                mMyTrainingPlanProviderUtils.deleteByUserId(userId);
            }
            if (mMwPref != null) {
                MwTrainingPlan mMyTrainingPlan = new MwTrainingPlan(mMwPref);
                MwBase.RetVal retVal = mMyTrainingPlan.deleteTrainingPlan();
                if (retVal.isOK()) {
                    mTaskResult = TaskResult.OK;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "doInBackground Error = " + e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        mTaskCallback.onDeleteTrainingPlanTaskFinish();
    }

    public void hook(TaskCallback taskCallback) {
        mTaskCallback = taskCallback;
    }
}
