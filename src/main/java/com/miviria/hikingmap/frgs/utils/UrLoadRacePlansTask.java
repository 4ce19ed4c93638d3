/*
 * Fetches race plans with MwRace.getUserRacePlans on a background thread and parses them with
 * PlanedRaceItem.getInstances. The list goes to the delegate on the main thread. A null return
 * marks failure, so the delegate is called only with a parsed list.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.PlanedRaceItem;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads the races a user plans to run (a null uid asks for the signed-in user's). The delegate
 * hears only a successful load, with a list that is never null.
 */
public class UrLoadRacePlansTask extends AsyncTask<Void, Void, ArrayList<PlanedRaceItem>> {
    private Context mContext;
    private String uid;
    /**
     * The delegate is optional; without one the loaded list is dropped.
     */
    private TaskDelegate delegate = null;

    public interface TaskDelegate {
        void updateRacePlan(ArrayList<PlanedRaceItem> planedRaceItems);
    }

    public UrLoadRacePlansTask(Context context, String uid) {
        this.mContext = context;
        this.uid = uid;
    }

    public void setDelegate(TaskDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected ArrayList<PlanedRaceItem> doInBackground(Void... voids) {
        try {
            // A context that is not an MWMainActivity throws here, and the catch returns null.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwRace mwRace = new MwRace(mwPref);
                MwBase.RetVal retVal = mwRace.getUserRacePlans(uid);
                if (retVal.isOK()) {
                    // An exception while parsing is caught below and ends as the failure value.
                    return PlanedRaceItem.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<PlanedRaceItem> planedRaceItems) {
        super.onPostExecute(planedRaceItems);
        // A failed load skips the delegate, so whatever the delegate showed before stays in place.
        if (delegate != null && planedRaceItems != null) {
            delegate.updateRacePlan(planedRaceItems);
        }
    }
}
