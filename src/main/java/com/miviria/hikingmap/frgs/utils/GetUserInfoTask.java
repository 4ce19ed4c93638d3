/*
 * Fetches the current user's profile from the server on a worker thread and stores the raw reply
 * string through setOwnerInfoStr, then reports success to an optional callback on the UI thread.
 * Nothing is parsed here.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetUserInfoTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = GetUserInfoTask.class.getSimpleName();

    public interface TaskCallback {

        void onFinish(boolean success);
    }

    private TaskCallback callback = null;

    private Context mContext;

    public GetUserInfoTask(Context c) {
        mContext = c;
    }

    public void setupTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;
        try {
            final MwPref mwPref = ((MWMainActivity) mContext).getPref();

            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal result = mwUser.getUserInfo();
                if (result.isOK()) {
                    isSuccess = true;
                    Log.e(TAG, "setOwnerInfoStr");

                    // The string is stored only on an OK result, so a failed request leaves the
                    // earlier owner info in place.
                    mwPref.setOwnerInfoStr(result.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        // Without a callback the stored update still happens; only the notification is dropped.
        if(callback != null) {
            callback.onFinish(isSuccess);
        }
    }
}
