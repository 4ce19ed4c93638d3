/*
 * Requests the user's wishlist on a background thread, parses it into wishItems, and passes the
 * list with a success flag to an optional callback on the UI thread. The callback interface is
 * declared at the end of the class but works like those of the sibling tasks.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.datas.WishItem;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads the user's wishlist and hands it to the callback with the success flag.
 */
public class GetWishlistTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Cast to MWMainActivity in doInBackground; with any other context the cast throws and the
     * task reports false.
     */
    private Context mContext;
    private ArrayList<WishItem> wishItems = null;
    private TaskCallback callback = null;

    public GetWishlistTask(Context context) {
        this.mContext = context;
    }

    /**
     * Call before execute; onPostExecute reads the callback once and does nothing when it is null.
     */
    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwMall mall = new MwMall(pref);
                MwBase.RetVal retVal = mall.getWishlist();
                if (retVal.isOK()) {
                    // result is set before parsing, so an exception from getInstances leaves true
                    // here.
                    result = true;
                    // Never null on success: a body without "wishlist" gives an empty list.
                    wishItems = WishItem.getInstances(retVal.ret_str);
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
        // wishItems is null whenever the request failed.
        if (callback != null) {
            callback.onFinish(result, wishItems);
        }
    }

    public interface TaskCallback {
        /**
         * Called on the UI thread from onPostExecute, not at all if the task is cancelled.
         */
        void onFinish(boolean isSuccess, ArrayList<WishItem> wishItems);
    }
}
