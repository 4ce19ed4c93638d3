package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.ObjectComment;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

import java.io.File;

/**
 * Posts a comment, with an optional photo, on the record a climb photo belongs to and hands the
 * new comment back as an ObjectComment.
 */
public class AddCommentTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean isSuccess, ObjectComment objectComment);
    }

    private Context mContext;
    private String recordId;
    private String comment;
    private File photo;
    private TaskCallback callback = null;

    private ObjectComment objectComment;

    public AddCommentTask(Context context, String recordId, String comment, File photo) {
        this.mContext = context;
        this.recordId = recordId;
        this.comment = comment;
        this.photo = photo;
    }

    public void setupAddCommentTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwRecord mwRecord = new MwRecord(mwPref);
                MwBase.RetVal retVal = mwRecord.addRecordComment(recordId, comment, photo);
                if (retVal.isOK()) {
                    // Success without a "comment" in the answer is reported as a failure, since
                    // the caller adds the returned comment to its list.
                    JSONObject jsonObject = new JSONObject(retVal.ret_str);
                    if (!jsonObject.isNull("comment")) {
                        objectComment = ObjectComment.newInstance(jsonObject.getJSONObject("comment"));
                        ret = objectComment != null;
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
            callback.onFinish(result, objectComment);
        }
    }
}
