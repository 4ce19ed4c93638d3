/*
 * Follows or unfollows a user by numeric id through MwFriend in the background and reports success
 * to an optional callback on the main thread. The unfollow flag set at construction chooses the
 * call, and the id is sent as its decimal string. Success requires a preference object from the
 * MWMainActivity context and an OK RetVal. Anything else, including an exception, gives false.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwFriend;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class FollowFriendNewTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext = null;


    private boolean unfollow = false;
    private  long targetUid = 0;


    public void setTaskCallback(TaskCallback callbackRef) {
        this.callback = callbackRef;
    }
    private TaskCallback callback = null;

    public FollowFriendNewTask(Context context, long targetUid, boolean unfollow) {
        mContext = context;
        this.targetUid = targetUid;
        this.unfollow = unfollow;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref mPref = ((MWMainActivity)mContext).getPref();
            if (mPref != null) {
                MwFriend mBase = new MwFriend(mPref);
                MwBase.RetVal retval;
                // Here true means unfollow, the reverse of the follow flag in FollowFriendTask.
                if (unfollow)
                    retval = mBase.unfollowFriend(String.valueOf(targetUid));
                else
                    retval = mBase.followFriend(String.valueOf(targetUid));
                if (retval.isOK()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    protected void onPostExecute(Boolean successfull) {
        super.onPostExecute(successfull);
        // The callback hears about failures as well as successes.
        if (callback != null) {
            callback.onFinish(successfull);
        }
    }
    public interface TaskCallback {
        void onFinish(boolean successfull);
    }
}
