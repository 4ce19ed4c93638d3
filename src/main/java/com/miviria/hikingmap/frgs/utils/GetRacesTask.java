package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRacesTask extends AsyncTask<Void, Void, ArrayList<Race>>{
    private Context mContext;
    private TaskCallback callback = null;

    long timeMillis;
    /**
     * These three ints are sent as decimal strings, so countryId 5 becomes "5".
     */
    int filterIndex, filterApply, countryId;

    public GetRacesTask(Context context, long timeM, int countryId, int filterIndex, int filterApply) {
        super();

        this.mContext = context;
        this.countryId = countryId;
        this.timeMillis = timeM;
        this.filterIndex = filterIndex;
        this.filterApply = filterApply;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<Race> doInBackground(Void... voids) {
        // Stays null when the pref is missing, the request is not OK or anything throws, and that
        // null is what selects onResult25.
        ArrayList<Race> races = null;
        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal retVal = mwRace.getRaces(""+countryId, timeMillis, ""+filterIndex, ""+filterApply);
                if (retVal.isOK()) {
                    races = Race.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return races;
    }

    @Override
    protected void onPostExecute(ArrayList<Race> races) {
        super.onPostExecute(races);
        if (callback!=null) {
            // Only null counts as failure. A non-null list, even an empty one, goes to onFinish.
            if (races!=null) {
                callback.onFinish(races);
            } else {
                callback.onResult25();
            }
        }
    }

    public interface TaskCallback {
        void onFinish(ArrayList<Race> races);
        /**
         * Called instead of onFinish whenever the background step produced no list.
         */
        void onResult25();
    }
}
