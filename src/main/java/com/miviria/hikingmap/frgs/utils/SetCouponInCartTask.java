/*
 * Sends a coupon number to the cart through MwMall on a worker thread, then checks the answer body
 * for an error message, and gives the callback the outcome and that message on the main thread.
 * The Context must be the MWMainActivity that holds the preferences.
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

/**
 * Applies a coupon to the cart. An error_msg in the answer, OK or not, fails the task and goes to
 * the callback.
 */
public class SetCouponInCartTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;

    private String couponNumber;
    /**
     * Stays null unless the answer carried a non-null error_msg, so a plain not-OK answer reaches
     * the callback with a null message.
     */
    private String message;

    public interface TaskCallback {
        public void onFinish(boolean success, String message);
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }
    public SetCouponInCartTask(Context context, String couponNumber) {
        this.mContext = context;
        this.couponNumber = couponNumber;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref mwPref = ((MWMainActivity)mContext).getPref();
            if (mwPref != null) {
                MwMall mwMall = new MwMall(mwPref);
                MwBase.RetVal retVal = mwMall.setCouponInCart(couponNumber);
                result = retVal.isOK();
                try {
                    JSONObject jsonObject = new JSONObject(retVal.ret_str);
                    // isNull is true for a missing key and for a JSON null alike, so only a real
                    // message fails the task: an OK answer of {} stays true, while
                    // {"error_msg":"x"} turns it false with message x.
                    if (!jsonObject.isNull("error_msg")) {
                        result = false;
                        message = jsonObject.getString("error_msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
            callback.onFinish(result, message);
        }
    }

}
