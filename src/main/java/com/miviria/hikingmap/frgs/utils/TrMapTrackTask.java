/*
 * Loads the locations added to the selected track since the last one seen, appends them to the
 * track and, in lap mode, extends the running distance and lap lists. It then asks a weakly held
 * map fragment to draw the track. All progress lives on the shared TrackData, so each run
 * continues where the previous one stopped.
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
import com.miviria.hikingmap.views.StatView;

import java.lang.ref.WeakReference;

public class  TrMapTrackTask extends AsyncTask<Void, Void, Track> {
    Context _ctx;
    TrackData trackData;
    MyTracksProviderUtils _provider_util;

    final WeakReference<GMapFragment> _gmapfrg_ref;
    final WeakReference<StatView> _statv_ref;

    public TrMapTrackTask(Context context, MyTracksProviderUtils provider_util, TrackData trackData, GMapFragment gmapfrg, StatView statv) {
        _ctx = context;
        this.trackData = trackData;
        _provider_util = provider_util;

        _gmapfrg_ref = new WeakReference<>(gmapfrg);
        _statv_ref = new WeakReference<>(statv);
    }


    @Override
    protected Track doInBackground(Void... voids) {
        if (trackData._selected_track==null) {
            return null;
        } else {
            Cursor locationsCursor = null;
            try {
                // Requests rows with ids after _last_seen_location_id, capped at 10000 minus the
                // locations already held; a track with 9,400 points asks for at most 600 more.
                locationsCursor = _provider_util.getLocationsCursor(
                        trackData._selected_track.getId(), trackData._last_seen_location_id + 1,
                        10000 -
                                trackData._selected_track.getLocations().size(), true);
                // Rows are walked from the last back to the first. Each pass overwrites
                // _last_seen_location_id, so it ends as the id of the first row.
                boolean moved = locationsCursor != null && locationsCursor.moveToLast();
                if (moved) {
                    int idIdx = locationsCursor.getColumnIndexOrThrow("_id");
                    do {
                        trackData._last_seen_location_id = locationsCursor.getLong(idIdx);
                        MyLocation location = _provider_util.createLocation(locationsCursor);

                        if (location != null) {
                            trackData._selected_track.addLocationWithBound(location);
                            // If this location marks a new lap, update the laps array.
                            if (trackData._is_lap_mode) {
                                // The first location seen only starts the lap clock. After that,
                                // each step adds the distance from the previous location, and a
                                // lap-marked location appends its lap duration and distance and
                                // becomes the new lap start. Example: a lap start at total 1,000
                                // and a marker at 1,850 append 850.
                                if (trackData._last_loc != null) {
                                    trackData._total_distance += trackData._last_loc.distanceTo(location);
                                    if (location.isLap()) {
                                        trackData._laps_time.add(location.getTime() - trackData._last_lap_time);
                                        trackData._laps_dist.add(trackData._total_distance - trackData._last_lap_dist);
                                        trackData._last_lap_time = location.getTime();
                                        trackData._last_lap_dist = trackData._total_distance;
                                    }
                                } else {
                                    trackData._last_lap_time = location.getTime();
                                }
                            }

                            // Only non-null locations become the previous point, so a skipped row
                            // does not break the distance chain.
                            trackData._last_loc = location;
                        }
                    } while (locationsCursor.moveToPrevious());
                }
            } catch (RuntimeException e) {
                // A failure stops reading but keeps what was already appended; the finally block
                // closes the cursor either way.
                Log.w("MyTracks", "Caught an unexpected exception: ", e);
            } finally {
                if (locationsCursor != null) {
                    locationsCursor.close();
                }
            }
        }

        // The track is returned even after a caught failure, so partial updates are still drawn.
        return trackData._selected_track;
    }

    @Override
    protected void onPostExecute(Track track) {
        super.onPostExecute(track);

        // Drawing needs more than two locations; with fewer, the map is left unchanged.
        if (track != null && track.getLocations().size() > 2 ) {
            if (_gmapfrg_ref != null) {
                GMapFragment gMaps = _gmapfrg_ref.get();
                if (gMaps != null) {
                    gMaps.showTrack(track, false);
                }
            }
        }
    }

}
