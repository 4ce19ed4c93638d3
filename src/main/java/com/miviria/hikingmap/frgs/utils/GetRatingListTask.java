/*
 * Loads one page of ratings for a race, up to PER_GET_COUNT items from a given start index, and
 * hands the list to an optional callback. A static mIsRunning flag, shared by all instances, makes
 * a task started while another is in flight return an empty list at once. mOwnsRunning records
 * whether this instance set the flag, so only that instance clears it in onPostExecute. Callers
 * can poll isRunning() to avoid starting overlapping page loads.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.RaceRating;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRatingListTask extends AsyncTask<Void, Void, ArrayList<RaceRating>> {
    private static final String TAG = "LoadRaceRatingTask";
    /**
     * Page size sent with each request; for example, start index 20 asks for up to ten ratings
     * beginning at index 20.
     */
    private static final int PER_GET_COUNT = 10;

    public interface TaskCallback {
        void onFinish(ArrayList<RaceRating> ratings);
    }

    private TaskCallback callback = null;

    private Context mContext;
    private String mRaceId;
    private int mDataStartPosition;

    /**
     * Static, so it spans every instance in the process; it is read and written on both the
     * background and UI threads.
     */
    private static boolean mIsRunning = false;
    /**
     * Lets a task that returned early leave the flag alone in onPostExecute, so it does not clear
     * the flag held by the task still loading.
     */
    private boolean mOwnsRunning = false;

    public GetRatingListTask(Context context, String raceId, int dataStartIndex) {
        this.mContext = context;
        mRaceId = raceId;
        mDataStartPosition = dataStartIndex;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<RaceRating> doInBackground(Void... params) {
        ArrayList<RaceRating> ratings = new ArrayList<RaceRating>();
        // The early exit returns a non-null empty list, so a callback cannot tell a skipped load
        // from an empty page.
        if(mIsRunning) return ratings;
        try{
            // Claimed before the network call so that other tasks see it during the whole request;
            // it is released only in onPostExecute.
            mIsRunning = mOwnsRunning = true;
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if(mwPref != null) {
                MwRace mwRace = new MwRace(mwPref);
                MwBase.RetVal retVal = mwRace.getRaceRatings(mRaceId, mDataStartPosition, PER_GET_COUNT);
                if(retVal.isOK()) {
                    // On any failure the empty list created above is returned, never null.
                    ratings = RaceRating.getInstances(retVal.ret_str);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "doInBackground Error");
        }
        return ratings;
    }

    @Override
    protected void onPostExecute(final ArrayList<RaceRating> ratings) {
        super.onPostExecute(ratings);
        if (callback != null) {
            callback.onFinish(ratings);
        }
        // Cleared after the callback, so isRunning() still reports true inside the callback, and a
        // load started from there would be skipped.
        if (mOwnsRunning) mIsRunning = false;
    }

    public static boolean isRunning() {
        return mIsRunning;
    }
}
