/*
 * Sends one race rating in the background and keeps no callback, so the only outcome is a debug
 * log line in onPostExecute. doInBackground takes the prefs from whichever of the two activity
 * types the context is, builds an MwRace on them and returns whether addRaceRating answered OK.
 * The score and comment are passed on unchecked.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.RecordEditActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Sends the user's rating of a race: a score of 1 to 5 and a comment. Both MWMainActivity and
 * RecordEditActivity are accepted as the context, since the rating screen opens in either.
 */
public class AddRatingTask extends AsyncTask<Void, Void, Boolean> {
    private final static String TAG = "AddRatingTask";
    private Context mContext;
    private String raceId;
    private int score;
    private String comment;

    public AddRatingTask(Context context, String raceId, int score, String comment) {
        this.mContext = context;
        this.raceId = raceId;
        this.score = score;
        this.comment = comment;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;
        try {
            MwPref pref = null;
            // The two instanceof checks are separate; a context of neither type leaves pref null,
            // so nothing is sent and the result is false.
            if (mContext instanceof MWMainActivity) {
                pref = ((MWMainActivity) mContext).getPref();
            }
            if (mContext instanceof RecordEditActivity) {
                pref = ((RecordEditActivity) mContext).getPref();
            }

            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal retVal = mwRace.addRaceRating(raceId, score, comment);
                // Only the OK state of the answer counts; its body is not read.
                isOK = retVal.isOK();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean isOK) {
        super.onPostExecute(isOK);
        // Callers get no result; success or failure shows only in this log line.
        Log.d(TAG, "raceId: " + raceId + ", score: " + score + ", onPostExecute: " + isOK);
    }
}
