/*
 * Blocks or unblocks the user fid through MwFriend in one background call. doInBackground and
 * onPostExecute both branch on the same block field, so the callback method called always matches
 * the request that was sent. Any failure, including a wrong context type, a null pref or an
 * exception, reaches the callback as false.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwFriend;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Blocks (block 1) or unblocks (any other value) a user. The callback hears addUserBlock after a
 * block and deleteUserBlock after an unblock, with whether the server answered OK.
 */
public class BlockUserTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String fid;
    /**
     * Only 1 means block; for example 0 or 2 both send an unblock.
     */
    private int block;
    private TaskCallback callback = null;

    /**
     * Only one of the two methods is called per task, on the UI thread.
     */
    public interface TaskCallback {
        void addUserBlock(boolean isSuccess);

        void deleteUserBlock(boolean isSuccess);
    }

    public BlockUserTask(Context context, String fid, int block) {
        this.mContext = context;
        this.fid = fid;
        this.block = block;
    }

    public void setBlockCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwFriend mwFriend = new MwFriend(mwPref);
                MwBase.RetVal retVal;
                if (block == 1) {
                    retVal = mwFriend.addUserBlock(fid);
                } else {
                    retVal = mwFriend.deleteUserBlock(fid);
                }
                // Only the OK state of the answer counts; its body is not read.
                result = retVal.isOK();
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
            if (block == 1) {
                callback.addUserBlock(result);
            } else {
                callback.deleteUserBlock(result);
            }
        }
    }
}
