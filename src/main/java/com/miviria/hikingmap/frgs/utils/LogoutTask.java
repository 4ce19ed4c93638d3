/*
 * Calls the login API's fbLogout in the background, passing m_bFbLogin unchanged, and hands true
 * to an optional callback only when the status is OK. Missing preferences, a failed status, or an
 * exception give false. The Context must be an MWMainActivity.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwLogin;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class LogoutTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = LogoutTask.class.getSimpleName();

    private Context mContext;
    /**
     * Forwarded as is to fbLogout; nothing in this class branches on it.
     */
    private boolean m_bFbLogin;
    private TaskCallback callback = null;

    public LogoutTask(Context mContext, boolean m_bFbLogin) {
        this.mContext = mContext;
        this.m_bFbLogin = m_bFbLogin;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            // If the cast fails, the exception is caught and the task returns false.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {

                MwLogin login = new MwLogin(pref);
                MwBase.RetVal retval = login.fbLogout(m_bFbLogin);

                if (retval.isOK()) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);

        if (callback != null) {
            // The interface takes a boxed Boolean, so ret is passed through without unboxing.
            callback.onFinish(ret);
        }
    }

    public interface TaskCallback {
        void onFinish(Boolean ret);
    }

}
