/*
 * Fetches the best races for a query id through MwRace in the background and parses them into
 * BestRaceItem objects for an optional callback. The result carries success itself: the parsed
 * list on an OK reply, and null on a failed call, missing preferences or any exception.
 * onPostExecute skips the callback when the list is null, so a listener never hears about
 * failures.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.BestRaceItem;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetBestRacesTask extends AsyncTask<Void, Void, ArrayList<BestRaceItem>> {
    private static final String TAG = "GetBestRacesTask";

    private Context mContext = null;
    /**
     * Sent unchanged to getBestRaces, and the constructor replaces the empty default.
     */
    private String queryId = "";


    public void setTaskCallback(TaskCallback callbackRef) {
        this.callback = callbackRef;
    }

    private TaskCallback callback = null;

    public GetBestRacesTask(Context context, String queryId) {
        this.mContext = context;
        this.queryId = queryId;
    }

    @Override
    protected ArrayList<BestRaceItem> doInBackground(Void... voids) {
        ArrayList<BestRaceItem> bestRaceItems;

        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwRace mRace = new MwRace(mPref);
                MwBase.RetVal retVal = mRace.getBestRaces(queryId);
                if (retVal.isOK()) {
                    // Whatever getInstances returns is passed on, and a null from it is treated
                    // like a failure in onPostExecute.
                    bestRaceItems = BestRaceItem.getInstances(retVal.ret_str);
                    return bestRaceItems;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(ArrayList<BestRaceItem> bestRaceItems) {
        super.onPostExecute(bestRaceItems);
        if (callback != null && bestRaceItems != null) {
            callback.refreshBestRaces(bestRaceItems);
        }
    }
    public interface TaskCallback {
        void refreshBestRaces(ArrayList<BestRaceItem> bestRaceItems);
    }
}
