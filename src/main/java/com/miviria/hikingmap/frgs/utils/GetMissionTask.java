/*
 * Requests one mission through MwUser.getMissionInfo on a background thread and keeps the raw
 * answer text unparsed, leaving all parsing to the callback. The callback receives the success
 * flag and that text on the UI thread. The context must be an MWMainActivity, and
 * setupTaskCallback must be called before the task finishes.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Loads one mission and hands the answer text to the callback, which reads the mission's medal,
 * name, statement, peaks and finishers from it.
 */
public class GetMissionTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean isSuccess, String outputText);
    }

    private Context mContext;
    private String missionId;
    private TaskCallback callback = null;

    /**
     * Null whenever the request failed.
     */
    private String response;

    public GetMissionTask(Context context, String missionId) {
        this.mContext = context;
        this.missionId = missionId;
    }

    /**
     * The callback is read only in onPostExecute; a task started without one still makes the
     * request but reports nothing.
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
                MwBase.RetVal retVal = mwUser.getMissionInfo(missionId);
                if (retVal.isOK()) {
                    // result and response are set together here, so any failure, including a
                    // ClassCastException from a context that isn't an MWMainActivity, leaves false
                    // and null.
                    result = true;
                    response = retVal.ret_str;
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
            callback.onFinish(result, response);
        }
    }
}
