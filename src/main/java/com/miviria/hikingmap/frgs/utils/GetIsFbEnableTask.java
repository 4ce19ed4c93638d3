package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server through MwUser whether a setting is enabled and reads an integer "enable" and a
 * string "msg" from the JSON body. The callback receives the success flag and both values. The
 * defaults are kept whenever a field is absent or the body cannot be parsed.
 */
public class GetIsFbEnableTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean isSucess, int isEnable, String msg);
    }

    private TaskCallback callback = null;
    private Context mContext;
    /**
     * The defaults 0 and "" reach the callback when a key is missing, JSON null or unparseable, or
     * when the request fails.
     */
    private int enable = 0;
    private String msg = "";

    public GetIsFbEnableTask(Context context) {
        mContext = context;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser mwuser = new MwUser(pref);
                MwBase.RetVal response = mwuser.getIsFbEnable();
                if (response.isOK()) {
                    isOK = true;
                    // JSON errors are caught separately, so a malformed body still reports
                    // success, carrying whatever values were read before the error.
                    try {
                        JSONObject object = new JSONObject(response.ret_str);
                        // isNull is true both for a missing key and for an explicit JSON null; a
                        // non-numeric "enable" makes getInt throw, which the inner catch absorbs.
                        if (!object.isNull("enable"))   enable = object.getInt("enable");
                        if (!object.isNull("msg"))  msg = object.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        if (callback != null) {
            callback.onFinish(status, enable, msg);
        }
    }

}
