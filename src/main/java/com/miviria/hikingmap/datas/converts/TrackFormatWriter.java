/*
 * Defines the contract for track export formats: prepareNew binds the data and stream, the write
 * methods emit header, track, segments, points, waypoints and footer, close ends output, and
 * getExtension and getDefaultDirectory place files.
 */
package com.miviria.hikingmap.datas.converts;

import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.contents.Waypoint;
import com.miviria.hikingmap.utils.locations.MyLocation;

import java.io.OutputStream;

public interface TrackFormatWriter {

    void prepareNew(Training t, Track track, OutputStream os, boolean isIndoor);

    String getDefaultDirectory();

    String getExtension();

    void writeHeader();

    void writeFooter();

    void writeOpenSegment();

    void writeCloseSegment();

    void writeBeginTrack(MyLocation first);

    void writeEndTrack(MyLocation last);

    void writeLocation(MyLocation l);

    void writeWaypoint(Waypoint w);

    void close();
}
