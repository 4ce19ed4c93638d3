/*
 * Posts one message, with an optional image file, through the message API in the background and
 * returns the success flag plus the parsed reply to an optional callback. doInBackground stores
 * the parsed messages in a field, and onPostExecute reads that field. AsyncTask runs onPostExecute
 * after doInBackground returns, so the field is filled by then. The Context must be an
 * MWMainActivity.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMessage;
import com.miviria.hikingmap.datas.MyMessage;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.File;
import java.util.ArrayList;

public class MessageAddTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private MessageAddCallback callback = null;

    /**
     * Written only in doInBackground after an OK status, and null whenever the post failed.
     */
    private ArrayList<MyMessage> messages;

    private long targetId;
    private long postType;
    private int contentType;
    private String messageContent;
    /**
     * Passed straight to addMessage together with the text; this class does not check it.
     */
    private File image;

    public MessageAddTask(Context context, long targetId, long postType, int contentType, String msgContent, File image) {
        mContext = context;
        this.targetId = targetId;
        this.postType = postType;
        this.contentType = contentType;
        this.messageContent = msgContent;
        this.image = image;
    }

    public void setMessageAddCallback(MessageAddCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean ret = false;

        try {

            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {

                MwMessage message = new MwMessage(pref);

                // Argument order is target, post type, content type, text, then image.
                MwBase.RetVal retval = message.addMessage(targetId, postType ,contentType, messageContent, image);
                if (retval.isOK()) {
                    // The flag is set before parsing, so if getInstances throws, the catch still
                    // returns true while messages stays null.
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
            // On the UI thread, messages is null after any failure, and can also be null when
            // isSuccess is true.
            callback.onFinish(ret ,messages);
        }
    }

    public interface MessageAddCallback {
        void onFinish(boolean isSuccess, ArrayList<MyMessage> messages);
    }
}
