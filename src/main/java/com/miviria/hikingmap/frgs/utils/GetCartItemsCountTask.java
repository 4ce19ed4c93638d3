/*
 * Reads the number of items in the shopping cart through MwMall in the background and reports the
 * flag and count to an optional callback on the main thread. doInBackground writes the count into
 * a field that onPostExecute reads. The flag reflects only whether the server call returned OK.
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

public class GetCartItemsCountTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext = null;
    public void setTaskCallback(TaskCallback callbackRef) {
        this.callback = callbackRef;
    }

    private TaskCallback callback = null;

    /**
     * Stays 0 when the call fails, the reply lacks cart_count, or the JSON cannot be parsed. A
     * count of 0 alone therefore does not tell an empty cart from a failure.
     */
    private int itemCount = 0;
    public GetCartItemsCountTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwMall mMall = new MwMall(mPref);
                MwBase.RetVal retVal = mMall.getCartItemsCount();
                if (retVal.isOK()) {
                    // Set before parsing, so a malformed body still reports true with a count of
                    // 0.
                    result = true;
                    try {
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        if (!jsonObject.isNull("cart_count")) {
                            // getInt also accepts a numeric string, and for other values it throws
                            // JSONException, which the catch below handles.
                            itemCount = jsonObject.getInt("cart_count");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    protected void onPostExecute(Boolean successfull) {
        super.onPostExecute(successfull);
        if (callback != null) {
            callback.onFinish(successfull, itemCount);
        }
    }
    public interface TaskCallback {
        void onFinish(boolean successfull, int itemCount);
    }
}
