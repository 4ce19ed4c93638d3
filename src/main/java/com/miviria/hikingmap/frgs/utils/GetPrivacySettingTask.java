package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPrivacySettingTask extends AsyncTask<Void, Void, Integer> {

    private Context mContext;
    private TaskCallback callback = null;

    public GetPrivacySettingTask(Context context) {
        super();

        this.mContext = context;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // 0 is both the fallback and a possible real setting, so the callback cannot tell a
        // failure from a stored 0.
        Integer ret = 0;
        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal val = mwUser.getPrivacySetting();
                if (val.isOK()) {
                    try {
                        JSONObject jsonObject = new JSONObject(val.ret_str);
                        // The value is sent as a string and parsed, so "default_privacy":"2" gives
                        // 2. A non-numeric string throws NumberFormatException, which the outer
                        // catch handles, and 0 is returned.
                        if (!jsonObject.isNull("default_privacy"))
                            ret = Integer.parseInt(jsonObject.getString("default_privacy"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        Log.d("GetPrivacySettingTask", "onPostExecute: " + result);
        if (callback != null) {
            // The Integer result is unboxed to int for the callback. It is never null, because
            // doInBackground always returns ret.
            callback.onFinish(result);
        }
    }

    public interface TaskCallback {
        void onFinish(int privacySetting);
    }

}
