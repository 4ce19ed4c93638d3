package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRaceCountTask extends AsyncTask<Void, Void, Boolean>{

    private Context mContext;
    /**
     * Both default to "0", so the callback always gets non-null strings.
     */
    private String year = "0", raceCount = "0";
    private TaskCallback callback = null;

    public GetRaceCountTask(Context context) {
        super();

        this.mContext = context;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;
        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal retVal = mwRace.getRaceCount();
                if (retVal.isOK()) {
                    // Success means only that the request was OK: bad JSON or a missing key still
                    // returns true with both values left at "0".
                    isOK = true;
                    try {
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        // Both keys must be present. If only race_year is present, nothing is
                        // cached and both values stay "0".
                        if (!jsonObject.isNull("race_year") && !jsonObject.isNull("race_count")) {
                            // The whole raw response is cached before the two fields are read, so
                            // the cached copy is written even if a later getString throws.
                            pref.tempRaceCountInfo(retVal.ret_str);
                            year = jsonObject.getString("race_year");
                            raceCount = jsonObject.getString("race_count");
                        }
                    } catch (JSONException e) {
                        // do nothing
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean isOK) {
        super.onPostExecute(isOK);
        if (callback!=null) {
            callback.onFinish(isOK, year, raceCount);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isOK, String year, String raceCount);
    }
}
