/*
 * Drives the tracks provider through a ContentResolver under a plain Application rather than the
 * app's own. It inserts a track, inserts two points tied to it by trackid, updates the track while
 * an observer watches, and queries it back with MapFragment's projection. Each step feeds the
 * next: the track id parsed from the first insert picks the row that is updated and queried.
 */
package com.miviria.hikingmap.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * MapFragment's use of the tracks provider: a point's id is the last segment of its URI, an update
 * of a track row reaches an observer of TracksColumns.CONTENT_URI, and its status query works.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyTracksProviderTest {
    /** PROJECTION, which MapFragment queries. */
    private static final String[] PROJECTION = { "_id", "starttime", "totaltime", "movingtime", "totaldistance",
            "avgspeed", "avgmovingspeed", "maxspeed", "minelevation", "maxelevation", "elevationgain", "mingrade",
            "maxgrade", "runtrackmode", "lapcount", "beacon1Lat", "beacon1Lon", "beacon2Lat", "beacon2Lon" };

    @Test
    public void pointIdsAndTrackChangesReachMapFragment() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues track = new ContentValues();
        track.put(TracksColumns.STARTTIME, 1700000000000L);
        // The insert returns a URI whose last segment is the new row id. That id is what the
        // points and the update selection refer to.
        long trackId = Long.parseLong(cr.insert(TracksColumns.CONTENT_URI, track).getLastPathSegment());

        ContentValues point = new ContentValues();
        point.put("trackid", trackId);
        point.put("latitude", 24.0);
        point.put("longitude", 121.0);
        Uri first = cr.insert(MyTracksProvider.TRACKPOINTS_URI, point);
        Uri second = cr.insert(MyTracksProvider.TRACKPOINTS_URI, point);
        // Two inserts in a row get consecutive ids. If the first is 5, the second must be 6.
        assertEquals(Integer.parseInt(first.getLastPathSegment()) + 1, Integer.parseInt(second.getLastPathSegment()));

        final boolean[] changed = { false };
        // With notifyForDescendants false, only notifications for CONTENT_URI itself set the flag.
        // The one-element array gives the anonymous observer something it can write to.
        cr.registerContentObserver(TracksColumns.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        ContentValues values = new ContentValues();
        values.put("stopid", Integer.parseInt(second.getLastPathSegment()));
        values.put("totaldistance", 1234.5);
        // The _id selection matches exactly the one track, so one row is updated. stopid takes the
        // second point's id.
        assertEquals(1, cr.update(TracksColumns.CONTENT_URI, values, "_id=" + trackId, null));
        // Idling the main looper runs any notification still queued there before the flag is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed[0]);

        // The sort string carries LIMIT 1 after the _id order. beacon1Lat was never set, so it
        // must read as null.
        Cursor c = cr.query(TracksColumns.CONTENT_URI, PROJECTION, "_id=" + trackId, null, "_id LIMIT 1");
        assertTrue(c.moveToFirst());
        assertEquals(1700000000000L, c.getLong(c.getColumnIndexOrThrow("starttime")));
        assertEquals(1234.5, c.getFloat(c.getColumnIndexOrThrow("totaldistance")), 0.01);
        assertTrue(c.isNull(c.getColumnIndexOrThrow("beacon1Lat")));
        c.close();
    }
}
