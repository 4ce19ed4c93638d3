/*
 * Fetches a user's personal-best summary for queryId and returns it parsed as SportBest. The
 * returned object itself signals success: doInBackground yields the parsed value on an OK reply
 * and null otherwise. onPostExecute hands it to the callback on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.SportBest;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetPersonalBestTask extends AsyncTask<Void, Void, SportBest> {
    private static final String TAG = GetPersonalBestTask.class.getSimpleName();
    private static final Boolean DEBUG = Boolean.TRUE;

    public interface TaskCallback {
        void onFinish(SportBest best);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private String queryId;

    public GetPersonalBestTask(Context mContext, String queryId) {
        super();
        this.mContext =  mContext;
        this.queryId = queryId;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected SportBest doInBackground(Void... voids) {
        try {
            MWMainActivity mainAct = (MWMainActivity) mContext;
            MwPref pref = mainAct.getPref();
            if(pref != null) {
                MwUser mwapi = new MwUser(pref);
                MwBase.RetVal retVal = mwapi.getPersonalBest(queryId);

                // Every other path falls through to the final return null: no preferences, a
                // non-OK reply, a failed cast, or an exception while parsing.
                if (retVal.isOK()) {
                    SportBest best = SportBest.getInstances(retVal.ret_str);
                    return best;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(SportBest best) {
        super.onPostExecute(best);

        if(callback != null) {
            // The callback must check best for null before using it; without a callback, the
            // result is dropped.
            callback.onFinish(best);
        }

    }
}
