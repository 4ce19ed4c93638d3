/*
 * Uploads a hiking track file to the server in the background and reports the outcome through an
 * optional callback. doInBackground uses the hosting MWMainActivity's preferences to build an
 * MwUser client and passes filePath and trackName to putHikingTrack. onPostExecute forwards the
 * flag on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class PutHikingTrackTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = PutHikingTrackTask.class.getSimpleName();
    private Context mContext;
    private String filePath;
    private String trackName;

    private TaskCallback callback = null;

    public PutHikingTrackTask(Context context, String filePath, String trackName) {
        this.mContext = context;
        this.filePath = filePath;
        this.trackName = trackName;
    }

    public void setupTaskCallback(TaskCallback _cb) {
        callback = _cb;
    }

    public interface TaskCallback {
        void onFinish(boolean success);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ret = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser mwu = new MwUser(pref);
                MwBase.RetVal retVal = mwu.putHikingTrack(filePath, trackName);
                // True only when the server reply is OK. A null preference object leaves it false,
                // and any exception, including a failed cast of the context, is caught with the
                // same result.
                ret = retVal.isOK();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);
        if (callback != null)
            callback.onFinish(ret);
    }
}
