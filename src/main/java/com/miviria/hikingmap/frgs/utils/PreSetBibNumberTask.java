/*
 * Sends a bib number for one race item to the server in the background and reports success through
 * an optional callback. doInBackground takes the preferences from the hosting RecordEditActivity,
 * builds an MwRace client and calls preSetBibNumber with raceId, itemId and bibNumber.
 * onPostExecute passes the result on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.RecordEditActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class PreSetBibNumberTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String raceId;
    private String itemId;
    private String bibNumber;

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    public PreSetBibNumberTask(Context context, String raceId, String itemId, String bibNumber) {
        this.mContext = context;
        this.raceId = raceId;
        this.itemId = itemId;
        this.bibNumber = bibNumber;
    }

    public interface TaskCallback {
        void onFinish(boolean success);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ret = false;

        try {
            // Here the context must be a RecordEditActivity. A failed cast, or any other
            // exception, is caught and the task returns false.
            MwPref pref = ((RecordEditActivity)mContext).getPref();
            if (pref != null) {
                MwRace mwr = new MwRace(pref);
                MwBase.RetVal retVal = mwr.preSetBibNumber(raceId, itemId, bibNumber);
                if (retVal.isOK())
                    ret = true;
            }
        } catch(Exception e) {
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
