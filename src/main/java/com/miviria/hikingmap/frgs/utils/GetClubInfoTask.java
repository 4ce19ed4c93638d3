/*
 * Fetches one club's details on a background thread through MwClub.getClubInfo, parses the answer
 * into a ClubInfo and passes success and that object to the callback on the UI thread. Build it
 * with an MWMainActivity context and the club id, set the callback, then execute.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.datas.ClubInfo;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Loads the full description of a club (name, logo, description, privacy, password and member
 * count) for the club's setup and member screens.
 */
public class GetClubInfoTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private String clubId;
    private ClubInfo clubInfo;
    /**
     * Read only in onPostExecute, so it must be set before the task finishes; while it is null the
     * result is dropped.
     */
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean success, ClubInfo clubInfo);
    }

    public GetClubInfoTask(Context context, String clubId) {
        mContext = context;
        this.clubId = clubId;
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
                MwBase.RetVal retVal = mwClub.getClubInfo(clubId);
                if (retVal.isOK()) {
                    clubInfo = ClubInfo.newInstance(retVal.ret_str);
                    // Success also needs the parse to give an object: a null from newInstance
                    // reports false with a null clubInfo.
                    return clubInfo != null;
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
            callback.onFinish(success, clubInfo);
        }
    }
}
