/*
 * Downloads metadata for an OSM data file, keyed by the version stored in preferences, and reports
 * a file path and a combined item count. doInBackground sends pref.getOsmVer() through an MwUser
 * client and reads optional fields from the JSON reply. ver_current is written back to
 * preferences, so the next run sends the new version. onPostExecute passes the flag, path and
 * total to the callback on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOsmFileTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean bSuccess, String filePath, long total_count);
    }

    private Context mContext;
    private TaskCallback callback = null;
    /**
     * Starts empty rather than null, so the callback always gets a string; it stays empty when the
     * request fails or the reply has no file_path.
     */
    private String filePath = "";
    private long totalCount = 0;

    public GetOsmFileTask(Context mContext) {
        super();
        this.mContext =  mContext;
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
                MwBase.RetVal retVal = mwapi.getOsmFile(pref.getOsmVer());

                if (retVal.isOK()) {
                    // Success is fixed before parsing: a reply that fails to parse still reports
                    // true, keeping only the fields read before the JSONException.
                    bResult = true;
                    try{
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        if(jsonObject != null){
                            if(!jsonObject.isNull("file_path")){
                                filePath = jsonObject.getString("file_path");
                            }
                            if(!jsonObject.isNull("ver_current")){
                                int ver_current = jsonObject.getInt("ver_current");
                                pref.setOsmVer(ver_current);
                            }
                            if(!jsonObject.isNull("count_peak")){
                                int count = jsonObject.getInt("count_peak");
                                // totalCount adds the two optional counts: for count_peak 120 and
                                // count_way 30 the callback gets 150, with only count_way 30 it
                                // gets 30, and with neither it stays 0.
                                totalCount += count;
                            }
                            if(!jsonObject.isNull("count_way")){
                                int count = jsonObject.getInt("count_way");
                                totalCount += count;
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
            callback.onFinish(result, filePath, totalCount);
        }

    }
}
