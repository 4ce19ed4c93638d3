/*
 * Sends a like request for a training record on a background thread and reports success and the
 * returned like state to an optional callback on the UI thread. The constructor keeps the record
 * object. doInBackground gets preferences through the context cast to MWMainActivity, calls the
 * record API with the record's id, and reads isLike from the JSON reply.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class SetRecordLikeTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TrainingRecord trainingRecord;
    private boolean isLike = false;
    private long likeCount = 0;
    private LikeRecordCallback callback = null;

    public void setLikeRecordCallback(LikeRecordCallback callback) {
        this.callback = callback;
    }

    public SetRecordLikeTask(Context context, TrainingRecord r) {
        mContext = context;
        trainingRecord = r;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOk = false;
        try {
            final MWMainActivity mWMainActivity = (MWMainActivity) mContext;
            final MwPref pref = mWMainActivity.getPref();
            if (pref != null) {
                MwRecord mRecord = new MwRecord(pref);
                // The record's _id goes through String.valueOf, so a numeric id of 42 is sent as
                // "42".
                MwBase.RetVal res = mRecord.setRecordLike(String.valueOf(trainingRecord._id));
                if (res.isOK()) {
                    // Success is set before parsing, so a reply that is not valid JSON still
                    // counts as success with isLike false.
                    isOk = true;
                    try{
                        JSONObject responseObj = new JSONObject(res.ret_str);
                        if(!responseObj.isNull("isLike")) {
                            // Only the value 1 maps to true; any other number gives false, and a
                            // missing or null key leaves the default false.
                            isLike = responseObj.getLong("isLike") == 1;
                        }
                    }
                    catch(JSONException ex){
                        ex.printStackTrace();
                    }
                }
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
            // The callback is read only here, so it must be set before the background work ends.
            callback.onFinish(result, isLike);
        }
    }

    public interface LikeRecordCallback {
        void onFinish(boolean success, boolean isLike);
    }
}
