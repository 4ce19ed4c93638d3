/*
 * Calls MwMall.getMyCoupons, turns the answer into MyCoupon objects with MyCoupon.getInstances and
 * keeps them in a field that onPostExecute passes on with the success flag. The context must be an
 * MWMainActivity, and the callback is read only when the task completes, so set it before then.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.datas.MyCoupon;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Fetches the user's unused coupons off the main thread and reports them to TaskCallback on the
 * UI thread.
 */
public class GetMyCouponsTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * Stays null when the preference store is missing, the request fails or an exception is thrown
     * before parsing.
     */
    private ArrayList<MyCoupon> coupons = null;
    private TaskCallback callback = null;

    public GetMyCouponsTask(Context context) {
        this.mContext = context;
    }

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // A boxed Boolean, but only ever false or true, so onFinish's primitive parameter unboxes
        // it without meeting a null.
        Boolean isSuccess = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwMall mall = new MwMall(pref);
                MwBase.RetVal ret = mall.getMyCoupons();

                if (ret.isOK()) {
                    isSuccess = true;
                    // Never null on success: a body without "unused_coupon" gives an empty list.
                    coupons = MyCoupon.getInstances(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (callback != null) {
            callback.onFinish(aBoolean, coupons);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isSuccess, ArrayList<MyCoupon> coupons);
    }
}
