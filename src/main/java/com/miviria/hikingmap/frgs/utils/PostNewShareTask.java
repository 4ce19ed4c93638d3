/*
 * Creates a new share on the server in the background and returns the id the server assigned.
 * doInBackground posts shareType and shareContent through MwEvent using the hosting
 * MWMainActivity's preferences, then reads share_id from the JSON reply into the shareId field.
 * onPostExecute hands both the success flag and that id to the callback.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwEvent;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNewShareTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private int shareType;
    private String shareContent;

    private TaskCallback callback = null;
    /**
     * Written on the background thread and read in onPostExecute. It stays null when the request
     * fails or the reply has no share_id.
     */
    private String shareId = null;

    public void setupTaskCallback(TaskCallback _cb) {
        callback = _cb;
    }

    public PostNewShareTask(Context context, int shareType, String shareContent) {
        this.mContext = context;
        this.shareType = shareType;
        this.shareContent = shareContent;
    }

    public interface TaskCallback {
        void onFinish(boolean success, String shareId);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ret = false;
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwEvent mwe = new MwEvent(pref);
                MwBase.RetVal retVal = mwe.postShare(shareType, shareContent);
                if(retVal.isOK()) {
                    // Success depends only on the server status. A reply whose JSON cannot be
                    // parsed, or that lacks share_id, still reports true, with a null shareId.
                    ret = true;

                    try {
                        JSONObject json = new JSONObject(retVal.ret_str);

                        if (!json.isNull("share_id")) {
                            try {
                                shareId = json.getString("share_id");
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);
        if (callback != null)
            callback.onFinish(ret, shareId);
    }
}
