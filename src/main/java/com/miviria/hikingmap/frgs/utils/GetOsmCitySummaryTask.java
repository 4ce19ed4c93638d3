/*
 * Requests a city summary for a chosen user id and returns the raw response to a callback.
 * setQueryUid must be called before execute, because doInBackground sends that id through an
 * MwUser client. When the id matches the stored uid, the OK response is also written into the
 * preferences. onPostExecute then hands the flag and the string to the callback on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetOsmCitySummaryTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean bSuccess, String res);
    }

    private Context mContext;
    private TaskCallback callback = null;
    /**
     * Null when setQueryUid was never called; an OK reply then throws NullPointerException at the
     * equals check below, and the catch turns that into a false result with res still null.
     */
    private String strQueryUid;
    private String res;

    public void setQueryUid(String queryUid) {
        this.strQueryUid = queryUid;
    }

    public GetOsmCitySummaryTask(Context mContext) {
        super();
        this.mContext =  mContext;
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
            if(pref != null) {
                MwUser mwapi = new MwUser(pref);
                MwBase.RetVal retVal = mwapi.getOsmCitySummary(strQueryUid);

                if (retVal.isOK()) {
                    // Cache the summary only for the signed-in user
                    if(strQueryUid.equals(pref.getUid())) {
                        pref.tempHikingCitySummary(retVal.ret_str);
                    }

                    bResult = true;
                    res = retVal.ret_str;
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
            callback.onFinish(result, res);
        }

    }
}
