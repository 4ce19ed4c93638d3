/*
 * Creates a training plan on the server on a background thread and reports the outcome together
 * with the server's status code. The constructor captures the target, grade and schedule choices,
 * and doInBackground sends them through MwTrainingPlan.createTrainingPlan and reads "status" from
 * the JSON reply. A status of 0 counts as success and also clears the planAlreadyParse flag in the
 * trainingPlanSetupMisc preferences. onPostExecute hands mTaskResult and mStatus to the callback
 * registered with hook, and calls it without a null check, so hook must be called before the task
 * finishes.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwTrainingPlan;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a raw AsyncTask, its parameters and result are plain Objects and the result is null; the
 * outcome travels in fields.
 */
public class CreateTrainingPlanTask extends AsyncTask {

    private static final String TAG = CreateTrainingPlanTask.class.getSimpleName();

    private Context mContext;

    private int mTargetTypeIndex;
    private int mGradeTypeIndex;
    private String mGrade;
    private String mEndDate;
    private ArrayList<String> mTrainingDays;

    /**
     * Holds the server's status value and stays at its default of 0 when the call fails or the
     * reply has no status key.
     */
    private int mStatus;

    private TaskCallback mTaskCallback;

    /**
     * Remains NG until a status of 0 is read from the reply.
     */
    private TaskResult mTaskResult = TaskResult.NG;

    public interface TaskCallback {
        void onCreateTrainingPlanTaskFinish(TaskResult result, int status);
    }

    public CreateTrainingPlanTask(Context context, int targetTypeIndex, int gradeTypeIndex, String grade, String endDate, ArrayList<String> trainingDays) {
        mContext = context;
        mTargetTypeIndex = targetTypeIndex;
        mGradeTypeIndex = gradeTypeIndex;
        mGrade = grade;
        mEndDate = endDate;
        mTrainingDays = trainingDays;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // This method has no outer try, so a failed cast from a non-MWMainActivity context, or an
        // exception thrown by the server call, is not caught here.
        MwPref mMwPref = ((MWMainActivity)mContext).getPref();
        if (mMwPref != null) {
            MwTrainingPlan mMyTrainingPlan = new MwTrainingPlan(mMwPref);
            MwBase.RetVal retVal = mMyTrainingPlan.createTrainingPlan(mTargetTypeIndex, mGradeTypeIndex, mGrade, mEndDate, mTrainingDays);
            if (retVal.isOK()) {
                try {
                    JSONObject retJO = new JSONObject(retVal.ret_str);
                    if (retJO.has("status")) {
                        mStatus = retJO.optInt("status");
                        // optInt returns 0 for a missing or non-numeric value, so the isNull test
                        // keeps a JSON null status from passing as 0.
                        if (retJO.optInt("status") == 0 && !retJO.isNull("status")) {
                            mTaskResult = TaskResult.OK;
                            // apply writes the flag asynchronously, so this step does not block
                            // the background thread on disk.
                            mContext.getSharedPreferences("trainingPlanSetupMisc", Context.MODE_PRIVATE).edit().putBoolean("planAlreadyParse", false).apply();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        mTaskCallback.onCreateTrainingPlanTaskFinish(mTaskResult, mStatus);
    }

    public void hook(TaskCallback taskCallback) {
        mTaskCallback = taskCallback;
    }
}
