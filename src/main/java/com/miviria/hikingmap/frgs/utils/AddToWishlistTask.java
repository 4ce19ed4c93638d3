/*
 * Adds one product to the wishlist off the UI thread through MwMall.addToWishlist. doInBackground
 * sets the flag from the OK state and separately reads any error_msg from the body into the
 * message field, which onPostExecute hands to the callback together with the flag. A wrong context
 * type, a null pref or any exception leaves the flag false and the message null.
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
 * Puts a product on the user's wishlist and reports whether the server answered OK, with the mall's error_msg when it gives one.
 */
public class AddToWishlistTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private int productId;
    /**
     * Null unless the answer carries error_msg; it is read from any answer with a body, OK or not,
     * so a success can come with a message too.
     */
    private String message = null;

    public interface TaskCallback {
        /**
         * msg may be null whether or not success is true.
         */
        void onFinish(boolean success, String msg);
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    public AddToWishlistTask(Context context, int productId) {
        this.mContext = context;
        this.productId = productId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            // A context that is not an MWMainActivity throws here, and the outer catch leaves the
            // result false.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwMall mwMall = new MwMall(mwPref);
                MwBase.RetVal retVal = mwMall.addToWishlist(productId);
                if (retVal.isOK()) {
                    result = true;
                }
                // Parsed whatever isOK said, so a failed answer can still pass the server's reason
                // to the user. A body that is not JSON only loses the message; the result stays as
                // set above.
                if (retVal.ret_str != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        if (!jsonObject.isNull("error_msg")) {
                            message = jsonObject.getString("error_msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
