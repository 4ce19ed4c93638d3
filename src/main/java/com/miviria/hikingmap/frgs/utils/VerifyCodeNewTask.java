package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Checks the code mailed to an address (or the account password typed in its place) and hands
 * the server's whole answer to the callback, failures included, so the caller can read the
 * account, the accounts to choose from or the error text.
 */
public class VerifyCodeNewTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String mail;
    private String code;
    private TaskCallback callback = null;

    /**
     * Null when nothing was answered.
     */
    private String response;

    public interface TaskCallback {
        void onFinish(boolean success, String response);
    }

    public VerifyCodeNewTask(Context context, String mail, String code) {
        this.mContext = context;
        this.mail = mail;
        this.code = code;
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
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal retVal = mwUser.verifyCode(mail, code);
                result = retVal.isOK();
                response = retVal.ret_str;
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
            callback.onFinish(result, response);
        }
    }
}
