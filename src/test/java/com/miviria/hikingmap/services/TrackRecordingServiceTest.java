/*
 * Runs TrackRecordingService under Robolectric and binds to it through its AIDL interface. It
 * feeds three simulated GPS fixes through the shadow LocationManager, ends the track, and reads
 * the saved track back through MyTracksProviderUtils and through a direct content provider query.
 * The steps run in order: create, bind, deliver fixes, end the track, read it, then destroy the
 * service. The service already reports recording right after binding, and its track id is taken
 * then so the saved track can be found afterwards.
 */
package com.miviria.hikingmap.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.contents.TracksColumns;
import com.miviria.hikingmap.utils.locations.MyLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The recording MapFragment binds stores the GPS fixes it gets as a track with its
 * statistics, and saves it when the track is ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackRecordingServiceTest {

    /**
     * Builds a GPS-provider fix with the given coordinates, altitude in metres and fix time in
     * epoch milliseconds.
     */
    private static Location fix(double lat, double lon, double alt, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        l.setTime(time);
        return l;
    }

    @Test
    public void recordsFixesAsTrackWithStatisticsAndSavesOnStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted before the service is created, so the location requests it
        // makes are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<TrackRecordingService> controller = Robolectric.buildService(TrackRecordingService.class).create();
        // Stub.asInterface wraps the binder returned by onBind; within one process AIDL returns
        // the local implementation, so the calls run directly on the service.
        ITrackRecordingService service = ITrackRecordingService.Stub.asInterface(
                controller.get().onBind(new Intent(app, TrackRecordingService.class)));
        assertTrue(service.isRecording());
        long trackId = service.getRecordingTrackId();

        // Three fixes 100 m apart (0.0009 deg of latitude), 60 s apart, climbing 5 m each.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long t0 = 1700000000000L;
        Location[] fixes = { fix(24.0, 121.0, 100, t0), fix(24.0009, 121.0, 105, t0 + 60000), fix(24.0018, 121.0, 110, t0 + 120000) };
        for (Location l : fixes) {
            // Before each fix the main looper's clock is moved on 60 s, matching the 60 s gap in
            // fix times. The fix is then stamped with the advanced elapsed realtime so it is
            // current when delivered, and idle() runs the resulting callbacks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The expected distance is computed with Location.distanceTo, the same measure as the
        // fixes, which comes to about 200 m.
        double expected = fixes[0].distanceTo(fixes[1]) + fixes[1].distanceTo(fixes[2]);

        service.endCurrentTrack();
        assertFalse(service.isRecording());

        MyTracksProviderUtils utils = MyTracksProviderUtils.Factory.get(app);
        Track track = utils.getTrack(trackId);
        assertEquals(expected, track.getTotalDistance(), 0.01);
        // Fills the track's location list from storage; the list is read on the next line.
        utils.getTrackPoints(track, -1);
        ArrayList<MyLocation> points = track.getLocations();
        assertEquals(3, points.size());
        assertEquals(t0 + 60000, points.get(1).getTime());
        assertEquals(24.0018, points.get(2).getLatitude(), 1e-9);

        Cursor c = app.getContentResolver().query(TracksColumns.CONTENT_URI, null, "_id=?",
                new String[] { String.valueOf(trackId) }, null);
        c.moveToFirst();
        // Moving time is two 60 s legs, or 120000 ms. Elevation gain is two 5 m climbs, and the
        // highest fix is at 110 m.
        assertEquals(120000, c.getLong(c.getColumnIndexOrThrow(TracksColumns.MOVINGTIME)));
        assertEquals(10, c.getDouble(c.getColumnIndexOrThrow(TracksColumns.ELEVATIONGAIN)), 1e-6);
        assertEquals(110, c.getDouble(c.getColumnIndexOrThrow(TracksColumns.MAXELEVATION)), 1e-6);
        c.close();
        controller.destroy();
    }
}
