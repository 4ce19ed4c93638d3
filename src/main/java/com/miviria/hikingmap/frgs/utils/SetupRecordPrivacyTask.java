/*
 * Sends a record id and a privacy value, both strings, to the record API on a background thread
 * and reports success to an optional callback on the UI thread. The constructor stores both
 * strings. doInBackground gets preferences through the context cast to MWMainActivity, and
 * onPostExecute forwards the boolean.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class SetupRecordPrivacyTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SetupRecordPrivacyTask";
    private Context mContext;
    private TaskCallback callback = null;
    private String rid;
    private String privacy;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SetupRecordPrivacyTask(Context context, String rid, String privacy) {
        mContext = context;
        this.rid = rid;
        this.privacy = privacy;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The result stays false when preferences are null, when the reply is not OK, or on any
        // exception, including a context that is not an MWMainActivity.
        boolean isOk = false;
        try {
            final MWMainActivity mWMainActivity = (MWMainActivity) mContext;
            final MwPref pref = mWMainActivity.getPref();
            if (pref != null) {
                MwRecord mRecord = new MwRecord(pref);
                // Both strings are passed exactly as given; nothing here checks them for null or
                // empty values.
                MwBase.RetVal res = mRecord.setupRecordPrivacy(rid, privacy);
                if (res.isOK()) {
                    isOk = true;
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
            callback.onFinish(result);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isOk);
    }
}
