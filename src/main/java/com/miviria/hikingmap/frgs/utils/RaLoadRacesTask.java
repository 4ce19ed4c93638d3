/*
 * Fetches the race list for a country in the background and delivers it to an adapter, a callback,
 * or both. One constructor takes a date string and queries that single day. The other takes a year
 * and month plus an adapter and queries that month. The reply is parsed into Race objects, and
 * onPostExecute refills the adapter, if one was given, before calling taskCallback.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.RecordEditActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRace;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.EventView;

import java.util.ArrayList;

public class RaLoadRacesTask extends AsyncTask<Void, Void, ArrayList<Race>> {
    private final Context mContext;
    private EventView.RaceAdapter mAdapter = null;
    String targetDate;
    int _year, _month, _country_id;
    /**
     * A public field with no setter; it must be set before the task finishes, or no callback is
     * made.
     */
    public TaskCallback taskCallback;

    public interface TaskCallback {
        public void raceLoadFinish(ArrayList<Race> races);
    }

    public RaLoadRacesTask(Context context, int countryId, String date) {
        mContext = context;
        _country_id = countryId;

        targetDate = date;
    }

    public RaLoadRacesTask(int countryId, int y, int m, Context ctx, EventView.RaceAdapter adapter) {
        mContext = ctx;
        mAdapter = adapter;

        _country_id = countryId;
        _year = y;
        _month = m;
    }

    @Override
    protected ArrayList<Race> doInBackground(Void... voids) {
        try {
            MwPref pref = null;
            // Preferences come from whichever of the two activity types hosts the task; any other
            // context leaves pref null and the task returns null.
            if (mContext instanceof MWMainActivity)
                pref = ((MWMainActivity)mContext).getPref();
            if (mContext instanceof RecordEditActivity)
                pref = ((RecordEditActivity)mContext).getPref();
            if (pref != null) {
                MwRace mr = new MwRace(pref);
                MwBase.RetVal result;

                // A non-empty targetDate takes priority over year and month and is sent as both
                // the start and the end of the range.
                if (targetDate != null && !targetDate.isEmpty()) {
                    result = mr.getRaceListWithDay(String.valueOf(_country_id), targetDate, targetDate);
                } else {
                    // Start and end are the same year-month string with the month zero-padded,
                    // e.g. month 3 becomes 03, so the query covers one month.
                    String str_s = String.format("%d-%02d", _year, _month);
                    String str_e = String.format("%d-%02d", _year, _month);

                    result = mr.getRaceList(String.valueOf(_country_id), str_s, str_e);
                }

                if (result.isOK())
                    return Race.getInstances(result.ret_str);
            }
        } catch (Exception e) {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        // On any failure, this null reaches both the adapter and taskCallback.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Race> result) {
        super.onPostExecute(result);

        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mAdapter.add(result);
        }

        if (taskCallback != null)
            taskCallback.raceLoadFinish(result);
    }
}
