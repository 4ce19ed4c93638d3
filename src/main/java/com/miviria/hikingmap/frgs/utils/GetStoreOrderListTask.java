/*
 * Requests the user's mall orders on a background thread, parses them into mallOrders, and hands
 * that list with a success flag to an optional callback on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.datas.MallOrder;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads the user's mall orders.
 */
public class GetStoreOrderListTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Cast to MWMainActivity in doInBackground; a different context makes the task report false.
     */
    private Context mContext;
    private TaskCallback callback = null;

    /**
     * Null until an OK answer has been parsed.
     */
    private ArrayList<MallOrder> mallOrders;

    public interface TaskCallback {
        void onFinish(boolean isSuccess, ArrayList<MallOrder> mallOrders);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetStoreOrderListTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwMall mMall = new MwMall(mPref);
                MwBase.RetVal retVal = mMall.getStoreOrderList();
                if (retVal.isOK()) {
                    result = true;
                    // result is already true here, so if getInstances throws, the callback gets
                    // true with a null list.
                    mallOrders = MallOrder.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean successfull) {
        super.onPostExecute(successfull);
        if (callback != null) {
            callback.onFinish(successfull, mallOrders);
        }
    }
}
