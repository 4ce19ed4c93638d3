/*
 * Stores a track with two GPS points in the provider under Robolectric, then exports it as GPX
 * twice for one Training: once as an in-memory string through newWriter2 and once to a cache file
 * through newWriter. The two outputs must match byte for byte. The string is then scanned with a
 * regex to check each point's coordinates and UTC time, in order, and that the document closes.
 */
package com.miviria.hikingmap.datas.converts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.location.Location;

import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.contents.Training;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stored track exports as GPX through TrackWriterFactory and GpxTrackWriter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GpxExportTest {

    @Test
    public void storedTrackExportsItsPointsAndTimes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MyTracksProviderUtils utils = MyTracksProviderUtils.Factory.get(context);
        Track track = new Track();
        track.setStartTime(1700000000000L);
        // insertTrack returns the new row's URI, and parseId takes its id from it; that id links
        // the points and the Training to this track.
        long trackId = ContentUris.parseId(utils.insertTrack(track));
        // Each row holds latitude, longitude and epoch ms. The time is kept as a double and cast
        // back in the loop, which is exact for these values.
        double[][] points = { { 24.1, 121.2, 1700000000000L }, { 24.101, 121.2005, 1700000061000L } };
        for (double[] p : points) {
            Location l = new Location("gps");
            l.setLatitude(p[0]);
            l.setLongitude(p[1]);
            l.setAltitude(350);
            l.setTime((long) p[2]);
            utils.insertTrackPoint(l, trackId, 0, 0, false);
        }
        Training training = new Training(0);
        training.setTrackId(trackId);
        training.setWorkoutType(12);

        TrackWriter2 writer2 = TrackWriterFactory.newWriter2(context, utils, training, TrackWriterFactory.TrackFileFormat.GPX);
        writer2.writeTrack();
        String gpx = writer2.getTrackString();

        File file = new File(context.getCacheDir(), "t.gpx");
        TrackWriter writer = TrackWriterFactory.newWriter(context, utils, training, TrackWriterFactory.TrackFileFormat.GPX, file.getPath());
        writer.writeTrack();
        assertTrue(writer.wasSuccess());
        // Reading the file as UTF-8 and comparing it with the string shows that both writers emit
        // the same text.
        assertEquals(gpx, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // The pattern requires CRLF line ends and the elements ele, source and time in that order
        // inside each trkpt.
        Matcher m = Pattern.compile("<trkpt lat=\"([^\"]+)\" lon=\"([^\"]+)\">\r\n<ele>[^<]*</ele>\r\n<source>gps</source>\r\n<time>([^<]+)</time>").matcher(gpx);
        // 1700000000000 ms is 2023-11-14T22:13:20Z, and the second point is 61 000 ms later, so
        // its time is 22:14:21Z.
        String[] times = { "2023-11-14T22:13:20Z", "2023-11-14T22:14:21Z" };
        for (int i = 0; i < 2; i++) {
            assertTrue(m.find());
            assertEquals(points[i][0], Double.parseDouble(m.group(1)), 1e-9);
            assertEquals(points[i][1], Double.parseDouble(m.group(2)), 1e-9);
            assertEquals(times[i], m.group(3));
        }
        assertTrue(gpx.trim().endsWith("</gpx>"));
    }
}
