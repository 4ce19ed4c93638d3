package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.RaceCondition;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetRaceConditionTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * Null until parsing succeeds, and it can stay null even when isOK is true, if parsing throws.
     */
    private RaceCondition condition;
    private TaskCallback callback = null;

    public GetRaceConditionTask(Context context) {
        super();

        this.mContext = context;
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
                MwBase.RetVal retVal = mwRace.getRaceCondition();
                if (retVal.isOK()) {
                    // Set before parsing, so a RaceCondition.getInstances exception still reports
                    // success with a null condition.
                    isOK = true;
                    condition = RaceCondition.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean isOK) {
        super.onPostExecute(isOK);
        if (callback!=null) {
            callback.onFinish(isOK, condition);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isOK, RaceCondition condition);
    }
}
