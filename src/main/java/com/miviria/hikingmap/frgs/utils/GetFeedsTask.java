/*
 * Fetches one page of activity feeds on a background thread and passes the parsed JSON to the
 * callback on the UI thread. The page is chosen by the offset and limit given to the constructor.
 * The callback also runs on failure and receives null, so callers must check for null.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

public class GetFeedsTask extends AsyncTask<Void, Void, JSONObject> {

    private static final String TAG = "GetFeedsTask";
    private Context context;
    /**
     * Sent unchanged as decimal strings with no bounds check; for example, offset 20 and limit 10
     * are sent as "20" and "10".
     */
    private int offset = 0, limit = 0;
    private TaskCallback taskCallback;

    public void setTaskCallback(TaskCallback taskCallback) {
        this.taskCallback = taskCallback;
    }

    public GetFeedsTask(Context context, int offset, int limit) {
        this.context = context;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {

        try {
            // A context other than the main activity throws here; the exception is caught and the
            // method returns null.
            MwPref pref = ((MWMainActivity) context).getPref();

            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal retval = mwUser.getActivityFeeds(String.valueOf(offset), String.valueOf(limit));

                if (retval.isOK()) {
                    return new JSONObject(retval.ret_str);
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

        if (taskCallback != null) {
            taskCallback.onFinish(obj);
        }
    }

    public interface TaskCallback {
        void onFinish(JSONObject obj);
    }
}
