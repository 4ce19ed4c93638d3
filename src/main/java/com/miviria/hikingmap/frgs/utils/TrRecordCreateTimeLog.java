/*
 * Posts a log entry stamped with the current time and app version, and stores that time on a
 * weakly held Track when the server accepts it. Zero marks every failure path, from missing
 * preferences to exceptions.
 */
package com.miviria.hikingmap.frgs.utils;

import android.os.AsyncTask;
import android.text.format.Time;

import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class TrRecordCreateTimeLog extends AsyncTask<Void, Void, Long> {

    MwPref _pref;

    final WeakReference<Track> _track_ref;

    public TrRecordCreateTimeLog(MwPref pref, Track track) {

        _pref = pref;
        _track_ref = new WeakReference<>(track);

    }

    @Override
    protected Long doInBackground(Void... voids) {

        try {
            if (_pref == null) {
                return 0L;
            }


            Time now = new Time();
            now.setToNow();
            long timestamp_now = now.toMillis(false);

            MwRecord mwRecord = new MwRecord(_pref);
            // The value returned on success is the same timestamp that was sent, so the track
            // records what the server received.
            MwBase.RetVal rv = mwRecord.createRecordLog(timestamp_now, _pref.getAppVersion(), null);

            if (rv.isOK()) {
                return timestamp_now;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0L;
    }

    @Override
    protected void onPostExecute(Long timestamp) {
        super.onPostExecute(timestamp);

        // Only positive values reach the track, so a failed post leaves its stamp unchanged.
        if (timestamp > 0) {
            Track track = _track_ref.get();
            if (track != null) {
                track.setCkTimeStamp(timestamp);
            }
        }
    }
}
