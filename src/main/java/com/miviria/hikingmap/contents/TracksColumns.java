package com.miviria.hikingmap.contents;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The tracks table of MyTracksProvider: one row a recording, with its statistics. Rows change as
 * points are recorded, and every change is notified on CONTENT_URI.
 */
public interface TracksColumns extends BaseColumns {
    String TABLE_NAME = "tracks";
    Uri CONTENT_URI = Uri.parse("content://" + MyTracksProvider.AUTHORITY + "/" + TABLE_NAME);

    String NAME = "name";
    String DESCRIPTION = "description";
    String CATEGORY = "category";
    /** Id of the last point recorded. */
    String STOPID = "stopid";
    /** System time of the start and of the last change, in ms. */
    String STARTTIME = "starttime";
    String STOPTIME = "stoptime";
    /** In meters. */
    String TOTALDISTANCE = "totaldistance";
    /** In ms. */
    String TOTALTIME = "totaltime";
    String MOVINGTIME = "movingtime";
    /** In m/s. */
    String AVGSPEED = "avgspeed";
    String AVGMOVINGSPEED = "avgmovingspeed";
    String MAXSPEED = "maxspeed";
    /** In meters. */
    String MINELEVATION = "minelevation";
    String MAXELEVATION = "maxelevation";
    String ELEVATIONGAIN = "elevationgain";
    /** Rise over run. */
    String MINGRADE = "mingrade";
    String MAXGRADE = "maxgrade";
    /** 1 when laps are taken by the run-track beacons. */
    String RUNTRACKMODE = "runtrackmode";
    String LAPCOUNT = "lapcount";
    /** Beacon points in millionths of a degree; NULL until fixed. */
    String BEACON1LAT = "beacon1Lat";
    String BEACON1LON = "beacon1Lon";
    String BEACON2LAT = "beacon2Lat";
    String BEACON2LON = "beacon2Lon";
    /** The server's record-log time stamp, 0 until the log was created. */
    String CKTIMESTAMP = "cktimestamp";
}
