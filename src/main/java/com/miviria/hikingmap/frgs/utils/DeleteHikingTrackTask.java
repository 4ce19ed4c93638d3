/*
 * Deletes a hiking track by id through MwUser.deleteHikingTrack on a background thread. The result
 * is true only when the server reply is OK; missing preferences or any exception give false.
 * onPostExecute forwards the flag to the callback, which is registered through setupTaskCallback
 * and is optional.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class DeleteHikingTrackTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = DeleteHikingTrackTask.class.getSimpleName();
    private Context mContext;
    private String trackId;

    public interface TaskCallback {
        public void onFinish(boolean success);
    }

    private TaskCallback callback = null;

    /**
     * Named setupTaskCallback, unlike the setTaskCallback used by most other tasks in this
     * package; a null callback simply skips notification.
     */
    public void setupTaskCallback(TaskCallback cb) {
        callback = cb;
    }
    public DeleteHikingTrackTask(Context context, String trackId) {
        this.mContext = context;
        this.trackId = trackId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            // The context must be an MWMainActivity; otherwise the cast throws and the catch turns
            // it into false.
            MwPref mwPref = ((MWMainActivity)mContext).getPref();
            if (mwPref != null) {
				MwUser mwUser = new MwUser(mwPref);
				MwBase.RetVal retVal = mwUser.deleteHikingTrack(trackId);
                // Only the OK status decides success; the reply body is not read.
                if (retVal.isOK()) {
                    result = true;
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
            callback.onFinish(result);
        }
    }

}
