/*
 * Fetches the cart contents through MwMall in the background, parses them into a MallCart, and
 * passes the flag and the cart to an optional callback on the main thread. The cart is held in a
 * field between the two phases. It stays null if preferences are missing or the call does not
 * return OK.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.datas.MallCart;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetCartItemsTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext = null;
    public void setTaskCallback(TaskCallback callbackRef) {
        this.callback = callbackRef;
    }

    private TaskCallback callback = null;

    private MallCart mallCart;
    public GetCartItemsTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwMall mMall = new MwMall(mPref);
                MwBase.RetVal retVal = mMall.getCartItems();
                if (retVal.isOK()) {
                    // Set before parsing. If MallCart.getInstances throws, the catch returns this
                    // true while mallCart is still null.
                    result = true;
                    mallCart = MallCart.getInstances(retVal.ret_str);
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
            // The cart is passed on failure too, as null in that case.
            callback.onFinish(successfull, mallCart);
        }
    }
    public interface TaskCallback {
        void onFinish(boolean successfull, MallCart mallCart);
    }
}
