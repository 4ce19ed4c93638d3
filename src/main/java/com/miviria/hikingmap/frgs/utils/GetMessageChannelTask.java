/*
 * Calls MwMessage.getMessageUnread in the background with fullList passed through, parses the
 * answer into MyMessageChannel objects and reports the success flag and that list to the callback
 * on the UI thread. Build it with an MWMainActivity context, set the callback, then execute.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMessage;
import com.miviria.hikingmap.datas.MyMessageChannel;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads the user's message channels with their unread counts; fullList asks for every channel
 * rather than only those with unread messages.
 */
public class GetMessageChannelTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private boolean fullList;
    private TaskCallback callback = null;

    /**
     * Stays null unless the request succeeds, so the callback gets null on failure.
     */
    private ArrayList<MyMessageChannel> channels;

    public interface TaskCallback {
        /**
         * isSuccess is a boxed Boolean but never null here, since doInBackground returns a
         * primitive false or true.
         */
        void onFinish(Boolean isSuccess, ArrayList<MyMessageChannel> myMessageChannels);
    }

    public GetMessageChannelTask(Context context, boolean fullList) {
        this.mContext = context;
        this.fullList = fullList;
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
                MwMessage mwMessage = new MwMessage(mwPref);
                MwBase.RetVal retVal = mwMessage.getMessageUnread(fullList);
                if (retVal.isOK()) {
                    // Set before parsing: if getInstances throws, the callback still sees true,
                    // but with a null list.
                    result = true;
                    channels = MyMessageChannel.getInstances(retVal.ret_str);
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
            callback.onFinish(result, channels);
        }
    }
}
