/*
 * Sends a product id and quantity to the mall API's cart call on a background thread and reports
 * success to an optional callback on the UI thread. The constructor stores both ints.
 * doInBackground gets preferences through the context cast to MWMainActivity, and onPostExecute
 * forwards the boolean.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class SetProductItemInCartTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private int productId;
    private int quantity;
    private TaskCallback callback = null;

    public SetProductItemInCartTask(Context context, int productId, int quantity) {
        mContext = context;
        this.productId = productId;
        this.quantity = quantity;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The result stays false when preferences are null, when the reply is not OK, or on any
        // exception, including a context that is not an MWMainActivity.
        boolean isOk = false;
        try {
            final MWMainActivity mWMainActivity = (MWMainActivity) mContext;
            final MwPref pref = mWMainActivity.getPref();
            if (pref != null) {
                MwMall mrecord = new MwMall(pref);
                // Both values are sent exactly as given; nothing here checks their range, so a
                // quantity of 0 or less reaches the server unchanged.
                MwBase.RetVal res = mrecord.setProductItemInCart(productId, quantity);
                if (res.isOK()) {
                    isOk = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isOk;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            // The callback is read only here, so it must be set before the background work ends;
            // without one the result is dropped.
            callback.onFinish(result);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isOk);
    }
}
