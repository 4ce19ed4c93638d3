/*
 * Holds the running state of the selected track in public fields that callers read and write
 * directly: the last seen location and its id, lap mode with per-lap time and distance lists, the
 * total distance and an indoor flag.
 */
package com.miviria.hikingmap.datas;

import android.location.Location;

import com.miviria.hikingmap.contents.Track;

import java.util.ArrayList;
import java.util.List;

public class TrackData {
    // Keeping track of the selected track, with a few stats
    public Track _selected_track;
    public long _last_seen_location_id = -1;
    public Location _last_loc = null;
    public boolean _is_lap_mode = false;
    public List<Long> _laps_time = new ArrayList<Long>();
    public List<Double> _laps_dist = new ArrayList<Double>();
    public double _total_distance = 0;
    public double _last_lap_dist = 0;
    public long _last_lap_time = 0;
    public boolean isIndoor = false;
}
