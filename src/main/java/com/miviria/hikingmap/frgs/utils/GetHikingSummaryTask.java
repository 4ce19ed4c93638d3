/*
 * Fetches the hiking summary for the uid given to setQueryUid and passes it to a callback as a
 * JSONObject, with null on any failure. On success it caches the raw body in MwPref when the
 * queried uid is the signed-in user's. It always stores the current time in seconds as the update
 * time. setQueryUid must be called before execute: with a null uid a successful request reaches
 * the equals call, which throws, and the catch turns that into null.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

public class GetHikingSummaryTask extends AsyncTask<Void, Void, org.json.JSONObject> {

    private final static String TAG = GetHikingSummaryTask.class.getSimpleName();

    private String strQueryUid;

    public void setQueryUid(String uid){
        this.strQueryUid = uid;
    }

    public interface TaskCallback {
        void onFinish(JSONObject object);
    }

    private Context context;

    private TaskCallback taskCallback;

    public void setTaskCallback(TaskCallback taskCallback) {
        this.taskCallback = taskCallback;
    }

    public GetHikingSummaryTask(Context context) {
        this.context = context;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            MwPref pref = ((MWMainActivity) context).getPref();
            if (pref != null) {
                MwUser mws = new MwUser(pref);
                Log.e(TAG, "getHikingSummaryUpdateTime>> " + 0);
                MwBase.RetVal retVal = mws.getHikingSummary(strQueryUid,0L);
                if (retVal.isOK()) {
                    // Only the signed-in user's own summary is cached; another user's summary is
                    // returned but not stored.
                    if(strQueryUid.equals(pref.getUid())){
                        pref.tempHikingSummary(retVal.ret_str);
                    }

                    // Milliseconds divided by 1000 in long arithmetic, so 12,345 ms becomes 12 s.
                    long timestamp = System.currentTimeMillis()/1000l;
                    Log.e(TAG, "updateHikingSummary>> " + timestamp);
                    // Runs for any queried uid, not just the signed-in user's.
                    pref.updateHikingSummary(timestamp);
                    Log.e(TAG, "response>> " + retVal.ret_str);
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
            // The callback still receives null on failure; only the log line is skipped.
            if(object!=null){
                Log.e(TAG, "onPostExecute>> " + object.toString());
            }
            taskCallback.onFinish(object);
        }
    }

}
