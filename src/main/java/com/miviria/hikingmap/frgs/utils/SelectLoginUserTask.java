package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.connects.mwapiv1.data.MdbLogin;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Signs in as one of the accounts that share a mail address, with the mail and the code mailed to
 * it. On success the signature the server issued for that account is stored with the password
 * mail + code, so the requests that follow are signed as that account.
 */
public class SelectLoginUserTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = SelectLoginUserTask.class.getSimpleName();

    private Context mContext;
    private String uid;
    private String mail;
    private String code;
    private TaskCallback callback = null;

    private MdbLogin login;

    public interface TaskCallback {
        void onFinish(boolean success);
    }

    public SelectLoginUserTask(Context context, String uid, String mail, String code) {
        this.mContext = context;
        this.uid = uid;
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
                MwBase.RetVal retVal = mwUser.selectLoginUser(uid, mail, code);
                if (retVal.isOK()) {
                    login = MdbLogin.getInstance(retVal.ret_str);
                    result = login.getSignature() != null;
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
        Log.e(TAG, "selectLoginUser>> " + result);
        if (result) {
            // Stored here on the main thread, after the caller's own setLogin for this account,
            // so the issued signature is the one kept.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            String loginUid = login.getUid() != null ? login.getUid() : uid;
            mwPref.setLogin(loginUid, mail + code, login.getSignature(), false);
        }
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
