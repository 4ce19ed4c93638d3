package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetRaceByIdTask extends AsyncTask<Void, Void, Race>{
    private Context mContext;
    private String raceId;
    private TaskCallback callback = null;

    public GetRaceByIdTask(Context context, String raceId) {
        super();

        this.mContext = context;
        this.raceId = raceId;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Race doInBackground(Void... voids) {
        Race race = null;
        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal retVal = mwRace.getRaceById(raceId);
                if (retVal.isOK()) {
                    // The result stays null unless the response is OK and parsing completes. The
                    // outer catch also leaves it null.
                    race = Race.getInstancesNew(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return race;
    }

    @Override
    protected void onPostExecute(Race race) {
        super.onPostExecute(race);
        if (callback!=null) {
            // Called even when race is null, so the callback must treat null as the failure case.
            callback.onFinish(race);
        }
    }

    public interface TaskCallback {
        void onFinish(Race race);
    }

}
