/*
 * Downloads the map data of a training record in the background and reports it through the
 * callback's getMapData method. doInBackground obtains preferences from the hosting
 * MWMainActivity, calls MwRecord.getRecordMap and parses the reply with
 * TrainingRecord.Map.getInstance. onPostExecute runs on the UI thread and passes the flag and the
 * map on.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GetRecordMapTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Package-private, so other classes in this package can read or set these fields directly.
     */
    Context mContext;
    String trainingRecordId;

    /**
     * Holds the parsed map; null when preferences are missing, the reply is not OK, or anything
     * throws.
     */
    TrainingRecord.Map tmap;

    public interface TaskCallback {
        void getMapData(Boolean result, TrainingRecord.Map map);
    }

    private TaskCallback taskCallback = null;

    public GetRecordMapTask(Context context, String trainingRecordId) {
        this.mContext = context;
        this.trainingRecordId = trainingRecordId;
    }

    public void setupTaskCallback(TaskCallback callback){
        this.taskCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ret = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if(mwPref != null) {
                MwRecord mwRecord = new MwRecord(mwPref);
                MwBase.RetVal retVal = mwRecord.getRecordMap(trainingRecordId);
                if(retVal.isOK()) {
                    // The flag is set before parsing, so a parse exception reports true with a
                    // null tmap.
                    ret = true;
                    tmap = TrainingRecord.Map.getInstance(retVal.ret_str);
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

        // With no callback set, the result is discarded.
        if (taskCallback != null) taskCallback.getMapData(result, tmap);
    }
}
