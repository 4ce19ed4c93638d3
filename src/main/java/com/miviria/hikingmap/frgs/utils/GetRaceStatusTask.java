package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.RecordEditActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRaceStatusTask extends AsyncTask<Void, Void, Boolean>{
    private final static String TAG = "GetRaceStatusTask";
    private Context mContext;
    private TaskCallback callback = null;
    /**
     * Both default to 0, which the callback also receives when the keys are absent or the request
     * fails.
     */
    private long hasRecord = 0, hasRating = 0;
    private String raceId;

    public GetRaceStatusTask(Context context, String raceId) {
        super();

        this.mContext = context;
        this.raceId = raceId;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;
        try {
            // Only the two activity types supply a pref. Any other context leaves it null, and the
            // result is false.
            MwPref pref = null;
            if (mContext instanceof MWMainActivity) {
                pref = ((MWMainActivity)mContext).getPref();
            }
            if (mContext instanceof RecordEditActivity) {
                pref = ((RecordEditActivity)mContext).getPref();
            }

            if (pref!=null) {
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal retVal = mwRace.getRaceStatus(raceId);
                if (retVal.isOK()) {
                    try {
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        // Each key is read on its own, so a response with only bHasRating still
                        // updates hasRating and leaves hasRecord at 0.
                        if (!jsonObject.isNull("bHasRecord"))
                            hasRecord = jsonObject.getLong("bHasRecord");
                        if (!jsonObject.isNull("bHasRating"))
                            hasRating = jsonObject.getLong("bHasRating");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Set after the JSON step even if it failed, so true means only that the
                    // request succeeded.
                    isOK = true;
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
            callback.onFinish(isOK, hasRecord, hasRating);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isOK, long hasRecord, long hasRating);
    }

}
