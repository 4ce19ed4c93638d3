/*
 * Loads the current user's training plans, preferring rows already stored in the local provider
 * and asking the server only when none exist for the user id. Server results are inserted into the
 * provider and then read back, so on success both paths hand the callback provider rows.
 * mTaskResult is set on the worker thread and read in onPostExecute. After the callback, a flag is
 * written to the "trainingPlanSetupMisc" preferences.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwTrainingPlan;
import com.miviria.hikingmap.contents.MyTrainingPlanProviderUtils;
import com.miviria.hikingmap.contents.MyTrainingPlanProviderUtilsImpl;
import com.miviria.hikingmap.contents.TrainingPlan;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetTrainingPlanTask extends AsyncTask<Void, Void, ArrayList<TrainingPlan>> {
    private static final String TAG = "GetTrainingPlanTask";

    private Context mContext;
    private TaskCallback mTaskCallback;

    /**
     * Becomes OK only when local rows exist or the server call succeeds, so an empty list paired
     * with NG means there was no pref or the fetch failed.
     */
    private TaskResult mTaskResult = TaskResult.NG;
    public GetTrainingPlanTask(Context context){
        mContext = context;
    }

    @Override
    protected ArrayList<TrainingPlan> doInBackground(Void... params) {
        ArrayList<TrainingPlan> results = new ArrayList<>();
        final MwPref mwPref = ((MWMainActivity)(mContext)).getPref();

        if (mwPref == null) {
            return results;
        }
        String uid = mwPref.getUid();

        MyTrainingPlanProviderUtils myTrainingPlanProviderUtils = new MyTrainingPlanProviderUtilsImpl(mContext);

        // Any stored row for this uid skips the network request entirely.
        int count = myTrainingPlanProviderUtils.getCountByUserId(uid);
        if(count != 0){
            mTaskResult = TaskResult.OK;
            return myTrainingPlanProviderUtils.getArrayListByUserId(uid);
        }

        if(mwPref != null) {

            MwTrainingPlan mwTrainingPlan = new MwTrainingPlan(mwPref);

            MwBase.RetVal result = mwTrainingPlan.getTrainingPlan();

            if (result.isOK()) {
                mTaskResult = TaskResult.OK;
                // Integer.valueOf throws NumberFormatException if the uid is not a decimal
                // integer, and nothing here catches it.
                ArrayList<TrainingPlan> temp = TrainingPlan.getInstances(mContext, Integer.valueOf(uid), result.ret_str);

                for(int i = 0; i < temp.size(); i++){
                    myTrainingPlanProviderUtils.insertSession(temp.get(i));
                }
                results = myTrainingPlanProviderUtils.getArrayListByUserId(uid);
            }
        }

        return results;
    }

    @Override
    protected void onPostExecute(ArrayList<TrainingPlan> results) {
        super.onPostExecute(results);
        mTaskCallback.onGetTrainingPlanTaskFinish(mTaskResult, results);
        // Written after the callback on every completion, whether the result is OK or NG.
        mContext.getSharedPreferences("trainingPlanSetupMisc", Context.MODE_PRIVATE).edit().putBoolean("planAlreadyParse", true).apply();
    }

    public interface TaskCallback {
        public void onGetTrainingPlanTaskFinish(TaskResult result, ArrayList<TrainingPlan> results);
    }

    public void hook(TaskCallback cb) {
        this.mTaskCallback = cb;
    }
}
