/*
 * Fetches messages for a target and post type within a date range, up to a limit, through the
 * message API in the background. The parsed list is kept in a field, and the success flag and list
 * go to an optional callback on the UI thread. The Context must be an MWMainActivity.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMessage;
import com.miviria.hikingmap.datas.MyMessage;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class MessageGetTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private MessageGetCallback callback = null;
    /**
     * Filled only after an OK status; it remains null if the request fails.
     */
    private ArrayList<MyMessage> messages;

    private long targetId;
    private long postType;
    private long dateStart;
    private long dateEnd;
    /**
     * Passed to getMessage unchanged, along with both date bounds; none are validated here.
     */
    private long getLimit;

    public MessageGetTask(Context context, long targetId, long postType, long dateStart, long dateEnd, long getLimit) {
        mContext = context;
        this.targetId = targetId;
        this.postType = postType;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.getLimit = getLimit;
    }

    public void setMessageGetCallback(MessageGetCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean ret = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwMessage message = new MwMessage(pref);
                MwBase.RetVal retval = message.getMessage(targetId, postType, dateStart, dateEnd, getLimit);
                if (retval.isOK()) {
                    // The flag becomes true before parsing, so a throw from getInstances still
                    // reports success, with messages left null.
                    ret = true;

                    messages = MyMessage.getInstances(retval.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);

        if(callback != null) {
            // Callers should expect null messages when isSuccess is false, and possibly when it is
            // true.
            callback.onFinish(ret, messages);
        }
    }

    public interface MessageGetCallback {
        void onFinish(boolean isSuccess, ArrayList<MyMessage> messages);
    }
}
