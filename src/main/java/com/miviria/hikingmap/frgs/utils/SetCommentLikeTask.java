/*
 * Sends a like for one comment through MwRecord on a worker thread and passes the server's OK flag
 * to the callback on the main thread. The preferences come from the hosting MWMainActivity, so any
 * other Context, a missing pref or any exception during the call reports false.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Likes a comment by its id and reports whether the server answered OK; the caller adds the like
 * on screen itself.
 */
public class SetCommentLikeTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String commentId;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean ifLiked);
    }

    public SetCommentLikeTask(Context context, String commentId) {
        this.mContext = context;
        this.commentId = commentId;
    }

    /**
     * Named setupTaskCallback here, unlike the setTaskCallback of the other tasks; without a
     * callback the result is dropped.
     */
    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOk = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwRecord mwRecord = new MwRecord(mwPref);
                MwBase.RetVal retVal = mwRecord.setCommentLike(commentId);
                // Only the OK flag is kept; the answer body is not read.
                isOk = retVal.isOK();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isOk;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
