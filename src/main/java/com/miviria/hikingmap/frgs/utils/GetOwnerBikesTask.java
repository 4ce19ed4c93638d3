/*
 * Fetches the bikes owned by the user with queryId and delivers them as Bike objects. The request
 * goes through an MwEquipment client built from the activity's preferences, and an OK body is
 * parsed by Bike.getInstances. onPostExecute passes the success flag and the list to the callback
 * on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwEquipment;
import com.miviria.hikingmap.datas.Bike;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetOwnerBikesTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "GetOwnerBikesTask";

    public interface TaskCallback {
        void onFinish(boolean bSuccess, ArrayList<Bike> bikes);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private String queryId;
    /**
     * Stays null when preferences are missing, the reply is not OK, or parsing throws.
     */
    private ArrayList<Bike> bikes;

    public GetOwnerBikesTask(Context mContext, String queryId) {
        super();
        this.mContext =  mContext;
        this.queryId = queryId;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bResult = false;

        try {
            MWMainActivity mainAct = (MWMainActivity) mContext;
            MwPref pref = mainAct.getPref();
            if(pref != null) {
                MwEquipment mwapi = new MwEquipment(pref);
                MwBase.RetVal retVal = mwapi.getOwnerBikes(queryId);

                if (retVal.isOK()) {
                    // The flag is set before parsing, so if Bike.getInstances throws, the catch
                    // only logs it and the callback gets true with a null list.
                    bResult = true;
                    bikes = Bike.getInstances(retVal.ret_str);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(callback != null) {
            // Set the callback before execute so it is in place when this runs; without one, the
            // result is discarded.
            callback.onFinish(result, bikes);
        }

    }
}
