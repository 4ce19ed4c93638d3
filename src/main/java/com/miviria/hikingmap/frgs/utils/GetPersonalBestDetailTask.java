/*
 * Fetches a personal-best detail for a query id and type and returns it parsed as SportBestDetail.
 * The returned object itself signals success: doInBackground yields the parsed detail on an OK
 * reply and null otherwise. onPostExecute passes that value to the callback on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.SportBestDetail;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetPersonalBestDetailTask extends AsyncTask<Void, Void, SportBestDetail> {
    private static final String TAG = GetPersonalBestDetailTask.class.getSimpleName();
    private static final Boolean DEBUG = Boolean.TRUE;

    public interface TaskCallback {
        void onFinish(SportBestDetail detail);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private String queryId;
    private String queryType;

    public GetPersonalBestDetailTask(Context mContext, String queryId, String queryType) {
        super();
        this.mContext =  mContext;
        this.queryId = queryId;
        this.queryType = queryType;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected SportBestDetail doInBackground(Void... voids) {

        try {
            MWMainActivity mainAct = (MWMainActivity) mContext;
            MwPref pref = mainAct.getPref();
            if(pref != null) {
                MwUser mwapi = new MwUser(pref);
                MwBase.RetVal retVal = mwapi.getPersonalBestDetail(queryId, queryType);

                // Null is returned for missing preferences, a non-OK reply, a non-MWMainActivity
                // context, and any exception during the call or parsing, so the callback cannot
                // tell these cases apart.
                if (retVal.isOK()) {
                    SportBestDetail detail = SportBestDetail.getInstances(retVal.ret_str);
                    return detail;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(SportBestDetail detail) {
        super.onPostExecute(detail);

        if(callback != null) {
            // The callback must check detail for null before using it.
            callback.onFinish(detail);
        }

    }
}
