/*
 * Loads notification settings through the club API for clubId, which may be null, then parses them
 * and gives the success flag and list to an optional callback. There is no try block in
 * doInBackground, so a failed cast, request, or parse is not turned into false. The Context must
 * be an MWMainActivity.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.datas.ClubNotification;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.List;

public class NotifySettingGetTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = NotifySettingGetTask.class.getSimpleName();

    private Context mContext;
    private String clubId;
    private TaskCallback callback = null;
    /**
     * Set only after an OK status; null when the task returns false.
     */
    private List<ClubNotification> settings;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public NotifySettingGetTask(Context context, String id) {
        mContext = context;
        clubId = id;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        MwPref pref = ((MWMainActivity) mContext).getPref();
        MwBase.RetVal retval;

        if (pref != null) {

            MwClub club = new MwClub(pref);

            // Both branches pass the same value, because the else branch runs only when clubId is
            // null.
            if (clubId != null) {
                retval = club.getNotifySetting(clubId);
            } else {
                retval = club.getNotifySetting(null);
            }

            if (retval.isOK()) {
                // Settings are stored before returning true, so onPostExecute can read them.
                settings = ClubNotification.getInstances(retval.ret_str);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);

        if (callback != null) {
            // settings is null whenever ret is false.
            callback.onFinish(ret, settings);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean ret,List<ClubNotification> settings);
    }
}
