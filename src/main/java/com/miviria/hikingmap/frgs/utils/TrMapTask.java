/*
 * Downloads a training record's map data in the background and hands it to a weakly held map
 * fragment on the UI thread. doInBackground returns the parsed map, or null on missing
 * preferences, a failed call or any exception. onPostExecute shows the map only while the fragment
 * and its view still exist, and only then reports the same map to the optional callback.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class TrMapTask extends AsyncTask<Void, Void, TrainingRecord.Map> {
    Context _ctx;
    TrainingRecord _tr;

    final WeakReference<GMapFragment> _gmapfrg_ref;

    public TrMapTask(Context context, TrainingRecord tr, GMapFragment gmapfrg) {
        _ctx = context;
        _tr = tr;
        _gmapfrg_ref = new WeakReference<>(gmapfrg);
    }

    public interface TaskCallback {
        void getMapData(TrainingRecord.Map map);
    }

    // Declare the interface. The callback will be invoked when our long-running task is finished.
    private TaskCallback taskCallback = null;

    // Assign the listener implementing events interface that will receive the events
    public void setupTaskCallback(TaskCallback cb) {
        this.taskCallback = cb;
    }

    @Override
    protected TrainingRecord.Map doInBackground(Void... voids) {
        try {
            // A context that is not MWMainActivity throws here and ends as a null result.
            MWMainActivity mwMainActivity = (MWMainActivity) _ctx;
            MwPref pref = mwMainActivity.getPref();
            if (pref == null) {
                return null;
            }

            //tr map
            MwRecord mwRecord = new MwRecord(pref);
            MwBase.RetVal rv = mwRecord.getRecordMap(_tr._id);
            if(rv.isOK()) {
                TrainingRecord.Map map = TrainingRecord.Map.getInstance(rv.ret_str);

                return map;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(TrainingRecord.Map map) {
        super.onPostExecute(map);

        final GMapFragment gMaps = _gmapfrg_ref.get();

        // A null map or a collected fragment skips both display and callback.
        if (map != null && gMaps != null) {
            try {
                View gMapView = gMaps.getView();
                // Without a view the fragment is not laid out, so the map is neither shown nor
                // passed to the callback.
                if (gMapView == null) {
                    return;
                }
                gMapView.setVisibility(View.VISIBLE);
                // The view is made visible before showMap draws into it; the record is passed
                // along with the map.
                gMaps.showMap(map, true, _tr);
                if (taskCallback != null) {
                    taskCallback.getMapData(map);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

}
