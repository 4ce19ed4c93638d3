/*
 * Fetches the active online races through MwRace in the background and parses the reply into
 * OnlineRace objects. The flag and the list go to an optional callback on the main thread. The
 * list lives in a field between doInBackground and onPostExecute, and it stays null when
 * preferences are missing or the reply is not OK.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.OnlineRace;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetActiveOnlineRaceTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext = null;
    private ArrayList<OnlineRace> onlineRaces;

    public void setTaskCallback(TaskCallback callbackRef) {
        this.callback = callbackRef;
    }

    private TaskCallback callback = null;
    public GetActiveOnlineRaceTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity)mContext).getPref();
            if (mPref != null) {
                MwRace mRace = new MwRace(mPref);
                MwBase.RetVal retval = mRace.getActiveOnlineRace();
                if (retval.isOK()) {
                    // The flag is set before parsing. If getInstances throws, the catch below
                    // still returns true while onlineRaces stays null, so a listener can receive
                    // true with a null list.
                    result = true;
                    onlineRaces = OnlineRace.getInstances(retval.ret_str);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    protected void onPostExecute(Boolean successfull) {
        super.onPostExecute(successfull);

        if (callback != null) {
            callback.onFinish(successfull, onlineRaces);
        }
    }
    public interface TaskCallback {
        void onFinish(boolean successfull, ArrayList<OnlineRace> onlineRaces);
    }
}
