/*
 * Requests hot routes for the location held in Consts.lastLocation and hands a success flag and
 * the parsed list to a callback. The list lives in a field filled by doInBackground and read by
 * onPostExecute, so it is null whenever the request failed.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.HotRoute;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetHotRoutesTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean isSucess, ArrayList<HotRoute> routes);
    }

    private Context mContext;
    /**
     * Null unless the response is OK; if HotRoute parsing throws, the task still reports true with
     * this left null.
     */
    private ArrayList<HotRoute> routes;
    private TaskCallback callback = null;

    public GetHotRoutesTask(Context context) {
        mContext = context;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser mwuser = new MwUser(pref);
                // Reads the shared static location when the background thread runs, not when the
                // task is constructed.
                MwBase.RetVal response = mwuser.getHotRoutes(Consts.lastLocation);
                if (response.isOK()) {
                    isOK = true;
                    routes = HotRoute.getInstances(response.ret_str);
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
        if (callback != null) {
            callback.onFinish(status, routes);
        }
    }

}
