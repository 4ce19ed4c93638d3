/*
 * Feeds hand-made fixes straight into TripStatistics, each paired with a system time, and checks
 * the distance, moving and total time, elevation range, gain and grade it keeps. A later pause and
 * a fix far from the one before it must leave the distance unchanged while the total time still
 * grows.
 */
package com.miviria.hikingmap.services.stats;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The statistics a recording stores with its track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TripStatisticsTest {
    /**
     * Base time for every fix, in epoch milliseconds; each fix time and its paired system time are
     * offsets from it.
     */
    private static final long T0 = 1700000000000L;

    /**
     * All fixes share longitude 121, so the distance depends only on latitude; 0.0009 degrees is
     * about 100 m.
     */
    private static Location fix(double lat, double alt, long secs) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(121.0);
        l.setAltitude(alt);
        l.setTime(T0 + secs * 1000);
        return l;
    }

    @Test
    public void distanceTimeAndElevationSkipPausesStandingAndJumps() {
        TripStatistics stats = new TripStatistics(12);
        Location a = fix(24.0, 100, 0);
        Location b = fix(24.0009, 110, 60);      // 100 m in 60 s, 10 m up
        Location c = fix(24.0009, 110, 120);     // standing still for 60 s
        Location d = fix(24.0018, 104, 180);     // 100 m, 6 m down
        stats.addLocation(a, T0);
        stats.addLocation(b, T0 + 60000);
        stats.addLocation(c, T0 + 120000);
        stats.addLocation(d, T0 + 180000);
        // From b to c the position does not change, so the way walked is only the two 100 m legs.
        double walked = a.distanceTo(b) + c.distanceTo(d);
        assertEquals(walked, stats.getTotalDistance(), 0.01);
        // Only the two moving minutes count as moving time; the standing minute from b to c counts
        // only toward the 180 s total.
        assertEquals(120000, stats.getMovingTime());
        assertEquals(180000, stats.getTotalTime());
        // Gain counts only the 10 m climb; the 6 m descent from c to d does not reduce it.
        assertEquals(10, stats.getTotalElevationGain(), 1e-9);
        assertEquals(100, stats.getMinElevation(), 1e-9);
        assertEquals(110, stats.getMaxElevation(), 1e-9);
        // The steepest grade is the 10 m rise over the first leg's length, about 0.1.
        assertEquals(10 / a.distanceTo(b), stats.getMaxGrade(), 1e-6);

        // The way covered during a pause does not count, nor does a fix that jumps 1 km in 10 s.
        stats.pause();
        stats.addLocation(fix(24.0100, 104, 300), T0 + 300000);
        stats.resume();
        Location e = fix(24.0200, 104, 400);
        stats.addLocation(e, T0 + 400000);
        stats.addLocation(fix(24.0290, 104, 410), T0 + 410000);
        // Neither the paused way, nor the leg from the paused fix to e, nor the 1 km jump from e
        // in 10 s adds distance.
        assertEquals(walked, stats.getTotalDistance(), 0.01);
        // Total time runs from the first fix to the last, 410 s, with the pause included.
        assertEquals(410000, stats.getTotalTime());
    }
}
