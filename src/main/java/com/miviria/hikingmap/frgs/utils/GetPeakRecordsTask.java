/*
 * Loads the record list for one peak together with the peak's name. doInBackground calls
 * getPeakRecords(linkId, useDefineId) on an MwUser client. It then reads two optional fields from
 * the JSON reply: peak_name, and a records array that PeakRecord.getInstances parses.
 * onPostExecute passes the flag, the name and the list to the callback on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.PeakRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPeakRecordsTask  extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "GetPeakRecordsTask";

    public interface TaskCallback {
        void onFinish(boolean bSuccess, String peakName, ArrayList<PeakRecord> records);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private long linkId;
    private boolean useDefineId;
    /**
     * Stays null when the reply lacks peak_name or the request fails.
     */
    private String peakName;
    /**
     * Starts empty, so the callback gets an empty list when the request fails or the reply has no
     * records field.
     */
    private ArrayList<PeakRecord> records = new ArrayList<>();

    public GetPeakRecordsTask(Context mContext, long linkId, boolean useDefineId) {
        super();
        this.mContext =  mContext;
        this.linkId = linkId;
        this.useDefineId = useDefineId;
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
                MwBase.RetVal retVal = mwapi.getPeakRecords(linkId, useDefineId);

                if (retVal.isOK()) {
                    // Success is set before parsing: a body that is not a JSON object still
                    // reports true, with peakName null and records empty.
                    bResult = true;
                    try{
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        if(jsonObject != null){
                            if(!jsonObject.isNull("peak_name")){
                                peakName = jsonObject.getString("peak_name");
                            }
                            if(!jsonObject.isNull("records")){
                                // Read only when the key is present and not JSON null; if records
                                // is not an array, getJSONArray throws, leaving any peak_name
                                // already read and an empty list.
                                records = PeakRecord.getInstances(jsonObject.getJSONArray("records"));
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
            callback.onFinish(result, peakName, records);
        }

    }
}
