/*
 * Loads locations newer than the last seen one from the track provider into the selected track of
 * a TrackData on a background thread, keeps lap totals when lap mode is on, and hands the track to
 * an optional callback. The TrackData carries state between runs. _last_seen_location_id marks
 * where the next run resumes, while _last_loc, the total distance and the lap start values add up
 * across runs. Each run therefore extends the same track rather than reloading it.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.datas.TrackData;
import com.miviria.hikingmap.utils.locations.MyLocation;

public class ShowMapTrackTask extends AsyncTask<Void, Void, Track> {
    Context _ctx;
    TrackData _track_data;
    MyTracksProviderUtils _provider_util;

    public interface ShowMapTrackCallback {
        void onFinish(Track track);
    }

    private ShowMapTrackCallback callback = null;

    public void setupShowMapTrackCallback(ShowMapTrackCallback callback) {
        this.callback = callback;
    }

    public ShowMapTrackTask(Context ctx, MyTracksProviderUtils provider_util, TrackData track_data) {
        _ctx = ctx;
        _track_data = track_data;
        _provider_util = provider_util;
    }

    @Override
    protected Track doInBackground(Void... voids) {
        Cursor cursor = null;
        if (null != _track_data && null != _track_data._selected_track) {
            try {
                // Get the points after the last seen location, up to 10000 in the track
                cursor = _provider_util.getLocationsCursor(_track_data._selected_track.getId(), _track_data._last_seen_location_id + 1, 10000 - _track_data._selected_track.getLocations().size(), true);
                if (cursor != null) {
                    // Rows are visited from last to first, so _last_seen_location_id ends up
                    // holding the id of the cursor's first row, after which the next run resumes.
                    if (cursor.moveToLast()) {
                        int idx = cursor.getColumnIndexOrThrow("_id");
                        do {
                            // The id is recorded even when createLocation returns null, so a row
                            // that cannot be turned into a location is not fetched again.
                            _track_data._last_seen_location_id = cursor.getLong(idx);
                            MyLocation loc = _provider_util.createLocation(cursor);
                            if (loc != null) {
                                _track_data._selected_track.addLocationWithBound(loc);

                                if (_track_data._is_lap_mode) {
                                    if (null != _track_data._last_loc) {
                                        // Each new point adds its straight distance from the
                                        // previous point to the running total.
                                        _track_data._total_distance += _track_data._last_loc.distanceTo(loc);
                                        if (loc.isLap()) {
                                            // A lap's time and distance are differences from the
                                            // previous lap mark. With the previous lap at 60000 ms
                                            // and 200 m, and this mark at 180000 ms with a total
                                            // of 650 m, the lists gain 120000 and 450.
                                            _track_data._laps_time.add(loc.getTime() - _track_data._last_lap_time);
                                            _track_data._laps_dist.add(_track_data._total_distance - _track_data._last_lap_dist);
                                            _track_data._last_lap_time = loc.getTime();
                                            _track_data._last_lap_dist = _track_data._total_distance;
                                        }
                                    } else {
                                        // The first point seen in lap mode only sets the lap start
                                        // time; distance counting starts with the second point.
                                        _track_data._last_lap_time = loc.getTime();
                                    }
                                }
                                // _last_loc is updated for every point, even outside lap mode, so
                                // distances measured after lap mode is switched on start from the
                                // latest point.
                                _track_data._last_loc = loc;

                            }
                        } while (cursor.moveToPrevious());
                    }
                }
            } catch (RuntimeException e) {
                // Points added before the exception stay in the track, the finally block closes
                // the cursor, and the partly extended track is still returned.
                Log.w("MyTracks", "Caught an unexpected exception: ", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The track is returned even when no new rows were found. Null comes only from missing
            // track data or no selected track.
            return _track_data._selected_track;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Track track) {
        super.onPostExecute(track);
        if (callback != null) {
            // The callback receives null when there was no selected track, and it is read only
            // here, so it must be set before the background work ends.
            callback.onFinish(track);
        }
    }
}
