/*
 * Loads a single raceway by numeric id in the background and reports it to an optional callback.
 * doInBackground takes the preferences from the hosting MWMainActivity and calls
 * MwUser.getRaceway. On an OK reply it builds the Raceway from the response text. onPostExecute
 * delivers the flag and that object on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.Raceway;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetRacewayTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean result, Raceway raceway);
    }

    private TaskCallback callback = null;

    private Context mContext;
    private long racewayId;
    /**
     * Stays null unless the reply was OK and parsing got as far as the assignment.
     */
    private Raceway raceway;

    public GetRacewayTask(Context context, long racewayId) {
        this.mContext = context;
        this.racewayId = racewayId;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try{
            // Needs an MWMainActivity context; a failed cast, request or parse lands in the catch,
            // and the result is false unless the reply was already OK.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if(mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal retVal = mwUser.getRaceway(this.racewayId);
                if(retVal.isOK()) {
                    ret = true;
                    // The flag is already true here, so a throw from newInstance reports success
                    // with a null raceway.
                    this.raceway = Raceway.newInstance(retVal.ret_str);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            // Called on the UI thread; without a callback nothing is reported.
            callback.onFinish(result, raceway);
        }
    }
}
