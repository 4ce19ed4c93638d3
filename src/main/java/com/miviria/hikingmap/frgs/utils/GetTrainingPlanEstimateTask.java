/*
 * Asks the server for a training-plan estimate from the target, grade, end date and training days
 * on a worker thread, then gives the resulting run level and target grade to a callback on the UI
 * thread. The constructor captures every request input, hook registers the receiver, and the task
 * is then executed. doInBackground fills runLevel and gradeEstimate, and onPostExecute reads them.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwTrainingPlan;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTrainingPlanEstimateTask extends AsyncTask {
    private static final String TAG = "GetTrainingPlanEstimateTask";

    private Context mContext;
    private TaskCallback mTaskCallback;

    private int mTargetTypeIndex;
    private int mGradeTypeIndex;
    private String mGrade;
    private String mEndDate;
    private ArrayList<String> mTrainingDays;

    /**
     * These stay 0 and null when the pref is missing, the request fails, the body is empty or the
     * body is not valid JSON, and the callback receives those defaults.
     */
    private int runLevel;
    private String gradeEstimate;

    public GetTrainingPlanEstimateTask(Context context, int targetTypeIndex, int gradeTypeIndex, String grade, String endDate, ArrayList<String> trainingDays){
        mContext = context;
        mTargetTypeIndex = targetTypeIndex;
        mGradeTypeIndex = gradeTypeIndex;
        mGrade = grade;
        mEndDate = endDate;
        mTrainingDays = trainingDays;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        // The context must be an MWMainActivity; this cast is outside any try, so another context
        // type fails the task with a ClassCastException.
        final MwPref mwPref = ((MWMainActivity)(mContext)).getPref();

        if(mwPref != null) {
            MwTrainingPlan mwTrainingPlan = new MwTrainingPlan(mwPref);

            MwBase.RetVal result = mwTrainingPlan.getTrainingPlanEstimate(mTargetTypeIndex, mGradeTypeIndex, mGrade, mEndDate, mTrainingDays);
            if (result.isOK() && !TextUtils.isEmpty(result.ret_str)) {
                try {
                    JSONObject temp = new JSONObject(result.ret_str);
                    // optInt gives 0 and optString gives an empty string for an absent key, so a
                    // reply of {"level":3} yields level 3 and grade "".
                    runLevel = temp.optInt("level");
                    gradeEstimate = temp.optString("target_grade");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // There is no null check here, so hook must be called before execute.
        mTaskCallback.onGetTrainingPlanEstimateTaskFinish(runLevel, gradeEstimate);
    }

    public interface TaskCallback {
        public void onGetTrainingPlanEstimateTaskFinish(int level, String grade);
    }

    public void hook(TaskCallback cb) {
        this.mTaskCallback = cb;
    }
}
