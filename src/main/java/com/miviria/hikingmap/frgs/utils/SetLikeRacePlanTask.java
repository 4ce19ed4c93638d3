/*
 * Sends a like request for a race plan on a background thread and hands the outcome, the like
 * state and the like count to an optional callback on the UI thread. doInBackground gets
 * preferences from the context cast to MWMainActivity and calls the race API with the plan id as a
 * string. It then parses the JSON reply into the isLike and likeCount fields, which onPostExecute
 * passes on.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.RacePlan;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

public class SetLikeRacePlanTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private RacePlan racePlan;
    /**
     * Both values stay 0 when the request fails, and also when a key is missing from the reply,
     * since optLong falls back to 0.
     */
    private long isLike = 0;
    private long likeCount = 0;
    private LikeRacePlanCallback callback = null;

    public void setLikeRacePlanCallback(LikeRacePlanCallback callback) {
        this.callback = callback;
    }

    public SetLikeRacePlanTask(Context context, RacePlan rplan) {
        mContext = context;
        racePlan = rplan;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOk = false;
        try {
            final MWMainActivity mWMainActivity = (MWMainActivity) mContext;
            final MwPref pref = mWMainActivity.getPref();
            if (pref != null) {
                MwRace mRecord = new MwRace(pref);
                MwBase.RetVal res = mRecord.setLikeRacePlan(String.valueOf(racePlan.getPlanId()));
                if (res.isOK()) {
                    // The server answers the plan's like state and count after its toggle.
                    JSONObject responseObj = new JSONObject(res.ret_str);
                    isLike = responseObj.optLong("isLike");
                    likeCount = responseObj.optLong("like_cnt");
                    // isOk is set only after parsing, so a body that is not valid JSON throws, is
                    // caught below, and the task reports failure.
                    isOk = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isOk;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            // The callback gets the fields even on failure, when they are still 0.
            callback.onFinish(result, isLike, likeCount);
        }
    }

    public interface LikeRacePlanCallback {
        void onFinish(boolean success, long isLike, long likeCount);
    }
}
