/*
 * Loads OSM way records after lastRid for a given osmType. It returns the parsed map records
 * together with the lastRecordId field from the reply. doInBackground calls getOsmWays on an
 * MwUser client and parses the body into TrainingRecord.Map entries. It then reads lastRecordId
 * from the same JSON. onPostExecute hands the flag, the list and the id to the callback on the UI
 * thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOsmWaysTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean bSuccess, ArrayList<TrainingRecord.Map> map, long lastRecordId);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private long lastRid;
    private int osmType;
    /**
     * Starts as an empty list, so unless getInstanceNew replaces it, the callback receives an
     * empty list rather than null when the request fails or preferences are missing.
     */
    private ArrayList<TrainingRecord.Map> maps = new ArrayList<>();
    /**
     * Stays 0 when the request fails, the body is not a JSON object, or the reply has no
     * lastRecordId.
     */
    private long lastRecordId = 0;
    final WeakReference<GMapFragment> gmapFragment;

    public GetOsmWaysTask(Context mContext, long lastRid, GMapFragment gmapFragment, int osmType) {
        super();
        this.mContext =  mContext;
        this.lastRid = lastRid;
        this.osmType = osmType;

        this.gmapFragment = new WeakReference<>(gmapFragment);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bResult = false;

        try {
            MWMainActivity mainAct = (MWMainActivity) mContext;
            MwPref pref = mainAct.getPref();
            if(pref != null) {
                MwUser mwapi = new MwUser(pref);
                MwBase.RetVal retVal = mwapi.getOsmWays(lastRid, osmType);

                if (retVal.isOK()) {
                    // The same body is parsed twice: once into map records here, and once as a
                    // JSONObject for lastRecordId. Maps that fail to parse report a failure.
                    maps = TrainingRecord.Map.getInstanceNew(retVal.ret_str);
                    bResult = true;
                    // A JSONException here only loses lastRecordId; the task still reports true
                    // with the map records already parsed.
                    try{
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        if(jsonObject != null) {
                            if (!jsonObject.isNull("lastRecordId")) {
                                lastRecordId = jsonObject.getLong("lastRecordId");
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(callback != null) {
                // Runs on the UI thread after doInBackground; with no callback set, the results
                // are dropped.
                callback.onFinish(result, maps, lastRecordId);
        }

    }
}
