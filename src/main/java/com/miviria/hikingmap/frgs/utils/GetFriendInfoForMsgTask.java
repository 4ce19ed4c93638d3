/*
 * Looks up a user's name by numeric id through the friend API on a background thread. The name is
 * passed to the public callback field on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwFriend;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

public class GetFriendInfoForMsgTask extends AsyncTask<Void, Void, String> {

    private Context context;
    /**
     * Converted to a decimal string for the request; for example, 42 is sent as "42".
     */
    private long targetId;

    public TaskCallback callback = null;

    public GetFriendInfoForMsgTask(Context context ,long targetUserId) {
        this.context = context;
        this.targetId = targetUserId;
    }
    @Override
    protected String doInBackground(Void... voids) {
        try {
            MwPref pref = ((MWMainActivity) context).getPref();
            if (pref != null) {
                MwFriend mwFriend = new MwFriend(pref);
                MwBase.RetVal ret = mwFriend.getFriendInfo(String.valueOf(targetId));
                if (ret.isOK()) {
                    JSONObject obj = new JSONObject(ret.ret_str);
                    // optString does not throw when the key is missing, unlike getString, so an OK
                    // response with no name still returns a value instead of reaching the catch.
                    String name = obj.optString("name");
                    return name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String name) {
        super.onPostExecute(name);

        if (callback != null) {
            // The second argument is always the literal "1"; the name is null when the lookup
            // failed, so callbacks must handle null.
            callback.onFinish(name, "1");
        }
    }

    public interface TaskCallback {
        void onFinish(String username, String subUserIndex);
    }
}
