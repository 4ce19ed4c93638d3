/*
 * Requests downloadable firmware version info on a background thread and hands the parsed JSON to
 * the callback on the UI thread. It picks one of two user API calls depending on the currently
 * targeted device. Every failure path returns null: a non-OK response, an unparsable body, or a
 * context that is not the main activity. The callback is then skipped entirely, so callers get no
 * failure signal.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

public class GetDownloadFwVersionTask extends AsyncTask<Void, Void, JSONObject> {

    private Context context;
    private TaskCallback callback = null;

    public GetDownloadFwVersionTask(Context context) {
        this.context = context;
    }

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            MwPref pref = ((MWMainActivity) context).getPref();
            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal ret = null;

                // The device-specific call is used only when a target device exists and its name
                // equals this exact literal; a null, empty or different name falls through to the
                // generic call.
                if (Consts.targetDevice != null &&
                        !TextUtils.isEmpty(Consts.targetDevice.getName()) &&
                        TextUtils.equals(Consts.targetDevice.getName(), "MW3 Watch")) {
                    ret = mwUser.getDownloadFwVersionMW3();
                } else {
                    ret = mwUser.getDownloadFwVersion();
                }

                if (ret.isOK()) {
                    return new JSONObject(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject obj) {
        super.onPostExecute(obj);

        if (callback != null && obj != null) {
            callback.onFinish(obj);
        }
    }

    public interface TaskCallback {
        void onFinish(JSONObject obj);
    }
}
