/*
 * Fetches the user's coupon count from the mall API on a background thread and reports it, with a
 * success flag, to an optional callback on the UI thread. doInBackground stores the parsed count
 * in a field, and onPostExecute reads that field later. The count stays 0 when the request fails
 * or when coupon_count is absent or null.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCouponCountTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * Written only by doInBackground and read by onPostExecute, so the AsyncTask ordering keeps
     * this hand-off consistent without locking.
     */
    private int couponCount = 0;
    private TaskCallback callback = null;

    public GetCouponCountTask(Context context) {
        this.mContext = context;
    }

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean isSuccess = false;
        try {
            // The context must be the main activity; any other context throws ClassCastException
            // here, which the outer catch turns into a false result.
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwMall mall = new MwMall(pref);
                MwBase.RetVal ret = mall.getMyCoupons();

                if (ret.isOK()) {
                    // Success is set as soon as the request reports OK, before parsing, so a
                    // malformed body still yields true with a count of 0.
                    isSuccess = true;

                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(ret.ret_str);


                        if (!obj.isNull("coupon_count")) {
                            couponCount = obj.getInt("coupon_count");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
            callback.onFinish(aBoolean, couponCount);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isSuccess, int couponCount);
    }
}
