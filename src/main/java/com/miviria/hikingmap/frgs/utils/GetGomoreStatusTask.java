/*
 * Fetches a status for the user's current sport mode and passes a success flag with the parsed
 * GomoreStatus to a callback. The mode is read from MwPref on the background thread at run time,
 * not at construction. onPostExecute forwards the stored field, so the status is null whenever the
 * request failed.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.GomoreStatus;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetGomoreStatusTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = GetGomoreStatusTask.class.getSimpleName();

    public interface TaskCallback {
        void onFinish(boolean isSuccess, GomoreStatus gomoreStatus);
    }

    private Context mContext;
    private GomoreStatus gomoreStatus;
    private TaskCallback callback = null;

    public GetGomoreStatusTask(Context context) {
        mContext = context;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                // A stored sport mode of 1 maps to "cycle"; every other value, including 0, maps
                // to "run".
                String sportMode = pref.getUserSportMode() == 1 ? "cycle" : "run";
                MwUser mwuser = new MwUser(pref);
                MwBase.RetVal response = mwuser.getGomoreStatusNew(sportMode);
                if (response.isOK()) {
                    // Success is marked before parsing, so a parse exception still yields true
                    // with gomoreStatus null.
                    isOK = true;
                    gomoreStatus = GomoreStatus.getInstance(response.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        // The callback is optional; when none was set the outcome is discarded.
        if (callback != null) {
            callback.onFinish(status, gomoreStatus);
        }
    }

}
