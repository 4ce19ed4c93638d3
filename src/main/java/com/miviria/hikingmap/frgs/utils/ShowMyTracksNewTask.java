package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.datas.TrainingRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Draws the user's hiking tracks on the Google map of the my-tracks screen once the task has run:
 * short tracks as dots, the others as lines. isFirst starts a clean drawing (earlier lines are
 * removed), clear removes the dot of a record whose line is drawn. Drawing happens on the main
 * thread, and nothing is drawn when the map wrapper is gone by then.
 */
public class ShowMyTracksNewTask extends AsyncTask<Void, Void, ArrayList<TrainingRecord.Map>> {
    Context _ctx;
    final WeakReference<GMapFragment> _gmapfrg_ref;
    ArrayList<TrainingRecord.Map> _maps;
    boolean _is_first;
    boolean _clear;

    public ShowMyTracksNewTask(Context context, GMapFragment gmapfrg, ArrayList<TrainingRecord.Map> maps, boolean isFirst, boolean clear) {
        _ctx = context;
        _gmapfrg_ref = new WeakReference<>(gmapfrg);
        _maps = new ArrayList<>(maps);
        _is_first = isFirst;
        _clear = clear;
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
            gMaps.showMyMapNew(maps, _is_first, _clear);
        }
    }
}
