/*
 * Asks the server, through MwUser, for the app upgrade notice of a given type. The parsed version
 * state, message and current version go to an optional callback on the main thread. doInBackground
 * stores the three values in fields that onPostExecute later reads, so they only hold reply data
 * after the task finishes. The boolean reports whether the server call succeeded, not whether the
 * reply could be parsed.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppUpgradeNoticeTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext = null;
    public void setTaskCallback(TaskCallback callbackRef) {
        this.callback = callbackRef;
    }

    private TaskCallback callback = null;
    private String mType;
    /**
     * Defaults to 0 when the reply lacks the key or cannot be parsed, while the two strings then
     * stay null.
     */
    private int version_state;
    private String state_msg;
    private String current_version;
    public GetAppUpgradeNoticeTask(Context context, String type) {
        mContext = context;
        mType = type;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwUser mBase = new MwUser(mPref);
                MwBase.RetVal retval = mBase.getAppUpgradeNotice(mType);
                if (retval.isOK()) {
                    // Set before parsing, so an empty body or malformed JSON still yields true
                    // with the fields at their defaults.
                    result = true;
                    if (!TextUtils.isEmpty(retval.ret_str)) {
                        try {
                            JSONObject jsonObject = new JSONObject(retval.ret_str);
                            // isNull is true both for a missing key and for a JSON null, so either
                            // case leaves the field at its default instead of throwing.
                            if (!jsonObject.isNull("version_state"))
                                version_state = jsonObject.getInt("version_state");
                            if (!jsonObject.isNull("state_msg"))
                                state_msg = jsonObject.getString("state_msg");
                            if (!jsonObject.isNull("current_version"))
                                current_version = jsonObject.getString("current_version");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    protected void onPostExecute(Boolean successfull) {
        super.onPostExecute(successfull);
        if (callback != null) {
            // The values are passed even on failure, when they are the defaults.
            callback.onFinish(successfull, version_state, state_msg, current_version);
        }
    }
    public interface TaskCallback {
        void onFinish(boolean successfull, int version_state,  String state_msg, String current_version);
    }
}
