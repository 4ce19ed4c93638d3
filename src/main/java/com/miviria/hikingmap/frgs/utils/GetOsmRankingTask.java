/*
 * Fetches a rank list by linkId and returns the raw response string to a callback. bFromPeak is
 * passed along to getOsmRankList unchanged. The request goes through an MwUser client built from
 * the activity's preferences, and ret_str is kept only on an OK reply. onPostExecute delivers the
 * flag and the string on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetOsmRankingTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean bSuccess, String responseStr);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private long linkId;
    private boolean bFromPeak = false;
    private String responseStr;

    public GetOsmRankingTask(Context mContext, long linkId, boolean bFromPeak) {
        super();
        this.mContext =  mContext;
        this.linkId = linkId;
        this.bFromPeak = bFromPeak;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bResult = false;

        try {
            // The task needs an MWMainActivity context; any other Context makes this cast throw,
            // and the catch turns that into false with responseStr null.
            MWMainActivity mainAct = (MWMainActivity) mContext;
            MwPref pref = mainAct.getPref();
            // With no preferences the request is skipped and the callback gets false and null.
            if(pref != null) {
                MwUser mwapi = new MwUser(pref);
                MwBase.RetVal retVal = mwapi.getOsmRankList(linkId, bFromPeak);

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
