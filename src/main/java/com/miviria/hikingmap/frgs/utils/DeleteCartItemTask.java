/*
 * Removes one item from the mall cart on a background thread by sending its key to
 * MwMall.deleteCartItem. The result is true only when the server reply is OK; missing preferences
 * or any exception give false. onPostExecute forwards the flag to the callback set by
 * setTaskCallback, and drops it when none is set.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class DeleteCartItemTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String itemKey;



    public interface TaskCallback {
        public void onFinish(boolean success);
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }
    public DeleteCartItemTask(Context context, String itemKey) {
        this.mContext = context;
        this.itemKey = itemKey;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            // The context must be an MWMainActivity; otherwise the cast throws and the catch
            // yields false.
            MwPref mwPref = ((MWMainActivity)mContext).getPref();
            if (mwPref != null) {
				MwMall mwMall = new MwMall(mwPref);
				MwBase.RetVal retVal = mwMall.deleteCartItem(itemKey);
                // Only the reply status is checked; the body is ignored on both success and
                // failure.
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
