/*
 * Writes a training's stored track to a named file through a TrackFormatWriter. writeTrack opens a
 * FileOutputStream and passes it to the static write. write looks the track up through
 * providerUtils, loads its points and reads the indoor flag from MwPref. It then drives the format
 * writer in a fixed order: prepareNew, header, begin track, one segment holding every location,
 * end track, footer, close. write is static and takes any OutputStream, so TrackWriter2 reuses it
 * with an in-memory stream. success keeps the outcome of the last writeTrack call.
 */
package com.miviria.hikingmap.datas.converts;

import android.content.Context;
import android.util.Log;

import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.utils.locations.MyLocation;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Writes the track of a training into a file with a format writer (see TrackWriterFactory).
 */
public class TrackWriter {
    private static final String TAG = TrackWriter.class.getSimpleName();

    private final Context context;
    private final MyTracksProviderUtils providerUtils;
    private final Training training;
    private final TrackFormatWriter formatWriter;
    private final String fileName;
    private boolean success = false;

    public TrackWriter(Context context, MyTracksProviderUtils providerUtils, Training training,
                       TrackFormatWriter formatWriter, String fileName) {
        this.context = context;
        this.providerUtils = providerUtils;
        this.training = training;
        this.formatWriter = formatWriter;
        this.fileName = fileName;
    }

    /**
     * Writes the file; wasSuccess tells whether it was written whole.
     */
    public void writeTrack() {
        // Reset first, so a later call that fails does not keep reporting an earlier success.
        success = false;
        OutputStream os = null;
        try {
            // Creates or truncates the file. If it cannot be opened, control goes to the
            // IOException handler and success stays false.
            os = new FileOutputStream(fileName);
            success = write(context, providerUtils, training, formatWriter, os);
        } catch (IOException e) {
            Log.e(TAG, "Can't write " + fileName, e);
        } finally {
            // Runs on every path, so the file stream is released whether write returned true or
            // false or an exception was thrown.
            formatWriter.close();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // already closed by the format writer
                }
            }
        }
    }

    public boolean wasSuccess() {
        return success;
    }

    /**
     * Writes the training's track, with all its points in one segment, to the stream and closes
     * the format writer. False when the training has no stored track.
     */
    static boolean write(Context context, MyTracksProviderUtils providerUtils, Training training,
                         TrackFormatWriter formatWriter, OutputStream os) {
        Track track = providerUtils.getTrack(training.getTrackId());
        if (track == null) {
            Log.e(TAG, "No track " + training.getTrackId() + " for training " + training.getId());
            return false;
        }
        // The return value is not kept: this call fills the track object, and getLocations below
        // reads what it loaded.
        providerUtils.getTrackPoints(track, -1);
        boolean isIndoor = new MwPref(context).getTrainingIndoorStatus(training.getId());
        ArrayList<MyLocation> locations = track.getLocations();
        // With no points, first and last are null. The writer then gets null for the track's begin
        // and end, and the segment stays empty.
        MyLocation first = locations.isEmpty() ? null : locations.get(0);
        MyLocation last = locations.isEmpty() ? null : locations.get(locations.size() - 1);

        // prepareNew must come before any other write call, since it hands the writer the
        // training, track, stream and indoor flag.
        formatWriter.prepareNew(training, track, os, isIndoor);
        formatWriter.writeHeader();
        formatWriter.writeBeginTrack(first);
        formatWriter.writeOpenSegment();
        for (MyLocation l : locations) {
            formatWriter.writeLocation(l);
        }
        formatWriter.writeCloseSegment();
        formatWriter.writeEndTrack(last);
        formatWriter.writeFooter();
        formatWriter.close();
        return true;
    }
}
