/*
 * Loads the comment list for an event or a shared record on a background thread and passes it to
 * the callback with a success flag. The constructor's type picks which API call is made.
 * TrainingRecord.commentHandle builds the list from the raw response, and the list is kept in a
 * field for onPostExecute.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwEvent;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetEventCommentsTask extends AsyncTask<Void, Void, Boolean> {

    private String eventId;
    private Context mContext;
    private int type = 0;
    /**
     * Stays null unless the request succeeds, so on failure callbacks receive null together with
     * false.
     */
    private ArrayList<TrainingRecord.Comment> comments;
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    public GetEventCommentsTask(Context context, String eventId, int type) {
        this.mContext = context;
        this.eventId = eventId;
        this.type = type;
    }

    /**
     * Has the same effect as setTaskCallback; the last of the two called before completion wins.
     */
    public void setupTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean isSuccess = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwEvent mwEvent = new MwEvent(pref);
                MwBase.RetVal ret;

                // type 3 denotes a shared record
                if (type == 3) {
                    ret = mwEvent.getShareCommentList(eventId);
                } else {
                    // Every other type value, including the default 0, uses the event comment
                    // list.
                    ret = mwEvent.getEventCommentList(eventId);
                }

                if (ret.isOK()) {
                    // Success is set before commentHandle runs, so if parsing throws, the outer
                    // catch still returns true while comments stay null.
                    isSuccess = true;
                    comments = TrainingRecord.commentHandle(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (callback != null) {
            callback.onFinish(aBoolean, comments);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isSuccess, ArrayList<TrainingRecord.Comment> comments);
    }
}
