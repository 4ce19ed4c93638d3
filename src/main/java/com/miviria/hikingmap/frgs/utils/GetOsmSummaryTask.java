/*
 * Requests a summary from getOsmSummary using four caller-supplied values fixed at construction,
 * and returns the raw response string to a callback. The call goes through an MwUser client built
 * from the activity's preferences, and ret_str is kept only on an OK reply. onPostExecute delivers
 * the flag and the string on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetOsmSummaryTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean bSuccess, String responseStr);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private long linkId;
    private int medalType;
    private String queryId;
    private boolean isPeak;
    /**
     * Null unless the reply is OK, so the callback gets null whenever the flag is false.
     */
    private String responseStr;

    /**
     * An AsyncTask can be executed only once, so a different linkId, medalType, queryId or isPeak
     * needs a new task instance.
     */
    public GetOsmSummaryTask(Context mContext, long linkId, int medalType, String queryId, boolean isPeak) {
        super();
        this.mContext =  mContext;
        this.linkId = linkId;
        this.medalType = medalType;
        this.queryId = queryId;
        this.isPeak = isPeak;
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
                // Any exception from the client call or the context cast is caught below, and the
                // task then reports false.
                MwBase.RetVal retVal = mwapi.getOsmSummary(linkId, medalType, queryId, isPeak);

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
