/*
 * Issues one getUserMedal request in the background and splits its answer text into four medal
 * lists with four Medal parsers. The lists are kept in fields that onPostExecute hands to the
 * callback together with the success flag. The context must be an MWMainActivity, and the callback
 * must be set before the task completes.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.datas.Medal;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads a user's medals with the missions, online-marathon medals and VIP mission medals of the
 * same answer; a null uid asks for the signed-in user's. The lists are never null, empty when the
 * load failed.
 */
public class GetMedalNewTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String uid;
    private TaskCallback callback = null;

    /**
     * Initialised here so the callback receives empty lists, not null, when no answer is parsed.
     */
    private ArrayList<Medal> medals = new ArrayList<>();
    private ArrayList<Medal> medalsMission = new ArrayList<>();
    private ArrayList<Medal> medalsOmMission = new ArrayList<>();
    private ArrayList<Medal> medalsVipMission = new ArrayList<>();

    public interface TaskCallback {
        void onFinish(boolean isSuccess, ArrayList<Medal> medals, ArrayList<Medal> medalsMission,
                      ArrayList<Medal> medalsOmMission, ArrayList<Medal> medalsVipMission);
    }

    public GetMedalNewTask(Context context, String uid) {
        this.mContext = context;
        this.uid = uid;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal retVal = mwUser.getUserMedal(uid);
                if (retVal.isOK()) {
                    // Set before parsing, so if one of the four parsers throws, success is still
                    // reported, with the lists parsed so far and the others still empty.
                    result = true;
                    // With uid null the request is for the signed-in user, so a null uid with a
                    // stored uid of "42" gives queryId "42"; the mission list parser takes no
                    // query id.
                    String queryId = uid != null ? uid : mwPref.getUid();
                    medals = Medal.getInstancesNew(retVal.ret_str, queryId);
                    medalsMission = Medal.getMissionInstances(retVal.ret_str);
                    medalsOmMission = Medal.getOmMedalInstances(retVal.ret_str, queryId);
                    medalsVipMission = Medal.getVipMedalInstances(retVal.ret_str, queryId);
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
            callback.onFinish(result, medals, medalsMission, medalsOmMission, medalsVipMission);
        }
    }
}
