package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.datas.TrainingRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Draws the map screen's OSM data (ways, peaks, POIs and uploaded tracks) on the Google map once
 * the task has run; clean clears what was drawn before. Drawing happens on the main thread, and
 * nothing is drawn when the map wrapper is gone by then.
 */
public class ShowMyTracks extends AsyncTask<Void, Void, ArrayList<TrainingRecord.Map>> {
    Context _ctx;
    final WeakReference<GMapFragment> _gmapfrg_ref;
    ArrayList<TrainingRecord.Map> _maps;
    boolean _clean;
    boolean _with_animate_camera;

    public ShowMyTracks(Context context, GMapFragment gmapfrg, ArrayList<TrainingRecord.Map> maps, boolean clean, boolean withAnimateCamera) {
        _ctx = context;
        _gmapfrg_ref = new WeakReference<>(gmapfrg);
        _maps = new ArrayList<>(maps);
        _clean = clean;
        _with_animate_camera = withAnimateCamera;
    }

    @Override
    protected ArrayList<TrainingRecord.Map> doInBackground(Void... voids) {
        // A copy, so the caller may go on changing its list while the map draws this one.
        return new ArrayList<>(_maps);
    }

    @Override
    protected void onPostExecute(ArrayList<TrainingRecord.Map> maps) {
        super.onPostExecute(maps);

        GMapFragment gMaps = _gmapfrg_ref.get();
        if (gMaps != null) {
            gMaps.showMyMap(maps, _clean, _with_animate_camera);
        }
    }
}
