/*
 * Posts one weight entry through MwUser.addUserWeight in the background, parses the answer with
 * UserWeight.getInstances into a list, and onPostExecute passes the OK flag and that list to the
 * callback on the UI thread. The weight travels as the string given, unchanged and unchecked.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.UserWeight;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Saves the user's weight for a day (time stamp in epoch seconds) and hands the weights the
 * server answers with to the callback.
 */
public class AddWeightTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String weight;
    private long timeStamp;
    private TaskCallback callback = null;

    /**
     * Stays null unless the server answered OK; written in doInBackground and read in
     * onPostExecute.
     */
    private ArrayList<UserWeight> userWeights;

    public interface TaskCallback {
        void onFinish(boolean success, ArrayList<UserWeight> userWeights);
    }

    public AddWeightTask(Context context, String weight, long timeStamp) {
        this.mContext = context;
        this.weight = weight;
        this.timeStamp = timeStamp;
    }

    /**
     * The callback is read only when the task ends, so set it before execute().
     */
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
                MwBase.RetVal retVal = mwUser.addUserWeight(weight, timeStamp);
                if (retVal.isOK()) {
                    // result is set first, so if getInstances throws, the task still reports true,
                    // with userWeights null.
                    result = true;
                    userWeights = UserWeight.getInstances(retVal.ret_str);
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
            callback.onFinish(result, userWeights);
        }
    }
}
