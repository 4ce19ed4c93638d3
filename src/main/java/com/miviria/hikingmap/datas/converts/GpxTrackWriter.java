/*
 * Writes one training session and its track as GPX 1.1 XML to the stream given to prepareNew, with
 * extra metadata and extension elements of its own. prepareNew must run first, because the methods
 * that check pw do nothing while it is null, and writeHeader, writeBeginTrack and writeLocation
 * read the stored track and training. The XML is well formed only if the caller opens and closes
 * the header, track, segments and footer in document order. Every line goes through println, which
 * also copies it into an in-memory list exposed by getTempOutput. Outdoor points add up distance
 * from point to point in accuDist, with tempLocation holding the previous point; indoor points
 * carry no coordinates and one lap summary.
 */
package com.miviria.hikingmap.datas.converts;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.contents.Waypoint;
import com.miviria.hikingmap.contents.utils.StringUtils;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.locations.MyLocation;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GpxTrackWriter implements TrackFormatWriter {
    private Track track;
    private Training training;
    /**
     * Shared by all instances; each constructor call sets it to UTC so the literal 'Z' suffix is
     * correct.
     */
    static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private Context mContext;
    private MwPref mwPref;
    /**
     * Null before prepareNew and after close; methods that check it then write nothing.
     */
    private PrintWriter pw;
    private boolean isIndoor;
    /**
     * Previous point written by writeLocation and the start of the next distance step; null means
     * the next outdoor point is written with dist 0.
     */
    private MyLocation tempLocation;
    /**
     * Running sum of accepted step distances, each divided by 1000 before adding.
     */
    private double accuDist;

    private static final Boolean CHECK_LOCATION_TIME_J7 = false;
    private long timeOffset;

    /**
     * Created on the first println and never cleared here, so it keeps every line this instance
     * has produced.
     */
    private ArrayList<String> tempOutput;
    /**
     * Starts true and is cleared by the first indoor point, so the indoor lap extension is written
     * once.
     */
    private boolean isLapStart;

    public ArrayList<String> getTempOutput() {
        return tempOutput;
    }

    public GpxTrackWriter(Context context) {
        // GPX timestamps are written in UTC
        TIMESTAMP_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        pw = null;
        isIndoor = false;
        tempLocation = null;
        accuDist = 0.f;
        timeOffset = 0;
        tempOutput = null;
        isLapStart = true;
        mContext = context;
        mwPref = new MwPref(mContext);
    }

    @Override
    public void prepareNew(Training training, Track track, OutputStream os, boolean isIndoor) {
        this.training = training;
        this.track = track;
        pw = new PrintWriter(os);
        this.isIndoor = isIndoor;
    }

    @Override
    public String getDefaultDirectory() {
        // The result is the preference folder, then the platform separator, then the GPX extension
        // used as a subfolder name.
        return mwPref.getM1Folder()
                + System.getProperty("file.separator")
                + getExtension();
    }

    @Override
    public String getExtension() {
        return TrackWriterFactory.TrackFileFormat.GPX.getExtension();
    }

    @Override
    public void writeHeader() {
        if (pw != null) {
            println(pw, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            println(pw, "<gpx");
            println(pw, " version=\"1.1\"");
            println(pw, " creator=\"marathonsworld.com utc\"");
            println(pw, " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 "
                + "http://www.topografix.com/GPX/1/1/gpx.xsd "
                + "http://www.garmin.com/xmlschemas/GpxExtensions/v3 "
                + "http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd "
                + "http://www.garmin.com/xmlschemas/TrackPointExtension/v1 "
                + "http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd\"");
            println(pw, " xmlns=\"http://www.topografix.com/GPX/1/1\"");
            println(pw, " xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\"");
            println(pw, " xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\"");
            println(pw, " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
            println(pw, "<metadata>");
            // Add time (converted to UTC)
            Date d = new Date(track.getStartTime());
            println(pw, "<time>"+ TIMESTAMP_FORMAT.format(d) +"</time>");

            // The written wtype is: workout type 6 gives the training's cond type, 7 gives 6, and
            // any other value, e.g. 3, gives 1.
            int workoutType = training.getWorkoutType();
            // Map the workout type to the written wtype value
            int type;
            switch (workoutType) {
                case 6:
                    type = training.getCondType();
                    break;
                case 7:
                    type = 6;
                    break;
                default:
                    type = 1;
                    break;
            }
            // Indoor headers replace wtype with mainsport and sportmode; workout type 12 is the
            // only one labelled hiking.
            if (isIndoor) {
                if (workoutType != 12) {
                    println(pw, "<mainsport>running</mainsport>");
                } else {
                    println(pw, "<mainsport>hiking</mainsport>");
                }
                println(pw, "<sportmode>running</sportmode>");
            } else {
                println(pw, "<wtype>"+ String.valueOf(type) + "</wtype>");
            }

            println(pw, "<app_ver>" + mwPref.getAppVersion() + "</app_ver>");
            double total = training.getDistance();
            // The training distance is written unformatted, and only when it is positive.
            if (total > 0.d) {
                println(pw, "<total_dist>" + total + "</total_dist>");
            }

            double totalGPS = track.getTotalDistance();
            if (!isIndoor) {
                if (totalGPS > 0) {
                    // Divided by 1000 and printed with two decimals in US locale so the separator
                    // is always a dot, e.g. 12345.6 becomes "12.35".
                    println(pw, "<total_dist_track>"
                            + String.format(Locale.US, "%.02f", totalGPS / 1000.0)
                            + "</total_dist_track>");
                }
            }

            if (isIndoor) {
                println(pw, "<indoor>1</indoor>");
            }

            println(pw, "</metadata>");
        }
    }

    @Override
    public void writeFooter() {
        if (pw != null) {
            println(pw, "</gpx>");
        }
    }

    @Override
    public void writeBeginTrack(MyLocation first) {
        if (pw != null) {
            println(pw, "<trk>");
            println(pw, "<name>" + StringUtils.stringAsCData(track.getName()) + "</name>");
            println(pw, "<desc>" + StringUtils.stringAsCData(track.getDescription()) + "</desc>");
            println(pw, "<number>" + track.getId() + "</number>");
        }
    }

    @Override
    public void writeEndTrack(MyLocation last) {
        if (pw != null) {
            println(pw, "</trk>");
        }
    }

    @Override
    public void writeOpenSegment() {
        // There is no pw check here, but println checks it, so with no writer the tag still
        // reaches tempOutput.
        println(pw, "<trkseg>");
    }

    @Override
    public void writeCloseSegment() {
        println(pw, "</trkseg>");
    }

    @Override
    public void writeLocation(MyLocation l) {
        if (pw != null) {
            String elemStr = null;
            if (!isIndoor) {
                elemStr = "<trkpt lat=\"" + l.getLatitude() + "\" lon=\"" + l.getLongitude() + "\">";
                println(pw, elemStr);
            } else {
                println(pw, "<trkpt>");
                // Indoor tracks get a single lap entry on the first point
                if (isLapStart) {
                    isLapStart = false;
                    // The single indoor lap spans the whole session, using the training's total
                    // distance and interval.
                    double dis = training.getDistance();
                    long duration = training.getInterval();
                    println(pw, "<extensions><gpxtpx:TrackPointExtension>");
                    println(pw, "<gpxtpx:lap>1</gpxtpx:lap>");
                    println(pw, "<gpxtpx:lap_dist>" + dis + "</gpxtpx:lap_dist>");
                    println(pw, "<gpxtpx:lap_elapsed>" + duration + "</gpxtpx:lap_elapsed>");
                    println(pw, "</gpxtpx:TrackPointExtension></extensions>");
                }
            }
            Date d;
            long locationTime = l.getTime();
            if (CHECK_LOCATION_TIME_J7 && locationTime < checkDefaultTime()) {
                // Location time is too old, shift it by an offset to the current time
                if (timeOffset <= 0) {
                    d = new Date(System.currentTimeMillis());
                    timeOffset = d.getTime() - locationTime;
                    Log.d(GpxTrackWriter.class.getSimpleName(), "locationTime < defaultTime timeOffset: " + timeOffset);
                }
                d = new Date(locationTime + timeOffset);
            } else {
                d = new Date(locationTime);
            }
            if (!isIndoor) {
                elemStr = "<ele>" + l.getAltitude() + "</ele>";
                println(pw, elemStr);

                elemStr = "<source>" + l.getProvider()+ "</source>";
                println(pw, elemStr);
            }

            elemStr = "<time>" + TIMESTAMP_FORMAT.format(d) + "</time>";
            println(pw, elemStr);

            if (!isIndoor) {
                //add distance only if the speed is correct
                if (tempLocation == null) {
                    println(pw, "<dist>0</dist>");
                } else {
                    // A step counts only when Consts.isNormalSpeed accepts the pair for this
                    // workout type; otherwise the previous total is written again. Example:
                    // accuDist 1.234 and a 500 step give 1.234 + 0.5 = 1.734, written as "1.73".
                    int type = training.getWorkoutType();
                    if (Consts.isNormalSpeed(l, tempLocation, type)) {
                        accuDist += tempLocation.distanceTo(l) / 1000.f;
                    }
                    println(pw, "<dist>"+ String.format(Locale.US, "%.02f", accuDist) + "</dist>");
                }
            }
            //keep to temp value
            tempLocation = l;

            if (!isIndoor) {
                // indicate pause / lap tags
                float speed = l.getSpeed();
                // && binds tighter than ||, so this is negative speed, or pause, or (run track
                // mode above 0 and lap). A lap point therefore gets its lap tag only in run track
                // mode, unless it is also paused or has negative speed.
                if (speed < 0 || l.isPause() || track.getRunTrackMode() > 0 && l.isLap()) {
                    println(pw, "<extensions><gpxtpx:TrackPointExtension>");
                    if (speed < 0 || l.isPause()) {
                        println(pw, "<gpxtpx:pause>1</gpxtpx:pause>");
                    }
                    if (l.isLap()) {
                        println(pw, "<gpxtpx:lap>1</gpxtpx:lap>");
                    }
                    println(pw, "</gpxtpx:TrackPointExtension></extensions>");
                }
            }
            println(pw, "</trkpt>");
        }
    }

    private long checkDefaultTime() {
        String defaultDateStr = "2016/01/01 00:00:01";
        SimpleDateFormat dayFmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Date d = dayFmt.parse(defaultDateStr);
            return d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void close() {
        if (pw != null) {
            pw.close();
            pw = null;
        }
    }

    @Override
    public void writeWaypoint(Waypoint w) {
        if (pw != null) {
            String str;
            Location loc = w.getLocation();
            // Waypoints without a location are skipped entirely.
            if (loc != null) {
                str = "<wpt lat=\"" + loc.getLatitude() + "\" lon=\"" + loc.getLongitude() + "\">";
                println(pw, str);
                str = "<name>" + StringUtils.stringAsCData(w.getName()) + "</name>";
                println(pw, str);
                str = "<desc>" + StringUtils.stringAsCData(w.getDescription()) + "</desc>";
                println(pw, str);
                // loc.getTime() is boxed to a Long, which DateFormat.format takes as epoch
                // milliseconds.
                str = "<time>" + TIMESTAMP_FORMAT.format(loc.getTime()) + "</time>";
                println(pw, str);
                str = "<ele>" + loc.getAltitude() + "</ele>";
                println(pw, str);
                println(pw, "</wpt>");
            }
        }
    }

    /**
     * Lines end in CRLF, and the copy goes into tempOutput whether or not pw is null.
     */
    public void println(PrintWriter pw, String str) {
        if (pw != null) {
            pw.print(str + "\r\n");
        }
        if (tempOutput == null) {
            tempOutput = new ArrayList<>();
        }
        tempOutput.add(str + "\r\n");
    }
}
