/*
 * Deletes a message, identified by a numeric id, through MwMessage.deleteMessage on a background
 * thread. The result is true only when the server reply is OK; missing preferences or any
 * exception give false. onPostExecute forwards the flag to the callback set by setTaskCallback, if
 * one is set.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMessage;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class DeleteMessageTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * A long, unlike the string ids passed by the other tasks in this package.
     */
    private long targetId;



    public interface TaskCallback {
        public void onFinish(boolean success);
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }
    public DeleteMessageTask(Context context, long targetId) {
        this.mContext = context;
        this.targetId = targetId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            // The context must be an MWMainActivity; otherwise the cast throws and the catch
            // yields false.
            MwPref mwPref = ((MWMainActivity)mContext).getPref();
            if (mwPref != null) {
				MwMessage mwMessage = new MwMessage(mwPref);
				MwBase.RetVal retVal = mwMessage.deleteMessage(targetId);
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
