/*
 * Loads the slider banner data through MwUser on a background thread and delivers it as a
 * JSONObject to an optional callback on the main thread. A non-null object means the call returned
 * OK and its body parsed as a JSON object. Missing preferences, a failed call, a parse error or a
 * context that is not an MWMainActivity each give null, and the callback is still invoked with
 * that null.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

public class GetBannerTask extends AsyncTask<Void, Void, JSONObject> {
    private static final String TAG = "GetBannerTask";
    private Context context = null;

    public void setTaskCallback(TaskCallback callbackRef) {
        this.taskCallback = callbackRef;
    }

    private TaskCallback taskCallback = null;

    public GetBannerTask(Context context) {
        this.context = context;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject jsonBanner = null;
        try {
            MwPref mPref = ((MWMainActivity) context).getPref();
            if (mPref != null) {
                MwUser mUser = new MwUser(mPref);
                MwBase.RetVal retVal = mUser.getSliderBanners();
                if (retVal.isOK()) {
                    // A body that is not a JSON object throws JSONException, which the catch below
                    // handles, so the task returns null.
                    jsonBanner = new JSONObject(retVal.ret_str);
                    return jsonBanner;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(JSONObject jsonBanner) {
        super.onPostExecute(jsonBanner);
        if (taskCallback != null) {
            taskCallback.onFinish(jsonBanner);
        }
    }
    public interface TaskCallback {
        void onFinish(JSONObject jsonBanner);
    }

}
