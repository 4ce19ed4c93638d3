/*
 * Creates a club challenge in one background call, passing all seven stored values unchanged to
 * MwClub.createChallenge, and reports the OK flag to the callback on the UI thread. No value is
 * checked here; for example, an endDate before startDate is sent as it is.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwClub;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Creates one challenge in a club. Dates are epoch seconds; the type is the index of the chosen
 * entry of R.array.challenge_types.
 */
public class CreateChallengeTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private String clubId;
    private String name;
    private int type;
    private double goalValue;
    private String goalUnit;
    private long startDate;
    private long endDate;
    private TaskCallback callback = null;

    public interface TaskCallback {
        /**
         * success is false for a failed answer, a null pref, a wrong context type or any
         * exception.
         */
        void onFinish(boolean success);
    }

    public CreateChallengeTask(Context context, String clubId, String name, int type, double goalValue, String goalUnit, long startDate, long endDate) {
        mContext = context;
        this.clubId = clubId;
        this.name = name;
        this.type = type;
        this.goalValue = goalValue;
        this.goalUnit = goalUnit;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwClub mwClub = new MwClub(pref);
                MwBase.RetVal retVal = mwClub.createChallenge(clubId, name, type, goalValue, goalUnit, startDate, endDate);
                // Returns as soon as there is an answer; a null pref or an exception falls through
                // to the false below.
                return retVal.isOK();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null) {
            callback.onFinish(success);
        }
    }
}
