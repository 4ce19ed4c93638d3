/*
 * Fetches a single event feed entry by id on a background thread and converts it with
 * TrainingRecord.getInstanceForWall. The callback receives it as a list, so it can be handled like
 * a multi-item feed. The list field is written in doInBackground and read in onPostExecute.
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

import org.json.JSONObject;

public class GetEventFeedByIdTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private String eventFeedId;
    /**
     * Null unless a record was built; when present, it holds exactly one record.
     */
    private ArrayList<TrainingRecord> records;
    private TaskCallback callback = null;

    public GetEventFeedByIdTask(Context context, String eventFeedId) {
        this.mContext = context;
        this.eventFeedId = eventFeedId;
    }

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
                MwBase.RetVal ret = mwEvent.getEventFeedById(eventFeedId);

                if (ret.isOK()) {
                    // Success is set before the body is parsed, so a JSON error thrown by the
                    // parsing below reaches the outer catch with true already set; the callback
                    // then gets true and null.
                    isSuccess = true;

                    TrainingRecord trainingRecord = TrainingRecord.getInstanceForWall(new JSONObject(ret.ret_str));

                    // When getInstanceForWall yields null, no list is created and the callback
                    // receives null despite a true flag.
                    if (trainingRecord != null) {
                        records = new ArrayList<>();
                        records.add(trainingRecord);
                    }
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
            callback.onFinish(aBoolean, records);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isSuccess, ArrayList<TrainingRecord> feeds);
    }
}
