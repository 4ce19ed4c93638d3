/*
 * Builds watch record files byte by byte in little-endian order and checks MwBinReader against
 * them. readSummay fills the first summary slot, readFile walks the log records from
 * MW_DATA_SYNC_ADDR on, and writeGPx turns them into GPX track points. Both read methods return
 * false on success and true on failure, while writeGPx returns true on success. watchFile writes
 * the header gap, one summary and, when asked, a fixed record sequence; run appends one running
 * record.
 */
package com.miviria.hikingmap.datas.converts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A watch record file as the watch stores it (header, five summary slots, then the log records):
 * the summary gives the training that GPSWatchFragment and MyWatchGattAttributes insert, and the
 * records the GPX track that the upload sends.
 */
public class MwBinReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Epoch seconds; as a GPX time this is 2020-09-13T12:26:41Z, the value the export test looks
     * for.
     */
    private static final long START = 1600000001L;

    /** Slot 0: start time, distance in tenths of a metre, time in seconds, running. */
    private static File watchFile(File file, boolean withRecords) throws Exception {
        // A fresh ByteBuffer is zero-filled, so the header and every summary field not written
        // here stay 0.
        ByteBuffer b = ByteBuffer.allocate(withRecords ? 1024 : MwBinReader.MW_DATA_SYNC_ADDR).order(ByteOrder.LITTLE_ENDIAN);
        b.position(MwBinReader.MW_HEADER_SIZE);
        b.putInt((int) START);     // start_time
        b.putShort((short) 1);     // total_laps
        b.putInt(52345);           // total_dist: 5234.5 m
        b.putInt(1830);            // total_time
        // The three sport bytes sit 35 bytes into the slot, past the 14 bytes of fields written
        // above.
        b.position(MwBinReader.MW_HEADER_SIZE + 35);
        b.put((byte) 0);           // main_sport: running
        b.put((byte) 0);           // salve_sport
        b.put((byte) 0);           // sport_mode: running
        if (withRecords) {
            b.position(MwBinReader.MW_DATA_SYNC_ADDR);
            run(b, 25033964, 121564468, START, 1234, 150);
            // Latitude and longitude of 0 mark a record without a fix. The reader must leave it
            // out, so only two track points follow.
            run(b, 0, 0, START + 5, 1240, 151);          // no fix: dropped
            b.put((byte) MwBinReader.MW_TYPE_LAP);
            // The lap record is its code byte plus MW_SAVING_LAP_SIZE - 1 zero bytes, so the
            // reader has to skip the whole lap to reach the next run.
            b.put(new byte[MwBinReader.MW_SAVING_LAP_SIZE - 1]);
            // 65535 is stored as the short -1, but the GPX shows 6553.5, so elevation is read as
            // unsigned and in tenths of a metre.
            run(b, -33868820, 151209296, START + 10, 65535, 0);
            b.put((byte) 0x7f);                          // unknown code, skipped
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Without records the whole buffer is written, so the file ends exactly at
            // MW_DATA_SYNC_ADDR, where records would start.
            out.write(b.array(), 0, withRecords ? b.position() : b.capacity());
        }
        return file;
    }

    private static void run(ByteBuffer b, int lat, int lon, long utc, int elev, int hr) {
        b.put((byte) MwBinReader.MW_TYPE_LOG_RUN);
        // A run record is one code byte and 18 payload bytes: latitude and longitude in millionths
        // of a degree, UTC seconds, elevation, heart rate and one more short.
        b.putInt(lat).putInt(lon).putInt((int) utc).putShort((short) elev).putShort((short) hr).putShort((short) 300);
    }

    @Test
    public void summaryGivesTheTrainingAndAFileWithoutRecordsGivesNone() throws Exception {
        MwBinReader reader = new MwBinReader();
        assertFalse(reader.readSummay(watchFile(tmp.newFile("5F5E1001.mwb"), true).getPath()));
        MwBinReader.MwSavingSummary summary = reader.getSummary();
        assertEquals(1, reader.getSummaryNum());
        assertEquals(START, summary.start_time);
        // total_dist is in tenths of a metre, so 52345 / 10.0 gives 5234.5 m.
        assertEquals(5234.5, summary.total_dist / 10.0, 1e-9);
        assertEquals(1830, summary.total_time);
        assertEquals(0, summary.sport_mode);

        // Nothing after the summaries (or no file): an error, so no training is made.
        assertTrue(new MwBinReader().readSummay(watchFile(tmp.newFile("empty.mwb"), false).getPath()));
        // A missing file is reported the same way as a file with nothing after the summaries.
        assertTrue(new MwBinReader().readSummay(new File(tmp.getRoot(), "missing.mwb").getPath()));
    }

    @Test
    public void recordsBecomeTheTrackPointsOfTheUploadedGpx() throws Exception {
        MwBinReader reader = new MwBinReader();
        assertFalse(reader.readFile(watchFile(tmp.newFile("5F5E1001.mwb"), true).getPath()));
        File gpx = new File(tmp.getRoot(), "out.gpx");
        assertTrue(reader.writeGPx(gpx.getPath()));

        String text = new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<trkpt lat=\"([-0-9.]+)\" lon=\"([-0-9.]+)\">").matcher(text);
        assertTrue(m.find());
        // 25033964 millionths of a degree gives 25.033964.
        assertEquals(25.033964, Double.parseDouble(m.group(1)), 1e-9);
        assertEquals(121.564468, Double.parseDouble(m.group(2)), 1e-9);
        assertTrue(m.find());
        assertEquals(-33.86882, Double.parseDouble(m.group(1)), 1e-9);
        assertFalse(m.find());
        assertTrue(text.contains("<gpxtpx:hr>150</gpxtpx:hr>"));
        assertTrue(text.contains("<ele>123.4</ele>"));
        assertTrue(text.contains("<ele>6553.5</ele>"));
        assertTrue(text.contains("<time>2020-09-13T12:26:41Z</time>"));
        // The summary distance is written in km, so 52345 tenths of a metre becomes 5.2345.
        assertTrue(text.contains("<total_dist>5.2345</total_dist>"));
    }

    /**
     * The timeout fails the test if reading a truncated record never finishes.
     */
    @Test(timeout = 10000)
    public void aFileCutInItsLastRecordIsReadToItsEndAndASingleRecordIsExported() throws Exception {
        // the transfer stopped right after the last record's type code
        File cut = watchFile(tmp.newFile("5F5E1002.mwb"), true);
        try (FileOutputStream out = new FileOutputStream(cut, true)) {
            // Appends a single byte, the run code with no payload, after the unknown 0x7f code.
            out.write(MwBinReader.MW_TYPE_LOG_RUN);
        }
        assertFalse(new MwBinReader().readFile(cut.getPath()));

        // A file without records ends at MW_DATA_SYNC_ADDR, so the appended record becomes the
        // first and only log record.
        File one = watchFile(tmp.newFile("5F5E1003.mwb"), false);
        ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        run(b, 25033964, 121564468, START, 1234, 150);
        try (FileOutputStream out = new FileOutputStream(one, true)) {
            out.write(b.array(), 0, b.position());
        }
        MwBinReader reader = new MwBinReader();
        assertFalse(reader.readFile(one.getPath()));
        assertTrue(reader.writeGPx(new File(tmp.getRoot(), "one.gpx").getPath()));
    }
}
