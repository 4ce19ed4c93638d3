/*
 * Runs one store-categories request on a background thread and passes the parsed list, with a
 * success flag, to an optional callback on the UI thread. The constructor keeps the context,
 * setTaskCallback registers the listener before execute, doInBackground fills mallCategories, and
 * onPostExecute reads that field. A cancelled task skips onPostExecute, so its callback is not
 * called.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.datas.MallCategory;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads the store's categories, in the server's order.
 */
public class GetStoreCategoriesTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Must be an MWMainActivity: with another context the cast in doInBackground throws, the catch
     * prints it, and the task reports false.
     */
    private Context mContext;
    private TaskCallback callback = null;

    private ArrayList<MallCategory> mallCategories;

    public interface TaskCallback {
        void onFinish(boolean isSuccess, ArrayList<MallCategory> mallCategories);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetStoreCategoriesTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwMall mMall = new MwMall(mPref);
                MwBase.RetVal retVal = mMall.getStoreCategories();
                if (retVal.isOK()) {
                    // The flag is set before parsing, so if getInstances throws, the catch leaves
                    // the result true with mallCategories still null; callers should null-check
                    // the list even on success.
                    result = true;
                    mallCategories = MallCategory.getInstances(retVal.ret_str);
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
            // The Boolean from doInBackground comes from a primitive, so unboxing it for onFinish
            // cannot meet null.
            callback.onFinish(successfull, mallCategories);
        }
    }
}
