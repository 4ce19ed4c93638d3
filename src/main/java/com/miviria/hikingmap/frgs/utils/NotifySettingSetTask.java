/*
 * Changes one notification setting for a club, or with a null club id, through the club API. It
 * then reports success together with the flipped switch state to an optional callback. The Context
 * must be an MWMainActivity.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class NotifySettingSetTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private String clubId;
    /**
     * Switch state at construction time; onFinish reports its negation as the new state.
     */
    private boolean switchStatus;
    private int notificationType;
    private TaskCallback callback = null;

    public NotifySettingSetTask(Context context, String id, int notificationType, boolean switchStatus) {
        mContext = context;
        clubId = id;
        this.notificationType = notificationType;
        this.switchStatus = switchStatus;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {

                MwClub club = new MwClub(pref);
                MwBase.RetVal retval;

                // Maps true to "0" and false to "1". Example: switchStatus true sends "0", and the
                // callback reports newState false.
                String enable = switchStatus ? "0" : "1";

                if (clubId != null) {
                    // The type is sent as a decimal string, so 3 becomes "3".
                    retval = club.setNotifySetting(clubId,String.valueOf(notificationType), enable);
                } else {
                    // Reached only when clubId is null, so both branches send the same arguments.
                    retval = club.setNotifySetting(null,String.valueOf(notificationType), enable);
                }

                if (retval.isOK()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);

        if (callback != null) {
            // newState is !switchStatus even when ret is false, so callers must check ret before
            // applying it.
            callback.onFinish(ret, !switchStatus);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean ret, boolean newState);
    }
}
