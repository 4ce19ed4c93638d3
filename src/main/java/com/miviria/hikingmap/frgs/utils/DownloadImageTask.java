/*
 * Downloads one image through MwBase on a background thread and reports the boolean outcome to an
 * optional callback on the main thread. The context must be an MWMainActivity, because
 * doInBackground reads the preferences from it. A context of another type or a null preference
 * object ends as false.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext = null;
    private String imageUrl = null;
    /**
     * Set the callback before execute() so that onPostExecute can find it. With no callback set,
     * the result is dropped.
     */
    public void setTaskCallback(TaskCallback callbackRef) {
        this.callback = callbackRef;
    }

    private TaskCallback callback = null;
    public DownloadImageTask(Context context, String imageUrl) {
        mContext = context;
        this.imageUrl = imageUrl;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwBase mBase = new MwBase(mPref);
                return mBase.downloadImageNew(imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    protected void onPostExecute(Boolean successfull) {
        super.onPostExecute(successfull);
        if (callback != null) {
            callback.onFinish(successfull);
        }
    }
    public interface TaskCallback {
        void onFinish(boolean successfull);
    }
}
