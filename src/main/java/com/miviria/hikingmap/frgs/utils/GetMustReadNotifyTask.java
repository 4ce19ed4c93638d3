/*
 * Fetches the must-read notifications through MwNotify.getMustReadNotify in the background, parses
 * them with Notification.getInstances and hands the success flag and the list to the callback on
 * the UI thread. Needs an MWMainActivity context and a callback set before completion.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwNotify;
import com.miviria.hikingmap.datas.Notification;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads the notifications the user must read; each carries the app command to run in its extra.
 */
public class GetMustReadNotifyTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TaskCallback callback = null;

    /**
     * Null until a request succeeds, so the callback gets null whenever the result is false: a
     * missing preference store, a failed request or an exception before parsing.
     */
    private ArrayList<Notification> notifications;

    public interface TaskCallback {
        void onFinish(Boolean success, ArrayList<Notification> notifications);
    }

    public GetMustReadNotifyTask(Context context) {
        this.mContext = context;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwNotify mwNotify = new MwNotify(mwPref);
                MwBase.RetVal retVal = mwNotify.getMustReadNotify();
                if (retVal.isOK()) {
                    // Flag first, then parse: an exception in getInstances still reports true,
                    // with a null list.
                    result = true;
                    notifications = Notification.getInstances(retVal.ret_str);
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
            callback.onFinish(result, notifications);
        }
    }
}
