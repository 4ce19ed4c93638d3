/*
 * Creates a club in the background from the name, permission and logo file of the given Group,
 * through MwClub.createClub. The Group is changed in place, with club_id set only on success, and
 * that same object goes back to the callback in onPostExecute whether or not the club was made.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

/**
 * Creates a club from a group being set up: its name, permission and chosen logo file. On success
 * the new club id is set on the group and handed to the callback.
 */
public class CreateClubTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private Group mGroup;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean success, Group group);
    }

    public CreateClubTask(Context context, Group group) {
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
                MwBase.RetVal retVal = mwClub.createClub(mGroup.getName(), mGroup.getClub_permission(), mGroup.getBackgroundFile());
                // An OK answer without club_id still counts as a failure, since the group would be
                // left without an id.
                if (retVal.isOK()) {
                    JSONObject json = new JSONObject(retVal.ret_str);
                    if (!json.isNull("club_id")) {
                        // Written on the background thread to the caller's Group; the callback
                        // reads it on the UI thread afterwards.
                        mGroup.setClub_id(json.getString("club_id"));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null) {
            callback.onFinish(success, mGroup);
        }
    }
}
