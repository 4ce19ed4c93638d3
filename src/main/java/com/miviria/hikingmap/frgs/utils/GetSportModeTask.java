/*
 * Calls MwUser.getUserSportMode in the background and reads the integer "mode" key from the JSON
 * answer, passing it to the callback on the UI thread. Set the callback before execute, and use an
 * MWMainActivity context.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

/**
 * Reads the user's sport mode from the server; the result is the mode itself, -1 when it can't be read.
 */
public class GetSportModeTask extends AsyncTask<Void, Void, Integer> {
    private Context mContext;
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetSportModeTask(Context context) {
        mContext = context;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // -1 is kept when there is no preference store, the request fails, the answer isn't JSON,
        // or mode is missing or not a number, since each of these skips or throws before the
        // assignment.
        int mode = -1;
        try {
            final MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwBase.RetVal res = new MwUser(pref).getUserSportMode();
                if (res.isOK()) {
                    mode = new JSONObject(res.ret_str).getInt("mode");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result);
        }
    }

    public interface TaskCallback {
        void onFinish(int mode);
    }
}
