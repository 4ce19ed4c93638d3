/*
 * Fetches the rank list for one peak, identified by linkId, and returns the raw response string to
 * a callback. doInBackground calls getOsmPeakRankList on an MwUser client built from the
 * activity's preferences and keeps ret_str only on an OK reply. onPostExecute passes the flag and
 * the string to the callback on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetOsmPeakRankTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean bSuccess, String responseStr);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private long linkId;
    /**
     * Assigned only after the flag turns true, so a false result always arrives with null here.
     */
    private String responseStr;

    public GetOsmPeakRankTask(Context mContext, long linkId) {
        super();
        this.mContext =  mContext;
        this.linkId = linkId;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bResult = false;

        try {
            MWMainActivity mainAct = (MWMainActivity) mContext;
            MwPref pref = mainAct.getPref();
            // Without preferences no request is sent, and the task reports false.
            if(pref != null) {
                MwUser mwapi = new MwUser(pref);
                MwBase.RetVal retVal = mwapi.getOsmPeakRankList(linkId);

                if (retVal.isOK()) {
                    bResult = true;
                    responseStr = retVal.ret_str;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(callback != null) {
            callback.onFinish(result, responseStr);
        }

    }
}
