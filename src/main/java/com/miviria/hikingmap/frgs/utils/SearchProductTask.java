/*
 * Runs a product search for one key and page on a worker thread through MwMall and hands the
 * outcome to the optional callback on the main thread. The preferences come from the hosting
 * MWMainActivity, so the Context given must be that activity; any other context, a missing pref or
 * any exception on the way ends as a failure. The callback is read only in onPostExecute, so it
 * must be set before the task finishes to be called.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.datas.MallProduct;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads one page of the products matching a search key. An empty page marks the end of the
 * results.
 */
public class SearchProductTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String searchKey;
    private int page;
    private TaskCallback callback = null;

    /**
     * Stays null unless the server answered OK, so a failed search reaches the callback as false
     * with null data.
     */
    private ArrayList<MallProduct> products;

    public interface TaskCallback {
        void onFinish(boolean isSuccess, ArrayList<MallProduct> data);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SearchProductTask(Context context, String searchKey, int page) {
        mContext = context;
        this.searchKey = searchKey;
        this.page = page;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwMall mMall = new MwMall(mPref);
                MwBase.RetVal retVal = mMall.searchProduct(searchKey, page);
                if (retVal.isOK()) {
                    result = true;
                    products = MallProduct.getInstances(retVal.ret_str);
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
            callback.onFinish(successfull, products);
        }
    }
}
