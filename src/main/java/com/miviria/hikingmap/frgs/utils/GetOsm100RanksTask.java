/*
 * Loads a ranking list for the given show type in the background and delivers it as OsmRankData
 * objects. The request goes through an MwUser client built from the activity's preferences, and an
 * OK body is parsed with OsmRankData.getInstances. onPostExecute passes the success flag and the
 * list to the callback on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.OsmRankData;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetOsm100RanksTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean bSuccess, ArrayList<OsmRankData> ranks);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private long showType = 0;
    /**
     * Stays null when the preferences are missing, the request is not OK, or parsing throws.
     */
    private ArrayList<OsmRankData> ranks;

    public GetOsm100RanksTask(Context mContext, long showType) {
        super();
        this.mContext =  mContext;
        this.showType = showType;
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
                MwBase.RetVal retVal = mwapi.getOsm100Ranks(showType);

                if(retVal.isOK()) {
                    // The flag is set before parsing, so if getInstances throws, the catch only
                    // logs it and the task still reports true with ranks left null.
                    bResult = true;

                    ranks = OsmRankData.getInstances(retVal.ret_str);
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
            callback.onFinish(result, ranks);
        }

    }
}
