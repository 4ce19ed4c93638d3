/*
 * Sends a Group's club id, name, permission and background file to MwClub.updateClub on a worker
 * thread and gives the callback the OK flag on the main thread. The Context must be the
 * MWMainActivity that holds the preferences; a wrong context, a null group or any exception
 * reports false.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Saves a club's setup: the group's name and permission, and its logo when a new file was chosen.
 */
public class UpdateClubTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private Group mGroup;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean success);
    }

    public UpdateClubTask(Context context, Group group) {
        mContext = context;
        mGroup = group;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwClub mwClub = new MwClub(pref);
                // The whole setup goes in one call, and the group's getters are read only now,
                // when the task runs.
                MwBase.RetVal retVal = mwClub.updateClub(mGroup.getClub_id(), mGroup.getName(), mGroup.getClub_permission(), mGroup.getBackgroundFile());
                return retVal.isOK();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the pref is null or the call threw.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null) {
            callback.onFinish(success);
        }
    }
}
