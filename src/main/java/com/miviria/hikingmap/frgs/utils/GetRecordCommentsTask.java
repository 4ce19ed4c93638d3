/*
 * Fetches the comments of a training record by id in the background and passes them, with a
 * success flag, to an optional callback on the UI thread. Preferences come from the hosting
 * MWMainActivity, the request goes through MwRecord, and TrainingRecord.commentHandle turns the
 * reply text into the list. setTaskCallback and setupTaskCallback both store the same single
 * callback, and whichever is called last wins.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRecordCommentsTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean result, ArrayList<TrainingRecord.Comment> mCommentArrayList);
    }

    private Context mContext;
    private String recordId;
    private TaskCallback callback = null;

    /**
     * Stays null unless the reply was OK and commentHandle returned.
     */
    private ArrayList<TrainingRecord.Comment> comments;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetRecordCommentsTask(Context c, String recordId)
    {
        this.mContext = c;
        this.recordId = recordId;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try {
            // A context that is not an MWMainActivity throws here, and the task reports false.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if(mwPref != null) {
                MwRecord mwRecord = new MwRecord(mwPref);
                MwBase.RetVal retVal = mwRecord.getRecordComments(recordId);
                if(retVal.isOK()) {
                    // Set before parsing, so a throw in commentHandle still reports true with null
                    // comments.
                    ret = true;
                    comments = TrainingRecord.commentHandle(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            // Without a callback the result is dropped.
            callback.onFinish(result, comments);
        }
    }
}
