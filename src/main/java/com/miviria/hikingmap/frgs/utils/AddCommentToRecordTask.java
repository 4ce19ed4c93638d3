/*
 * Runs one comment upload off the UI thread. The constructor stores the record id, text and photo,
 * doInBackground sends them through MwRecord.addRecordComment and parses the answer into a
 * TrainingRecord.Comment, and onPostExecute passes the flag and that comment to the callback on
 * the UI thread. The comment field is written in the background and read afterwards. Unlike
 * AddCommentTask, an OK answer counts as success even when no comment could be built from it.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

import java.io.File;

/**
 * Posts a comment, with an optional photo, on a training record and hands the comment the server
 * made back to the callback.
 */
public class AddCommentToRecordTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        /**
         * Called once, on the UI thread; comment may be null even when isCommentSent is true.
         */
        void onFinish(boolean isCommentSent, TrainingRecord.Comment comment);
    }

    private Context mContext;
    private String recordId;
    private String content;
    private File photo;
    private TaskCallback callback = null;

    private TrainingRecord.Comment comment;

    public AddCommentToRecordTask(Context context, String recordId, String content, File photo) {
        this.mContext = context;
        this.recordId = recordId;
        this.content = content;
        this.photo = photo;
    }

    /**
     * The callback is read only in onPostExecute, so set it before execute(); with none set, the
     * outcome is dropped.
     */
    public void setupAddCommentTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try {
            // The context must be an MWMainActivity; any other context throws a ClassCastException
            // here, which the catch turns into a false result.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwRecord mwRecord = new MwRecord(mwPref);
                MwBase.RetVal retVal = mwRecord.addRecordComment(recordId, content, photo);
                if (retVal.isOK()) {
                    // Set before the body is parsed, so a body that is not valid JSON still leaves
                    // the result true, with comment null.
                    ret = true;
                    // The new comment comes under "comment"; an answer without it still reports
                    // success, with comment null.
                    JSONObject jsonObject = new JSONObject(retVal.ret_str);
                    if (!jsonObject.isNull("comment")) {
                        comment = TrainingRecord.Comment.newInstance(jsonObject.getJSONObject("comment"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, comment);
        }
    }
}
