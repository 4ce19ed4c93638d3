/*
 * Fetches a summary through MwUser and delivers the response body to a callback as a JSONObject. A
 * null object stands for every failure: a null pref, a non-OK response, a body that is not a JSON
 * object, or a context that is not MWMainActivity, whose cast exception is caught.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

public class GetGomoreSummaryTask extends AsyncTask<Void, Void, JSONObject> {
    public interface TaskCallback {
        void onFinish(JSONObject object);
    }

    private Context context;

    private TaskCallback taskCallback;

    /**
     * Must be set before onPostExecute runs, otherwise the result is dropped.
     */
    public void setTaskCallback(TaskCallback taskCallback) {
        this.taskCallback = taskCallback;
    }

    public GetGomoreSummaryTask(Context context) {
        this.context = context;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            MwPref pref = ((MWMainActivity) context).getPref();
            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal retVal = mwUser.getGomoreSummary();
                if (retVal.isOK()) {
                    // The JSONObject constructor throws JSONException for a body that is not a
                    // JSON object; the catch below turns that into a null result.
                    return new JSONObject(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject object) {
        super.onPostExecute(object);
        if (taskCallback != null) {
            taskCallback.onFinish(object);
        }
    }

}
