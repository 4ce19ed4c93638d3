/*
 * Loads up to 50 notifications starting from a time in epoch seconds and appends them to a
 * NotifyAdapter on the UI thread. A start of 0 is replaced with the current time plus 60 seconds.
 * A negative start skips the request, and the start is set to -1 once a page comes back empty.
 * Unlike the race record tasks, the result is often null: for a negative start, missing
 * preferences, a failed status, a null parse, or an exception. That null goes to the adapter's
 * add.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwNotify;
import com.miviria.hikingmap.datas.Notification;
import com.miviria.hikingmap.frgs.NotificationFragment;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * AsyncTask to load notifications from MW api.
 */
public class NtLoadNtsTask extends AsyncTask<Void, Void, ArrayList<Notification>> {
    private static final String TAG = NtLoadNtsTask.class.getSimpleName();
    /**
     * When true, the raw response string is logged before parsing.
     */
    private final static Boolean DEBUG = false;

    private final Context mContext;
    private final NotificationFragment.NotifyAdapter mAdapter;
    private boolean mReachedLastPage;

    /**
     * Package-private start time in epoch seconds, changed in doInBackground.
     */
    long _nt_start_time;

    public NtLoadNtsTask(long nt_start_time, Context context, NotificationFragment.NotifyAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
        mReachedLastPage = false;
        _nt_start_time = nt_start_time;
    }

    @Override
    protected ArrayList<Notification> doInBackground(Void... params) {
        // We shouldn't hit the network again if the last request has reached the last page.
        ArrayList<Notification> output = null;
        try {

            if (_nt_start_time >= 0) {
                MwPref pref = ((MWMainActivity) mContext).getPref();
                if(pref != null) {
                    MwNotify ntf = new MwNotify(pref);
                    if (_nt_start_time == 0) {
                        Time t = new Time();
                        t.setToNow();
                        // Example: 5,000,250 ms gives 5,000 s plus 60, so the query starts at
                        // 5,060.
                        _nt_start_time = (t.toMillis(true) / 1000) + 60;
                    }
                    // The first argument is null and the page size is fixed at 50.
                    MwBase.RetVal retval = ntf.queryNotifyListByDate(null, _nt_start_time, 50);
                    if(retval.isOK()) {
                        if(DEBUG) Log.d(TAG, "queryNotifyListByDate: " + retval.ret_str);
                        output  = Notification.getInstances(retval.ret_str);
                        if(output != null && output.size() > 0) {
                            return output;
                        } else {
                            // Returns output as it is, either an empty list or null, after marking
                            // that no more data is left.
                            _nt_start_time = -1; //no more data
                            return output;
                        }
                    }
                } else {
                    _nt_start_time = -1;
                }
            }

            // Reached for a negative start, missing preferences, or a status that is not OK.
            return null;
        } catch (Exception e) {
            // After an exception, output is returned. It is still null unless parsing had already
            // finished.
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return output;
    }

    @Override
    protected void onPostExecute(ArrayList<Notification> notifications) {
        super.onPostExecute(notifications);
        // add receives either the loaded list, an empty list, or null.
        mAdapter.add(notifications);
        mAdapter.notifyDataSetChanged();
    }

}
