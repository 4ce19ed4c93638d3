/*
 * Requests a workout file for workoutType on a background thread, decodes it from the Base64 text
 * in the answer, and keeps the bytes in initWorkoutData. onPostExecute hands the success flag and
 * those bytes to an optional callback on the UI thread. Unlike the sibling tasks, success is
 * decided after decoding, not on the OK answer alone.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

/**
 * Fetches the GoMore workout file for the watch (the server sends it Base64 encoded under
 * "workout_data") and hands its bytes to the callback. Success needs both an OK answer and the
 * file.
 */
public class InitGomoreWorkoutTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * Forwarded unchanged to initGomoreWorkout.
     */
    private String workoutType;
    private TaskCallback callback = null;

    /**
     * Null when no answer, no "workout_data" key, or a decode error occurred.
     */
    private byte[] initWorkoutData;

    public interface TaskCallback {
        void onFinish(boolean isSuccess, byte[] initWorkoutData);
    }

    public InitGomoreWorkoutTask(Context context, String workoutType) {
        this.mContext = context;
        this.workoutType = workoutType;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal retVal = mwUser.initGomoreWorkout(workoutType);
                if (retVal.isOK()) {
                    JSONObject jsonObject = new JSONObject(retVal.ret_str);
                    if (!jsonObject.isNull("workout_data")) {
                        // Base64.DEFAULT decoding throws IllegalArgumentException on malformed
                        // text; the catch then reports false and the assignment never happens,
                        // leaving the bytes null.
                        initWorkoutData = Base64.decode(jsonObject.getString("workout_data"), Base64.DEFAULT);
                        // A zero-length file counts as failure, yet the callback still receives
                        // that empty array rather than null.
                        result = initWorkoutData.length > 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            // The bytes can be non-null even when result is false, in the zero-length case.
            callback.onFinish(result, initWorkoutData);
        }
    }
}
