package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.RacePlan;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Fetches the plans users made for one race and passes them to the callback.
 */
public class GetRacePlansTask extends AsyncTask<Void, Void, ArrayList<RacePlan>> {

    private Context mContext;
    private String raceId;
    private TaskCallback callback = null;

    public GetRacePlansTask(Context context, String raceId) {
        super();

        this.mContext = context;
        this.raceId = raceId;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<RacePlan> doInBackground(Void... voids) {
        // Stays null when there are no preferences, the request fails or anything throws.
        ArrayList<RacePlan> plans = null;
        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal retVal = mwRace.getRacePlans(raceId);
                if (retVal.isOK()) {
                    plans = RacePlan.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return plans;
    }

    @Override
    protected void onPostExecute(ArrayList<RacePlan> plans) {
        super.onPostExecute(plans);
        if (callback != null) {
            // The callback gets null on failure and a list, possibly empty, on success.
            callback.onFinish(plans);
        }
    }

    public interface TaskCallback {
        void onFinish(ArrayList<RacePlan> plans);
    }
}
