/*
 * Sends the fields of one RaceCondition to MwRace.setRaceCondition on a worker thread and passes
 * the OK flag to the callback on the main thread. The condition's getters are called only when the
 * task runs, not at construction, so the values sent are those the object holds at that time. The
 * Context must be the MWMainActivity holding the preferences.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.RaceCondition;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Sends the user's choice of a RaceCondition to the server and reports whether it was stored.
 */
public class SetRaceConditionTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private RaceCondition condition;
    private TaskCallback callback = null;

    public SetRaceConditionTask(Context context, RaceCondition condition) {
        super();

        this.mContext = context;
        this.condition = condition;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;
        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                // Area, group ids, the run, bike and triathlon flags and the sign-up flag go in
                // that order; the answer body is not read.
                MwBase.RetVal retVal = mwRace.setRaceCondition(condition.getAreaId(), condition.getGroupIds(),
                        condition.isItemRun(), condition.isItemBike(), condition.isItemTriathlon(),
                        condition.isShowSignUp());
                isOK = retVal.isOK();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean isOK) {
        super.onPostExecute(isOK);
        if (callback != null) {
            callback.onFinish(isOK);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isOK);
    }
}
