/*
 * Fetches the details of one route by string id in the background and reports them, with a success
 * flag, to an optional callback. doInBackground takes preferences from the hosting MWMainActivity,
 * calls MwUser.getRouteDetail and parses the reply with RouteInfo.getInstances. onPostExecute
 * delivers the flag and the RouteInfo on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.RouteInfo;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetRouteInfoTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean result, RouteInfo routeInfo);
    }

    private TaskCallback callback = null;

    private Context mContext;
    private String routeId;
    /**
     * Null unless an OK reply was parsed.
     */
    private RouteInfo routeInfo;

    public GetRouteInfoTask(Context context, String routeId) {
        this.mContext = context;
        this.routeId = routeId;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try{
            // Requires an MWMainActivity context; a failed cast is caught and yields false.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if(mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal retVal = mwUser.getRouteDetail(this.routeId);
                if(retVal.isOK()) {
                    // The flag is set before parsing, so a parse exception reports true with a
                    // null routeInfo.
                    ret = true;
                    this.routeInfo = RouteInfo.getInstances(retVal.ret_str);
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
            // Without a callback the result is dropped.
            callback.onFinish(result, routeInfo);
        }
    }
}
