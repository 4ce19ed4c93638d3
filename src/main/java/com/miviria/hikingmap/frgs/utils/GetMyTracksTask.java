package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Fetches the next batch of the user's hiking tracks after record id lastRid, with the highest
 * record id the user has on the server (lastRecordId), which the caller uses to show the sync
 * progress. An empty batch means every track is stored.
 */
public class GetMyTracksTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean success, ArrayList<TrainingRecord.Map> mapList, long rid);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private long lastRid;
    /**
     * Starts as an empty list, so a failed request hands the callback an empty list instead of
     * null.
     */
    private ArrayList<TrainingRecord.Map> maps = new ArrayList<>();
    private long lastRecordId = 0;
    final WeakReference<GMapFragment> gmapFragment;

    public GetMyTracksTask(Context mContext, long lastRid, GMapFragment gmapFragment) {
        super();
        this.mContext = mContext;
        this.lastRid = lastRid;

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
            if (pref != null) {
                MwUser mwapi = new MwUser(pref);
                MwBase.RetVal retVal = mwapi.getMwTracks(lastRid);

                if (retVal.isOK()) {
                    maps = TrainingRecord.Map.getInstanceNew(retVal.ret_str);
                    bResult = true;
                    try {
                        // A missing lastRecordId leaves it at 0, and success is still reported.
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        if (!jsonObject.isNull("lastRecordId")) {
                            lastRecordId = jsonObject.getLong("lastRecordId");
                        }
                    } catch (JSONException e) {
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

        if (callback != null) {
            callback.onFinish(result, maps, lastRecordId);
        }
    }
}
