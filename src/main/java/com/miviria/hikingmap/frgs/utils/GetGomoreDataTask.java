/*
 * Fetches data for one record id through MwUser in the background and hands it to a callback.
 * doInBackground stores the parsed GomoreData in a field and returns whether the server answered
 * OK. onPostExecute passes both values to the callback, which setupTaskCallback must register
 * before the task finishes.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.GomoreData;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetGomoreDataTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean isSuccess, GomoreData data);
    }

    private Context mContext;
    private String recordId;
    /**
     * Stays null unless the response is OK and parsing succeeds.
     */
    private GomoreData gomoreData;
    private TaskCallback callback = null;

    public GetGomoreDataTask(Context context, String recordId) {
        mContext = context;
        this.recordId = recordId;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser mwuser = new MwUser(pref);
                MwBase.RetVal response = mwuser.getGomoreData(recordId);
                if (response.isOK()) {
                    // isOK is set before parsing, so if getInstance throws, the catch below leaves
                    // the task reporting success with gomoreData null.
                    isOK = true;
                    gomoreData = GomoreData.getInstance(response.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        // Without a registered callback the result is silently dropped.
        if (callback != null) {
            callback.onFinish(status, gomoreData);
        }
    }

}
