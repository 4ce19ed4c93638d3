package com.miviria.hikingmap.datas.converts;

import android.content.Context;

import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Training;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the track of a training into memory, for uploading it as text.
 */
public class TrackWriter2 {
    private final Context context;
    private final MyTracksProviderUtils providerUtils;
    private final Training training;
    private final TrackFormatWriter formatWriter;
    private String trackString = null;

    public TrackWriter2(Context context, MyTracksProviderUtils providerUtils, Training training,
                        TrackFormatWriter formatWriter) {
        this.context = context;
        this.providerUtils = providerUtils;
        this.training = training;
        this.formatWriter = formatWriter;
    }

    public void writeTrack() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        trackString = TrackWriter.write(context, providerUtils, training, formatWriter, os)
                ? new String(os.toByteArray(), StandardCharsets.UTF_8) : null;
    }

    /**
     * The written text, or null before writeTrack or when the training has no stored track.
     */
    public String getTrackString() {
        return trackString;
    }
}
