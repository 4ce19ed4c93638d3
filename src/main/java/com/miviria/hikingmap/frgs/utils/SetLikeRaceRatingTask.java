/*
 * Sends a like request for a race rating on a background thread and reports success, the like
 * state and the like count to an optional callback on the UI thread. doInBackground gets
 * preferences from the context cast to MWMainActivity, calls the race API with the rating id, and
 * parses the reply's fields; onPostExecute forwards the stored values.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.RaceRating;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLikeRaceRatingTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private RaceRating raceRating;
    private long isLike = 0;
    private long likeCount = 0;
    private LikeRaceRatingCallback callback = null;

    public void setLikeRaceRatingCallback(LikeRaceRatingCallback callback) {
        this.callback = callback;
    }

    public SetLikeRaceRatingTask(Context context, RaceRating rating) {
        mContext = context;
        raceRating = rating;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOk = false;
        try {
            final MWMainActivity mWMainActivity = (MWMainActivity) mContext;
            final MwPref pref = mWMainActivity.getPref();
            if (pref != null) {
                MwRace mRecord = new MwRace(pref);
                MwBase.RetVal res = mRecord.setLikeRaceRating(raceRating.getRatingId());
                if (res.isOK()) {
                    // Success is set before parsing, so a reply that is not valid JSON still
                    // reports success, with isLike and likeCount left at 0.
                    isOk = true;
                    try{
                        JSONObject responseObj = new JSONObject(res.ret_str);
                        // isNull is true for a missing key and for a JSON null, so each value is
                        // read only when present. If getLong fails on isLike, the inner catch
                        // skips the like_cnt read and that count stays 0.
                        if(!responseObj.isNull("isLike")) {
                            isLike = responseObj.getLong("isLike");
                        }
                        if(!responseObj.isNull("like_cnt")) {
                            likeCount = responseObj.getLong("like_cnt");
                        }
                    }
                    catch(JSONException ex){
                        ex.printStackTrace();
                    }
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
            // Without a callback the result is dropped; the callback is read only here, so it must
            // be set before the background work ends.
            callback.onFinish(result, isLike, likeCount);
        }
    }

    public interface LikeRaceRatingCallback {
        void onFinish(boolean success, long isLike, long likeCount);
    }
}
