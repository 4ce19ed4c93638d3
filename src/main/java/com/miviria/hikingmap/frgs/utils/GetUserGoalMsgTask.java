/*
 * Checks on a worker thread whether the server says the user's goal needs setting, and if so
 * switches the activity to the goal-edit fragment. No result or callback is produced; the fragment
 * change is the only effect.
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

public class GetUserGoalMsgTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "GetUserGoalMsgTask";

    private Context mContext;

    public GetUserGoalMsgTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // This cast is outside any try, so a context that is not an MWMainActivity fails the task.
        final MwPref mwPref = ((MWMainActivity) mContext).getPref();

        if (mwPref != null) {
            final MwUser mwUser = new MwUser(mwPref);

            MwBase.RetVal result = mwUser.getUserGoalMsg();
            if (result.isOK()) {
                try {
                    final JSONObject temp = new JSONObject(result.ret_str);
                    if(!temp.isNull("msg")){
                        final JSONObject msg = temp.getJSONObject("msg");
                        if(!msg.isNull("needSetting")){
                            // The reply is expected to nest a "msg" object holding a boolean
                            // "needSetting" and a string "msg". A missing or null key at either
                            // level skips the navigation.
                            if(msg.getBoolean("needSetting")){

                                ((MWMainActivity)mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GOAL_EDIT, false, true, msg.getString("msg"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
