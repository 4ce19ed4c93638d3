/*
 * Requests one order by id on a background thread and keeps the answer body unparsed.
 * onPostExecute passes the success flag and that raw text to an optional callback, which has to do
 * the parsing itself.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Loads one mall order and hands the answer text to the callback, which reads the order's
 * payment, recipient, shipment and items from it.
 */
public class GetStoreOrderDetailTaskNew extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * Sent to getStoreOrderDetail unchanged; the task does not check it.
     */
    private String orderId;
    private TaskCallback callback = null;

    /**
     * Null whenever the request failed.
     */
    private String response;

    public interface TaskCallback {
        void onFinish(boolean result, String msg);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetStoreOrderDetailTaskNew(Context context, String orderId) {
        mContext = context;
        this.orderId = orderId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwMall mMall = new MwMall(mPref);
                MwBase.RetVal retVal = mMall.getStoreOrderDetail(orderId);
                if (retVal.isOK()) {
                    result = true;
                    // Only isOK decides success; the text is not checked as JSON here, so a body
                    // the callback cannot read still arrives with true.
                    response = retVal.ret_str;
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
            // The callback's msg parameter receives the raw body, not a message.
            callback.onFinish(result, response);
        }
    }
}
