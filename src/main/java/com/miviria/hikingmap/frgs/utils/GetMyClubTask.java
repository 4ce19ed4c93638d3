/*
 * Runs MwClub.getMyClub on a background thread, parses the answer with Group.getInstances and
 * passes the success flag and the group list to the callback on the UI thread. Construct it with
 * an MWMainActivity context, call setupGetMyClubTaskCallback, then execute.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads the clubs the user belongs to, followed by the clubs that invited the user.
 */
public class GetMyClubTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * While this is null the result is dropped; onPostExecute checks it before calling.
     */
    private GetMyClubTaskCallback callback = null;

    /**
     * Null on failure; filled only after the request reports OK.
     */
    private ArrayList<Group> groups;

    public interface GetMyClubTaskCallback {
        void onFinish(boolean isSuccess, ArrayList<Group> infos);
    }

    public GetMyClubTask(Context context) {
        this.mContext = context;
    }

    public void setupGetMyClubTaskCallback(GetMyClubTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwClub mwClub = new MwClub(mwPref);
                MwBase.RetVal retVal = mwClub.getMyClub();
                if (retVal.isOK()) {
                    // Because the flag is set first, a parse exception yields true with groups
                    // still null, so a true flag does not by itself mean the list is non-null.
                    result = true;
                    groups = Group.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, groups);
        }
    }
}
