/*
 * Saves a monthly goal through MwUser and then fetches that same month's goal back, both on a
 * worker thread, before the callback hears the outcome on the main thread. The Context must be the
 * MWMainActivity whose preferences are used and updated.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Saves the month's goal, then reads it back from the server into the prefs, so that the home
 * screen shows the saved values. Reports success to the callback.
 */
public class SetUserGoalTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private UserProfile.Goal mGoal;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean success);
    }

    public SetUserGoalTask(Context context, UserProfile.Goal goal) {
        mContext = context;
        mGoal = goal;
    }

    public void setTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ret = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser user = new MwUser(pref);
                MwBase.RetVal rv = user.setUserGoal(mGoal);
                if (rv.isOK()) {
                    // Success is fixed once the save is OK; a failing read-back below does not
                    // change it.
                    ret = true;
                    // Reads back by the goal's year and month, so the stored string is the
                    // server's version of what was just saved.
                    rv = user.getUserGoal(mGoal.year, mGoal.month, null);
                    if (rv.isOK()) {
                        // Written on the worker thread before onPostExecute, so the callback
                        // already finds the new string; when the read-back fails the previous
                        // string stays.
                        pref.setOwnerGoalStr(rv.ret_str);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);
        if (callback != null)
            callback.onFinish(ret);
    }
}
