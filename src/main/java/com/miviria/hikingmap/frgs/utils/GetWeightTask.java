/*
 * Requests the user's weight records between dateStart and dateEnd on a background thread, parses
 * them into userWeights, and passes that list with a success flag to an optional callback on the
 * UI thread. setupTaskCallback must be called before execute for the result to be heard.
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
 * Loads the user's weights between two days (epoch seconds), oldest first.
 */
public class GetWeightTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Must be an MWMainActivity; another context makes the cast throw and the task report false.
     */
    private Context mContext;
    /**
     * Both bounds are forwarded unchanged; the task does not check that start comes before end.
     */
    private long dateStart;
    private long dateEnd;
    private TaskCallback callback = null;

    /**
     * Null until an OK answer has been parsed.
     */
    private ArrayList<UserWeight> userWeights;

    public interface TaskCallback {
        void onFinish(boolean success, ArrayList<UserWeight> userWeights);
    }

    public GetWeightTask(Context context, long dateStart, long dateEnd) {
        this.mContext = context;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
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
                MwBase.RetVal retVal = mwUser.getUserWeight(dateStart, dateEnd);
                if (retVal.isOK()) {
                    result = true;
                    // The flag is set first, so if getInstances throws, the callback gets true
                    // with a null list.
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
