/*
 * Fetches the shipping status of one order off the UI thread and hands the raw response string to
 * a callback. doInBackground builds an MwMall client from the activity's preferences and keeps
 * ret_str only when the call reports OK. onPostExecute then passes the success flag and that
 * string to the callback on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetOrderShippingStatusTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean bSuccess, String result);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private long orderId;
    /**
     * Stays null unless the reply is OK, so a false flag reaches the callback together with null.
     */
    private String response;

    public GetOrderShippingStatusTask(Context mContext, long orderId) {
        super();
        this.mContext =  mContext;
        this.orderId = orderId;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bResult = false;

        try {
            // mContext must be an MWMainActivity; any other Context throws ClassCastException
            // here, which the catch turns into a false result.
            MWMainActivity mainAct = (MWMainActivity) mContext;
            MwPref pref = mainAct.getPref();
            if(pref != null) {
                MwMall mwapi = new MwMall(pref);
                MwBase.RetVal retVal = mwapi.getOrderShippingStatus(orderId);

                if(retVal.isOK()) {
                    bResult = true;
                    response = retVal.ret_str;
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
            callback.onFinish(result, response);
        }

    }
}
