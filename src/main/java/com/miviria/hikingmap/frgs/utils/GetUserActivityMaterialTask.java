/*
 * Downloads the user's activity materials on a worker thread and passes the success flag and the
 * parsed list to an optional callback on the UI thread. The list lives in activityMaterials, which
 * doInBackground fills and onPostExecute reads.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.ActivityMaterial;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetUserActivityMaterialTask extends AsyncTask<Void, Void, Boolean>  {

    public interface TaskCallback {
        public void getMaterial(boolean isSuccess, ArrayList<ActivityMaterial> activityMaterials);
    }

    private TaskCallback callback = null;

    private Context mContext;
    /**
     * Stays null when the pref is missing, the request fails or an exception is thrown before
     * parsing completes.
     */
    private ArrayList<ActivityMaterial> activityMaterials;


    public GetUserActivityMaterialTask(Context c) {
        mContext = c;
    }

    public void setupTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;
        try {
            final MwPref mwPref = ((MWMainActivity)mContext).getPref();

            if(mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal result = mwUser.getActivityMaterial();
                if (result.isOK()) {
                    // The flag is set before parsing, so an exception from
                    // ActivityMaterial.getInstances is logged while the task still reports success
                    // with a null list.
                    isSuccess = true;
                    activityMaterials = ActivityMaterial.getInstances(result.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        if(callback != null) {
            callback.getMaterial(isSuccess, activityMaterials);
        }
    }
}
