/*
 * Calls MwUser.getMwCoins in the background and reads the content, dp and url keys from the JSON
 * answer into fields. It then passes the flag and those three values to the callback on the UI
 * thread. The context must be an MWMainActivity, and the callback must be set before the task
 * ends.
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
 * Loads the user's coin balance: the text to show, the amount and the page that explains it.
 */
public class GetMwCoinsTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TaskCallback callback = null;

    private String content;
    /**
     * Starts at 0, so an answer without dp, or a failed load, reports 0 rather than an unset
     * amount.
     */
    private int dp = 0;
    private String url;

    public interface TaskCallback {
        void onFinish(boolean success, String content, int dp, String url);
    }

    public GetMwCoinsTask(Context context) {
        this.mContext = context;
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
                MwBase.RetVal retVal = mwUser.getMwCoins();
                if (retVal.isOK()) {
                    // Success only when the answer parses; missing keys stay null or 0.
                    JSONObject jsonObject = new JSONObject(retVal.ret_str);
                    // isNull is true for a missing key and for a JSON null, so either case leaves
                    // the field untouched.
                    if (!jsonObject.isNull("content")) {
                        content = jsonObject.getString("content");
                    }
                    if (!jsonObject.isNull("dp")) {
                        // getInt throws if dp is not a number, after content may already be set;
                        // the catch then reports false while content keeps that value.
                        dp = jsonObject.getInt("dp");
                    }
                    if (!jsonObject.isNull("url")) {
                        url = jsonObject.getString("url");
                    }
                    result = true;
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
        if (callback != null) {
            callback.onFinish(result, content, dp, url);
        }
    }
}
