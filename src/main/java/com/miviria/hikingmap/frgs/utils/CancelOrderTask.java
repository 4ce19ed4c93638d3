/*
 * Cancels one mall order in the background through MwMall.cancelOrder and passes whether the
 * answer was OK to the callback on the UI thread; the answer body is not read. A context that is
 * not an MWMainActivity, a null pref or an exception all end as false.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Cancels a mall order by its id and reports whether the server answered OK.
 */
public class CancelOrderTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * Sent as given; the task does not check it.
     */
    private long orderId;

    public interface TaskCallback {
        void onFinish(boolean isSuccessful);
    }

    private TaskCallback callback = null;

    /**
     * With no callback set, the outcome is dropped.
     */
    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    public CancelOrderTask(Context context, long orderId) {
        this.mContext = context;
        this.orderId = orderId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwMall mwMall = new MwMall(mwPref);
                MwBase.RetVal retVal = mwMall.cancelOrder(orderId);
                if (retVal.isOK()) {
                    result = true;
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
            callback.onFinish(result);
        }
    }
}
