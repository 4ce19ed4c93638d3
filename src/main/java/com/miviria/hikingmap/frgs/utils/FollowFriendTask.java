/*
 * Follows or unfollows the owner of a TrainingRecord in the background and, on success, writes the
 * new follow state back into that owner. The follow flag set at construction chooses followFriend
 * when true and unfollowFriend when false. onPostExecute runs on the main thread, so the record is
 * changed there rather than on the worker thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwFriend;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class FollowFriendTask extends AsyncTask<Void, Void, Boolean> {
    Context mContext = null;
    TrainingRecord trainingRecord;
    boolean followStatus = false;

    public void setTaskCallback(TaskCallback callbackRef) {
        this.callback = callbackRef;
    }
    private TaskCallback callback = null;

    /**
     * The Boolean argument is unboxed on assignment, so passing null throws at construction.
     */
    public FollowFriendTask(Context context, TrainingRecord trainingRecord, Boolean follow) {
        mContext = context;
        this.trainingRecord = trainingRecord;
        followStatus = follow;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref mPref = ((MWMainActivity)mContext).getPref();
            if (mPref != null) {
                MwFriend mBase = new MwFriend(mPref);
                MwBase.RetVal retval;
                if (followStatus)
                    retval = mBase.followFriend(String.valueOf(trainingRecord._owner.id));
                else
                    retval = mBase.unfollowFriend(String.valueOf(trainingRecord._owner.id));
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
        // The callback is reached only on success, and then always with true. On failure the
        // record is left as it was and the callback is not invoked.
        if (successfull) {
            trainingRecord._owner.is_followed = followStatus;
            if (callback != null) {
                callback.onFinish(successfull);
            }
        }
    }
    public interface TaskCallback {
        void onFinish(boolean successfull);
    }
}
