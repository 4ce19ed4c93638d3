/*
 * Asks the server whether a target user is followed and reports the success flag and the follow
 * state to an optional callback on the UI thread. doInBackground stores the parsed state in
 * isFollowed, and onPostExecute passes it on.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserFollowTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {

        void onFinish(boolean success, boolean isFollowed);
    }

    private TaskCallback callback = null;

    private Context mContext;

    /**
     * Defaults to false, which is what the callback receives on failure or when the reply lacks
     * "isFollowed".
     */
    private boolean isFollowed = false;
    private long targetUid;

    public GetUserFollowTask(Context c, long targetUid) {
        mContext = c;
        this.targetUid = targetUid;
    }

    public void setTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;

        try {
            final MwPref mwPref = ((MWMainActivity) mContext).getPref();

            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);

                // -1 means no target user is given
                MwBase.RetVal result = mwUser.getUserFollowd(targetUid == -1? null : String.valueOf(targetUid));
                if (result.isOK()) {
                    isSuccess = true;
                    try {

                        JSONObject followed = new JSONObject(result.ret_str);
                        if(!followed.isNull("isFollowed")) {
                            // The value is read as a string and parsed as an int, so "0" gives
                            // false and any other integer, such as "1" or "2", gives true. A
                            // non-numeric string throws NumberFormatException, which the outer
                            // catch logs after isSuccess is already true.
                            isFollowed = Integer.parseInt(followed.getString("isFollowed")) == 0 ? false : true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        if(callback != null) {
            callback.onFinish(isSuccess, isFollowed);
        }
    }
}
