/*
 * Fetches the race list for a user id on a worker thread and passes the parsed items to an
 * optional callback on the UI thread. The list travels as the AsyncTask result rather than in a
 * field, with null standing for every failure.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.RaceItemNew;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetUserRacesTask extends AsyncTask<Void, Void, ArrayList<RaceItemNew>> {
    private static final String TAG = "GetUserRacesTask";

    private Context mContext;
    /**
     * Passed unchanged to getUserRaceList.
     */
    private String queryId;
    private TaskCallback callback = null;

    public interface TaskCallback {
            void refreshRaces(ArrayList<RaceItemNew> raceItems);
    }

    public GetUserRacesTask(Context context, String id) {
        mContext = context;
        queryId = id;
    }

    public void setTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected ArrayList<RaceItemNew> doInBackground(Void... params) {
        try {
            final MwPref mwPref = ((MWMainActivity) mContext).getPref();

            if (mwPref != null) {
                MwRace mwRace = new MwRace(mwPref);
                MwBase.RetVal result = mwRace.getUserRaceList(queryId);
                if (result.isOK()) {
                    // Parsing runs inside the try, so a parse exception is logged and becomes a
                    // null result like any other failure.
                    return RaceItemNew.getInstances(result.ret_str);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<RaceItemNew> raceItems) {
        super.onPostExecute(raceItems);

        // Receivers must handle null, which covers a missing pref, a failed request and any
        // exception.
        if(callback != null) {
            callback.refreshRaces(raceItems);
        }
    }
}
