package com.miviria.hikingmap.frgs.utils;

import android.os.AsyncTask;

import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

/**
 * Asks when the user's latest record of an upload type (e.g. "18", the watch) started, as GMT
 * "yyyy-MM-dd HH:mm:ss", so only newer records are read from the watch. A user with no such
 * record gets success with a null time.
 */
public class getLastUploadTime extends AsyncTask<Void, Void, Boolean> {
    MwPref _pref;
    String _upload_type;
    private String lastUploadTime;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean success, String result);
    }

    public getLastUploadTime(MwPref pref, String uploadType) {
        _pref = pref;
        _upload_type = uploadType;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;
        try {
            if (_pref != null) {
                MwRecord mwRecord = new MwRecord(_pref);
                MwBase.RetVal retVal = mwRecord.getLastUploadTime(_upload_type);
                if (retVal.isOK()) {
                    result = true;
                    JSONObject jsonObject = new JSONObject(retVal.ret_str);
                    if (!jsonObject.isNull("last_upload_time")) {
                        lastUploadTime = jsonObject.getString("last_upload_time");
                    }
                }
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
            callback.onFinish(result, lastUploadTime);
        }
    }
}
