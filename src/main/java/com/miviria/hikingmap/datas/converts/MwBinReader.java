/*
 * Decodes a binary activity log file and writes it out as GPX 1.1 text. The file has a 32-byte
 * header, then five 96-byte summary slots ending at byte 512. From byte 512 comes a stream of
 * records, each led by a one-byte type code. readFile fills the summary array and an ordered list
 * of decoded records, with one nested class per record kind, each built by its static instance
 * method from the bytes after the code. writeGPx then walks that list once, turning records into
 * track points and, for multi-sport sessions, opening a new track whenever the point type changes.
 * Every multi-byte number is little-endian and is read through byte2Int or byte2Long.
 */
package com.miviria.hikingmap.datas.converts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds decoded state between calls: the read methods fill _summary and _logs, writeGPx consumes
 * them, and reset empties them before the next file.
 */
public class MwBinReader {
    /**
     * Shared by all instances and set to UTC by the constructor, so every time written is epoch
     * seconds formatted in UTC with a literal Z; for example, 0 seconds gives
     * 1970-01-01T00:00:00Z.
     */
    final static SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    /**
     * Read only by writeGPx for the app version lookup; when it is null the reader element falls
     * back to plain Android.
     */
    Context context;
    /**
     * One summary slot decoded from the first 55 bytes of a 96-byte slot; the remaining bytes of
     * the slot are never read.
     */
    static public class MwSavingSummary {
        public long start_time;
        public int total_laps;
        public long total_dist;
        public long total_time;

        public int avg_pace;
        public int avg_speed;
        public int total_cal;
        public int avg_hr;
        public int total_asc;
        public int avg_stroke;
        public int avg_swolf;
        public int time_zone;

        public byte day_light_saving;
        public byte main_sport;
        public byte salve_sport;
        public byte sport_mode;
        public int spval_0, spval_1, spval_2, spval_3;
        public byte setting;
        public byte tsi_ver_0, tsi_ver_1, tsi_ver_2;
        public int ap_ver;
        public byte stroke_style;

        /**
         * Reads fixed offsets from b, which must hold at least 55 bytes. Two- and four-byte int
         * fields come from byte2Int and are therefore signed, while start_time, total_dist and
         * total_time come from byte2Long with each byte masked. Single-byte fields keep Java's
         * signed byte, so a raw 0xFF in setting reads as -1 and matches no case in writeGPx.
         */
        public static MwSavingSummary instance(byte [] b){
            MwSavingSummary mws = new MwSavingSummary();
            //0-DateTime 4
            mws.start_time = byte2Long(b, 0, 4);
            //4-total_laps 2
            mws.total_laps = byte2Int(b, 4, 2);
            //6-total_dist 4
            mws.total_dist = byte2Long(b, 6, 4);
            //10-total_time 4
            mws.total_time = byte2Long(b, 10, 4);

            //14-avg_pace 4
            mws.avg_pace = byte2Int(b, 14, 4);
            //18-avg_speed 4
            mws.avg_speed = byte2Int(b, 18, 4);
            //22-total_cal 2
            mws.total_cal = byte2Int(b, 22, 2);
            //24-avg_hr 2
            mws.avg_hr = byte2Int(b, 24, 2);
            //26-total_asc 2
            mws.total_asc = byte2Int(b, 26, 2);
            //28-avg_stroke 2
            mws.avg_stroke = byte2Int(b, 28, 2);
            //30-avg_swolf 2
            mws.avg_swolf = byte2Int(b, 30, 2);
            //32-time_zone 2
            mws.time_zone = byte2Int(b, 32, 2);

            //34-day_light_saving 1
            mws.day_light_saving = b[34];
            //35-main_sport 1
            mws.main_sport = b[35];
            //36-salve_sport 1
            mws.salve_sport = b[36];
            //37-sport_mode 1
            mws.sport_mode = b[37];
            //38~45-spval_x 8
            mws.spval_0 = byte2Int(b, 38, 2);
            mws.spval_1 = byte2Int(b, 40, 2);
            mws.spval_2 = byte2Int(b, 42, 2);
            mws.spval_3 = byte2Int(b, 44, 2);
            //46-setting 1
            mws.setting = b[46];
            //47-tsi_ver_x 3
            mws.tsi_ver_0 = b[47];
            mws.tsi_ver_1 = b[48];
            mws.tsi_ver_2 = b[49];
            //50-ap_ver 4
            mws.ap_ver = byte2Int(b, 50, 4);
            //54-stroke_style 1
            mws.stroke_style = b[54];

            return mws;
        }
    }

    /**
     * Common base of every decoded record; type holds the MW_TYPE code that writeGPx switches on
     * before casting to the matching subclass.
     */
    static public class MwSavingObj {
        public int type;
    }

    /**
     * Run point record with 18 payload bytes after the type code; writeGPx divides the coordinates
     * by 1E06 and the elevation by 10.
     */
    static public class MwSavingRun extends MwSavingObj {
        public int lat;
        public int lon;
        public long utc;
        public int elev;
        public int hr;
        public int pace;

        /**
         * b holds only the payload, starting just after the type byte, so offset 0 here is one
         * past the code in the file.
         */
        public static MwSavingRun instance(byte [] b){
            MwSavingRun mws = new MwSavingRun();
            mws.type = MwBinReader.MW_TYPE_LOG_RUN;

            //0-lat 4
            mws.lat = byte2Int(b, 0, 4);
            //4-lon 4
            mws.lon = byte2Int(b, 4, 4);

            //8-utc 4
            mws.utc = byte2Long(b, 8, 4);
            //12-elev 2
            mws.elev = byte2Int(b, 12, 2);
            // Example: payload bytes 0x18, 0xFC decode as -1000 and become 64536, which writeGPx
            // later writes as 6453.6.
            if(mws.elev < 0 )mws.elev += 65536; // elevation is an unsigned 16-bit value
            //14-hr 2
            mws.hr = byte2Int(b, 14, 2);
            //16-pace 2
            mws.pace = byte2Int(b, 16, 2);

            return mws;
        }
    }

    /**
     * Bike point record with 22 payload bytes; unlike run records, elev keeps the signed value
     * that byte2Int returns.
     */
    static public class MwSavingBike extends MwSavingObj {
        public int lat;
        public int lon;
        public long utc;
        public int dist;
        public int elev;
        public int hr;
        public int cad;

        public static MwSavingBike instance(byte [] b){
            MwSavingBike mws = new MwSavingBike();
            mws.type = MW_TYPE_LOG_BIKE;

            //0-lat 4
            mws.lat = byte2Int(b, 0, 4);
            //4-lon 4
            mws.lon = byte2Int(b, 4, 4);
            //8-utc 4
            mws.utc = byte2Long(b, 8, 4);
            //12-dist 4
            mws.dist = byte2Int(b, 12, 4);
            //16-elev 2
            mws.elev = byte2Int(b, 16, 2);
            //18-hr 2
            mws.hr = byte2Int(b, 18, 2);
            //20-cad 2
            mws.cad = byte2Int(b, 20, 2);

            return mws;
        }
    }

    /**
     * Pool swim record with 8 payload bytes and no coordinates; writeGPx emits a point for it only
     * at a lap boundary where dist has changed.
     */
    static public class MwSavingSwimPool extends MwSavingObj {
        public long utc;
        public int dist;

        public static MwSavingSwimPool instance(byte [] b){
            MwSavingSwimPool mws = new MwSavingSwimPool();
            mws.type = MW_TYPE_LOG_SWIM_POOL;

            //0-utc 4
            mws.utc = byte2Long(b, 0, 4);
            //4-dist 4
            mws.dist = byte2Int(b, 4, 4);
            return mws;
        }
    }

    /**
     * Open-water swim record with 16 payload bytes holding position, time and distance.
     */
    static public class MwSavingSwimOutdoor extends MwSavingObj {
        public int lat;
        public int lon;
        public long utc;
        public int dist;

        public static MwSavingSwimOutdoor instance(byte [] b){
            MwSavingSwimOutdoor mws = new MwSavingSwimOutdoor();
            mws.type = MW_TYPE_LOG_SWIM_OUTDOOR;

            //0-lat 4
            mws.lat = byte2Int(b, 0, 4);
            //4-lon 4
            mws.lon = byte2Int(b, 4, 4);
            //8-utc 4
            mws.utc = byte2Long(b, 8, 4);
            //12-dist 4
            mws.dist = byte2Int(b, 12, 4);
            return mws;
        }
    }

    /**
     * Record with a leading one-byte trans_type followed by three four-byte fields, 13 payload
     * bytes in all; readFile keeps it even though it has no position.
     */
    static public class MwSavingLogT extends MwSavingObj {
        public byte trans_type;
        public long utc;
        public int dist;
        public int trans_time;

        public static MwSavingLogT instance(byte [] b){
            MwSavingLogT mws = new MwSavingLogT();
            mws.type = MW_TYPE_LOG_T;

            //0-trans_type 1
            mws.trans_type = b[0];
            //1-utc 4
            mws.utc = byte2Long(b, 1, 4);
            //5-dist 4
            mws.dist = byte2Int(b, 5, 4);
            //9-trans_time 4
            mws.trans_time = byte2Int(b, 9, 4);
            return mws;
        }
    }

    /**
     * Indoor record without coordinates, with 10 payload bytes of time, distance and heart rate.
     */
    static public class MwSavingLogIndoor extends MwSavingObj {
        public long utc;
        public int dist;
        public int hr;

        public static MwSavingLogIndoor instance(byte [] b){
            MwSavingLogIndoor mws = new MwSavingLogIndoor();
            mws.type = MW_TYPE_LOG_INDOOR;

            //0-utc 4
            mws.utc = byte2Long(b, 0, 4);
            //4-dist 4
            mws.dist = byte2Int(b, 4, 4);
            //8-hr 2
            mws.hr = byte2Int(b, 8, 2);
            return mws;
        }
    }

    /**
     * Indoor bike record with 12 payload bytes, which adds a two-byte cad after hr.
     */
    static public class MwSavingLogIndoorBike extends MwSavingObj {
        public long utc;
        public int dist;
        public int hr;
        public int cad;

        public static MwSavingLogIndoorBike instance(byte [] b){
            MwSavingLogIndoorBike mws = new MwSavingLogIndoorBike();
            mws.type = MW_TYPE_LOG_INDOOR_BIKE;

            //0-utc 4
            mws.utc = byte2Long(b, 0, 4);
            //4-dist 4
            mws.dist = byte2Int(b, 4, 4);
            //8-hr 2
            mws.hr = byte2Int(b, 8, 2);
            //10-cad 2
            mws.cad = byte2Int(b, 10, 2);
            return mws;
        }
    }

    /**
     * Lap marker record; writeGPx emits no point for it but copies its totals into the next point
     * record.
     */
    static public class MwSavingLap extends MwSavingObj {
        public int lap_serial;
        public int lap_dist;
        public long lap_time;
        public int lap_pace_speed;
        public int lap_steps;
        public int lap_stroke;
        public int lap_turntime;
        public int start_addr;
        public int end_addr;

        /**
         * Payload byte 0 is skipped: the fields start at offset 1, and the last one ends at offset
         * 34, the final byte of the 35 payload bytes read for a lap.
         */
        public static MwSavingLap instance(byte [] b){
            MwSavingLap mws = new MwSavingLap();
            mws.type = MW_TYPE_LAP;

            //1-lap_serial 2
            mws.lap_serial = byte2Int(b, 1, 2);
            //3-lap_dist 4
            mws.lap_dist = byte2Int(b, 3, 4);
            //7-lap_time 4
            mws.lap_time = byte2Long(b, 7, 4);
            //11-lap_pace_speed 4
            mws.lap_pace_speed = byte2Int(b, 11, 4);
            //15-lap_steps 4
            mws.lap_steps = byte2Int(b, 15, 4);
            //19-lap_stroke 4
            mws.lap_stroke = byte2Int(b, 19, 4);
            //23-lap_turntime 4
            mws.lap_turntime = byte2Int(b, 23, 4);
            //27-start_addr 4
            mws.start_addr = byte2Int(b, 27, 4);
            //31-end_addr 4
            mws.end_addr = byte2Int(b, 31, 4);

            return mws;
        }
    }

    /**
     * Pause marker that holds only a time; writeGPx places it at the coordinates of the last point
     * it saw.
     */
    static public class MwSavingPause extends MwSavingObj {
        public long utc;
        public static MwSavingPause instance(byte [] b){
            MwSavingPause mws = new MwSavingPause();
            mws.type = MW_TYPE_LOG_PAUSE;

            //0-utc 4
            mws.utc = byte2Long(b, 0, 4);
            return mws;
        }
    }

    /**
     * Resume marker that holds only a time; like a pause, it is written at the last seen
     * coordinates.
     */
    static public class MwSavingContinue extends MwSavingObj {
        public long utc;
        public static MwSavingContinue instance(byte [] b){
            MwSavingContinue mws = new MwSavingContinue();
            mws.type = MW_TYPE_LOG_CONTINUE;

            //0-utc 4
            mws.utc = byte2Long(b, 0, 4);
            return mws;
        }
    }

    /**
     * 32 header bytes plus five 96-byte summary slots give 32 + 480 = 512, so the summaries end
     * exactly at MW_DATA_SYNC_ADDR, where the record stream begins.
     */
    public static final int MW_HEADER_SIZE = 32;
    public static final int MW_SAVING_SUMMARY_SIZE = 96;
    public static final int MW_SAVING_LAP_SIZE = 36;
    public static final int MW_DATA_SYNC_ADDR = 512;

    /**
     * Record sizes include the leading type byte, which is why readFile reads size - 1 bytes after
     * it; a run record is 1 + 18 bytes.
     */
    public static final int MW_SAVING_LOG_RUN_SIZE = 19;
    public static final int MW_SAVING_LOG_BIKE_SIZE = 23;
    public static final int MW_SAVING_LOG_SWIM_POOL_SIZE = 9;
    public static final int MW_SAVING_LOG_SWIM_OUTDOOR_SIZE = 17;
    public static final int MW_SAVING_LOG_T = 14;

    public static final int MW_SAVING_LOG_INDOOR = 11;
    public static final int MW_SAVING_LOG_INDOOR_BIKE = 13;

    public static final int MW_SAVING_LOG_PAUSE_SIZE = 5;
    public static final int MW_SAVING_LOG_CONTINUE_SIZE = 5;

    /**
     * Type codes as they appear in the first byte of each record; a code that has no case in
     * readFile is skipped one byte at a time.
     */
    public static final int MW_TYPE_LOG_RUN = 1;
    public static final int MW_TYPE_LOG_BIKE = 2;
    public static final int MW_TYPE_LOG_SWIM_POOL = 3;
    public static final int MW_TYPE_LOG_SWIM_OUTDOOR = 4;
    public static final int MW_TYPE_LOG_T = 5;
    public static final int MW_TYPE_LOG_INDOOR = 6;
    public static final int MW_TYPE_LOG_INDOOR_BIKE = 7;
    public static final int MW_TYPE_LOG_PAUSE = 10;
    public static final int MW_TYPE_LAP = 11;
    public static final int MW_TYPE_LOG_CONTINUE = 13;

    /**
     * Number of summary slots whose first byte is nonzero, counted by the last read; slots that
     * count as empty are still decoded into _summary.
     */
    int _summary_num = 0;
    /**
     * Five slots, one per 96-byte summary entry; in a multi-sport track, indices 1 and 3 are
     * treated as transition areas.
     */
    MwSavingSummary[] _summary = new MwSavingSummary[5];
    /**
     * Decoded records in file order; readFile appends without clearing, so reset must run before
     * another file is read.
     */
    ArrayList<MwSavingObj> _logs = new ArrayList<MwSavingObj>();

    /**
     * True after a failed read; writeGPx refuses to write while it is set.
     */
    boolean _err = false;
    /**
     * Set by writeGPx from slot 0's main_sport. It stays false until writeGPx has run, and a
     * main_sport outside 0 to 5 leaves the previous value in place.
     */
    boolean bIsMultiSport = false;

    public MwBinReader()
    {
        // Sets the zone on the shared static formatter, so each new reader reapplies UTC for every
        // instance.
        TIMESTAMP_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Needed only for the version lookup in writeGPx, so it can be called at any time before that.
     */
    public void setContext(Context c)
    {
        context = c;
    }

    /**
     * Count from the latest readSummay or readFile; reset does not clear it.
     */
    public int getSummaryNum()
    {
        return _summary_num;
    }

    /**
     * Returns slot 0 even when getSummaryNum is zero; before any read, or after reset, it is null.
     */
    public MwSavingSummary getSummary()
    {
        return _summary[0];
    }

    /**
     * Reads only the summaries, not the records. Returns true on failure, meaning the file could
     * not be opened or read or is 512 bytes or shorter; false means success.
     */
    public boolean readSummay(String filename){
        _err = false;
        try {
            // The buffer is reused for each slot, and each read fills only its first 96 bytes.
            byte data[] = new byte[512];

            RandomAccessFile are = new RandomAccessFile(filename, "r");

            long len = are.length();

            _summary_num = 0;
            if(len > MW_DATA_SYNC_ADDR){
                are.seek(MW_HEADER_SIZE);
                // Every slot is decoded, empty ones included, so after a successful read _summary
                // holds five objects. _summary_num counts only slots whose first byte, the low
                // byte of start_time, is nonzero.
                for (int i = 0; i < 5; i++) {
                    are.read(data, 0, MW_SAVING_SUMMARY_SIZE);
                    if(data[0] != (byte)0x00)
                        _summary_num++;

                    _summary[i] = MwSavingSummary.instance(data);
                }
            }else {
                _err = true;
            }

            are.close();
        } catch (Exception e1) {
            _err = true;
        }

        return _err;
    }

    /**
     * Reads the summaries and all records in one pass, appending to _logs, and returns true if the
     * file cannot be opened or read. A file of 512 bytes or less is not an error here: nothing is
     * parsed, false is returned, and _logs is left as it was.
     */
    public boolean readFile(String filename){
        _err = false;
        try {
            byte data[] = new byte[512];

            RandomAccessFile are = new RandomAccessFile(filename, "r");
            // The inner try with finally closes the file even when parsing throws; the outer catch
            // then turns the exception into an error result.
            try {

            long len = are.length();
            long rlen = 0;

            _summary_num = 0;
            if(len > MW_DATA_SYNC_ADDR){
                are.seek(MW_HEADER_SIZE);
                for (int i = 0; i < 5; i++) {
                    are.read(data, 0, MW_SAVING_SUMMARY_SIZE);
                    if(data[0] != (byte)0x00)
                        _summary_num++;

                    _summary[i] = MwSavingSummary.instance(data);
                }
            }
            /* parse the log records */
            if(len > MW_DATA_SYNC_ADDR){
                are.seek(MW_DATA_SYNC_ADDR);
                // rlen counts the bytes left after the sync address; each read subtracts what it
                // returned, so the loop ends at the end of the file.
                rlen = len - MW_DATA_SYNC_ADDR;

                while (rlen > 0) {
                    // Reads the one-byte type code; a result of -1 at end of file stops the loop.
                    int readb = are.read(data, 0, 1);
                    if (readb < 0) break;
                    rlen -= readb;
                    // With nBytes 1, byte2Int returns the signed byte, so a code byte of 0x80 or
                    // above gives a negative number that matches no case.
                    int dcode = byte2Int(data, 0, 1);

                    // A code with no matching case consumes only that byte, so the scan moves
                    // forward one byte at a time until a known code appears. Each known case reads
                    // its size minus the code byte into data and decodes from data[0].
                    switch (dcode) {
                        case MW_TYPE_LOG_RUN:
                            readb = are.read(data, 0, MW_SAVING_LOG_RUN_SIZE - 1);
                            rlen -= readb;
                            MwSavingRun msr1 = MwSavingRun.instance(data);
                            // Run points with both coordinates zero are dropped; a point with only
                            // one zero coordinate is kept and later written without lat and lon.
                            if(msr1 != null && (msr1.lat != 0 || msr1.lon != 0)){
                                _logs.add(msr1);
                            }
                            break;
                        case MW_TYPE_LOG_BIKE:
                            readb = are.read(data, 0, MW_SAVING_LOG_BIKE_SIZE -1);
                            rlen -= readb;
                            MwSavingBike msb1 = MwSavingBike.instance(data);
                            // Bike records use the same zero-position filter as run records.
                            if(msb1 != null && (msb1.lat != 0 || msb1.lon != 0)){
                                _logs.add(msb1);
                            }
                            break;
                        case MW_TYPE_LOG_SWIM_POOL:
                            readb = are.read(data, 0, MW_SAVING_LOG_SWIM_POOL_SIZE -1);
                            rlen -= readb;
                            MwSavingSwimPool mssp1 = MwSavingSwimPool.instance(data);
                            if(mssp1 != null){
                                _logs.add(mssp1);
                            }
                            break;
                        case MW_TYPE_LOG_SWIM_OUTDOOR:
                            readb = are.read(data, 0, MW_SAVING_LOG_SWIM_OUTDOOR_SIZE -1);
                            rlen -= readb;
                            MwSavingSwimOutdoor msso1 = MwSavingSwimOutdoor.instance(data);
                            // Open-water swim records also drop points whose latitude and
                            // longitude are both zero.
                            if(msso1 != null && (msso1.lat != 0 || msso1.lon != 0)){
                                _logs.add(msso1);
                            }
                            break;
                        case MW_TYPE_LOG_T:
                            readb = are.read(data, 0, MW_SAVING_LOG_T -1);
                            rlen -= readb;
                            MwSavingLogT mslt1 = MwSavingLogT.instance(data);
                            // Records of type T and the two indoor kinds have no position, so they
                            // are kept exactly as read.
                            _logs.add(mslt1);
                            break;
                        case MW_TYPE_LOG_INDOOR:
                            readb = are.read(data, 0, MW_SAVING_LOG_INDOOR -1);
                            rlen -= readb;
                            MwSavingLogIndoor msli = MwSavingLogIndoor.instance(data);
                            _logs.add(msli);
                            break;
                        case MW_TYPE_LOG_INDOOR_BIKE:
                            readb = are.read(data, 0, MW_SAVING_LOG_INDOOR_BIKE -1);
                            rlen -= readb;
                            MwSavingLogIndoorBike mslib = MwSavingLogIndoorBike.instance(data);
                            _logs.add(mslib);
                            break;
                        case MW_TYPE_LAP:
                            // Reads 35 bytes for a lap: MW_SAVING_LAP_SIZE of 36 less the code
                            // byte.
                            readb = are.read(data, 0, MW_SAVING_LAP_SIZE -1);
                            rlen -= readb;
                            MwSavingLap mslap1 = MwSavingLap.instance(data);
                            if(mslap1 != null) {
                                _logs.add(mslap1);
                            }
                            break;
                        case MW_TYPE_LOG_PAUSE:
                            readb = are.read(data, 0, MW_SAVING_LOG_PAUSE_SIZE -1);
                            rlen -= readb;
                            MwSavingPause mspa1 = MwSavingPause.instance(data);
                            if(mspa1 != null) {
                                _logs.add(mspa1);
                            }
                            break;
                        case MW_TYPE_LOG_CONTINUE:
                            readb = are.read(data, 0, MW_SAVING_LOG_CONTINUE_SIZE -1);
                            rlen -= readb;
                            MwSavingContinue msco1 = MwSavingContinue.instance(data);
                            if(msco1 != null) {
                                _logs.add(msco1);
                            }
                            break;
                    }
                }
            }
            } finally {
                are.close();
            }
        } catch (Exception e1) {
            _err = true;
        }

        return _err;
    }

    // Builds the <extensions> block describing one track of a multi-sport activity.
    private String generateTrackSummary(int index, int type){
        // index is the summary slot for the track. Indices 1 and 3 always read as transition
        // areas, whatever their sport_mode. An index of 5 or more yields an empty string, so
        // writeGPx prints a blank line for a sixth or later track.
        String strPoint = "";
        if(index >= 5 || _summary == null){
            return strPoint;
        }
        if(index == 1 || index == 3)
            strPoint += "<extensions><sportmode>transition_area</sportmode>";
        else {
            // A sport_mode of 0 to 2 picks the label; any other value, including 3, opens the
            // extensions element with no sportmode.
            switch (_summary[index].sport_mode) {
                case 0:
                    strPoint += "<extensions><sportmode>running</sportmode>";
                    break;
                case 1:
                    strPoint += "<extensions><sportmode>cycling</sportmode>";
                    break;
                case 2:
                    strPoint += "<extensions><sportmode>swimming</sportmode>";
                    strPoint += "<strokestyle>" + _summary[index].stroke_style + "</strokestyle>";
                    break;
                default:
                    strPoint += "<extensions>";
                    break;
            }
        }
        // For type T the three totals are written even when they are zero. Distance is divided by
        // 10 and then by 1000, so a total_dist of 123450 gives 12.345.
        if(_summary[index].total_dist > 0 || type == MW_TYPE_LOG_T)
            strPoint += "<total_dist>"+_summary[index].total_dist / 10.0f / 1000f +"</total_dist>";

        if(_summary[index].total_cal > 0 || type == MW_TYPE_LOG_T)
            strPoint += "<kcal>"+_summary[index].total_cal +"</kcal>";

        if(_summary[index].total_asc > 0 || type == MW_TYPE_LOG_T)
            strPoint += "<total_asc>"+_summary[index].total_asc +"</total_asc>";

        // Here only pool swim and plain indoor types add the indoor flag; the metadata check in
        // writeGPx also includes indoor bike.
        if(type == MW_TYPE_LOG_SWIM_POOL || type == MW_TYPE_LOG_INDOOR)
        {
            strPoint += "<indoor>"+1+"</indoor>";
        }
        strPoint += "</extensions>";
        return strPoint;
    }

    public boolean isMultiSport(){
        return bIsMultiSport;
    }

    /**
     * Writes the loaded data as GPX to str_filename and returns true only when the whole document
     * was written with no PrintWriter error. It returns false without touching the file when the
     * last read failed or no records are loaded, and false after logging when the file cannot be
     * created; other runtime exceptions reach the caller. Call readFile first; setContext is
     * optional.
     */
    public boolean writeGPx(String str_filename)
    {
        if(_err || _summary == null || _logs.size() == 0)return false;
        try {
            File file = new File(str_filename);
            FileOutputStream ostream = null;
            ostream = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(ostream);
            try {
            String reader = "Android";
            try {
                // Any failure here, including a null context, is swallowed, and reader stays
                // Android.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                reader = "Android App " + pInfo.versionName;
            } catch (Exception e) {
            }

            pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            pw.println("<gpx");
            pw.println(" version=\"1.1\"");
            pw.println(" creator=\"tracklog.example utc\"");
            // Declares the GPX 1.1 schema and the gpxtpx and gpxx prefixes; gpxtpx is the prefix
            // used by every per-point extension element below.
            pw.println(" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.garmin.com/xmlschemas/GpxExtensions/v3 http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd http://www.garmin.com/xmlschemas/TrackPointExtension/v1 http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd\"");
            pw.println(" xmlns=\"http://www.topografix.com/GPX/1/1\"");
            pw.println(" xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\"");
            pw.println(" xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\"");
            pw.println(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");

            // Entry 1, or entry 0 when it is the only one, supplies the indoor flag and the type for
            // the first track's summary and for the split check below.
            MwSavingObj obj = _logs.get(Math.min(1, _logs.size() - 1));

            pw.println("<metadata>");
            pw.println("<reader>" + reader + "</reader>");
            pw.println("<apver>" + _summary[0].ap_ver + "</apver>");
            // setting is read as two flags: 1 turns autopause on, 2 turns powersave on and 3 turns
            // both on; a value outside 0 to 3 writes neither element.
            switch(_summary[0].setting)
            {
                case 0:
                    pw.println("<autopause>OFF</autopause>");
                    pw.println("<powersave>OFF</powersave>");
                    break;
                case 1:
                    pw.println("<autopause>ON</autopause>");
                    pw.println("<powersave>OFF</powersave>");
                    break;
                case 2:
                    pw.println("<autopause>OFF</autopause>");
                    pw.println("<powersave>ON</powersave>");
                    break;
                case 3:
                    pw.println("<autopause>ON</autopause>");
                    pw.println("<powersave>ON</powersave>");
                    break;
            }
            // start_time is in seconds since the epoch; multiplying by 1000 in long arithmetic
            // gives the milliseconds that Date expects.
            Date date = new Date(_summary[0].start_time * 1000);
            pw.println("<time>" + TIMESTAMP_FORMAT.format(date) + "</time>");
            // Only main_sport 3 marks the session as multi-sport, which moves the per-sport totals
            // out of the metadata and into one extensions block per track.
            switch(_summary[0].main_sport)
            {
                case 0:
                    pw.println("<mainsport>running</mainsport>");
                    bIsMultiSport = false;
                    break;
                case 1:
                    pw.println("<mainsport>cycling</mainsport>");
                    bIsMultiSport = false;
                    break;
                case 2:
                    pw.println("<mainsport>swimming</mainsport>");
                    bIsMultiSport = false;
                    break;
                case 3:
                    pw.println("<mainsport>multi-sport</mainsport>");
                    bIsMultiSport = true;
                    break;
                case 4:
                    pw.println("<mainsport>hiking</mainsport>");
                    bIsMultiSport = false;
                    break;
                case 5:
                    pw.println("<mainsport>weight-training</mainsport>");
                    bIsMultiSport = false;
                    break;
            }
            // Single-sport metadata carries slot 0's totals directly, with total_dist scaled the
            // same way as in generateTrackSummary.
            if(!bIsMultiSport){
                switch (_summary[0].sport_mode) {
                    case 0:
                        pw.println("<sportmode>running</sportmode>");
                        break;
                    case 1:
                        pw.println("<sportmode>cycling</sportmode>");
                        break;
                    case 2:
                        pw.println("<sportmode>swimming</sportmode>");
                        pw.println("<strokestyle>" + _summary[0].stroke_style + "</strokestyle>");
                        break;
                    case 3:
                        pw.println("<sportmode>hiking</sportmode>");
                        break;
                    case 4:
                        pw.println("<sportmode>weight-training</sportmode>");
                        break;
                    default:
                        break;

                }

                if(_summary[0].total_dist > 0)
                    pw.println("<total_dist>"+_summary[0].total_dist / 10.0f / 1000f +"</total_dist>");

                if(_summary[0].total_cal > 0)
                    pw.println("<kcal>"+_summary[0].total_cal +"</kcal>");

                if(_summary[0].total_asc > 0)
                    pw.println("<total_asc>"+_summary[0].total_asc +"</total_asc>");

                // obj is entry 1 (or entry 0) of the record list, so the indoor flag follows that
                // record's type rather than the summary.
                if (obj.type == MW_TYPE_LOG_SWIM_POOL || obj.type == MW_TYPE_LOG_INDOOR || obj.type == MW_TYPE_LOG_INDOOR_BIKE) {
                    pw.println("<indoor>"+1+"</indoor>");
                }
            }

            pw.println("</metadata>");

            pw.println("<trk>");
            // A multi-sport session opens its first track with slot 0's summary; later tracks use
            // slots 1, 2 and onward as the record type changes.
            if(bIsMultiSport)pw.println(generateTrackSummary(0, obj.type));
            pw.println("<trkseg>");
            // Loop state: old_type is the type of the last point record. The last_lap values hold
            // the most recent lap marker, and newLap is 1 while they still wait to be attached to
            // a point. last_lat and last_lon give pause and continue markers a position.
            int old_type = -1;
            int last_dist = 0;
            long last_laptime = 0;
            int last_lap_steps = 0;
            int last_lap_strok = 0;
            float last_lap_dist = 0;
            // Starts at 1, so the first point carries a lap tag with zero totals; lap_elapsed and
            // lap_dist are then omitted, but run and indoor points still print lap_steps 0.
            int newLap = 1;
            // Index of the summary slot for the current track; it also picks which slot's
            // stroke_style the swim cases read.
            int _summay1_len = 0;
            int last_lat = 0, last_lon = 0;

            for(int i = 0; i < _logs.size(); i++)
            {
                obj = _logs.get(i);
                if(bIsMultiSport){
                    // Entries 0 and 1 never start a new track. Lap, pause and continue markers
                    // neither split a track nor update old_type, so a marker between two run
                    // points keeps them in one track.
                    if(i > 1 && obj.type != MW_TYPE_LAP && obj.type != MW_TYPE_LOG_PAUSE && obj.type != MW_TYPE_LOG_CONTINUE) {
                        // A change from the previous point type closes the current track and opens
                        // the next one with the following slot. For example, run, T, bike, T, run
                        // records produce five tracks using slots 0 through 4.
                        if (_summary[0].main_sport == 3 && old_type != obj.type && old_type != -1) {
                            _summay1_len ++;
                            pw.println("</trkseg>");
                            pw.println("</trk>");
                            pw.println("<trk>");
                            pw.println(generateTrackSummary(_summay1_len, obj.type));
                            pw.println("<trkseg>");
                        }
                    }
                }
                switch(obj.type)
                {
                    case MW_TYPE_LOG_RUN:
                    {
                        MwSavingRun run = (MwSavingRun) obj;
                        last_lat = run.lat;
                        last_lon = run.lon;

                        // One zero coordinate is enough to drop both attributes, even though
                        // readFile discards only points where both are zero.
                        if(run.lat == 0 || run.lon == 0){
                            pw.println("<trkpt>");
                        }else {
                            // Coordinates are stored as millionths of a degree, so 25033964
                            // becomes 25.033964.
                            pw.println("<trkpt lat=\"" + (run.lat / 1E06) + "\" lon=\"" + (run.lon / 1E06) + "\">");
                        }
                        // The extensions block is written only when there is a heart rate or a
                        // pending lap to report.
                        if(newLap == 1 || run.hr > 0){
                            pw.println("<extensions><gpxtpx:TrackPointExtension>");
                            if(run.hr > 0)
                                pw.println("<gpxtpx:hr>"+run.hr+"</gpxtpx:hr>");

                            // Consumes the pending lap: no later point gets a lap tag until
                            // another lap marker sets newLap again.
                            if(newLap == 1){
                                newLap = 0;
                                pw.println("<gpxtpx:lap>1</gpxtpx:lap>");
                                if(last_laptime > 0)
                                    pw.println("<gpxtpx:lap_elapsed>"+last_laptime+"</gpxtpx:lap_elapsed>");
                                if(last_lap_dist > 0)
                                    pw.println("<gpxtpx:lap_dist>"+last_lap_dist+"</gpxtpx:lap_dist>");
                                pw.println("<gpxtpx:lap_steps>"+last_lap_steps+"</gpxtpx:lap_steps>");
                            }
                            pw.println("</gpxtpx:TrackPointExtension></extensions>");
                        }

                        Date date1 = new Date(run.utc * 1000);
                        // elev is divided by 10, so 1234 is written as 123.4.
                        pw.println("<ele>" + (((double)run.elev) / 10.0) + "</ele>");
                        pw.println("<time>" + TIMESTAMP_FORMAT.format(date1) + "</time>");
                        pw.println("</trkpt>");
                    }
                    break;
                    case MW_TYPE_LOG_BIKE:
                    {
                        MwSavingBike bike = (MwSavingBike) obj;
                        last_lat = bike.lat;
                        last_lon = bike.lon;
                        if(bike.lat == 0 || bike.lon == 0){
                            pw.println("<trkpt>");
                        }else {
                            pw.println("<trkpt lat=\"" + (bike.lat / 1E06) + "\" lon=\"" + (bike.lon / 1E06) + "\">");
                        }
                        // For bike points, cadence alone is enough to open the extensions block,
                        // and bike laps carry no lap_steps.
                        if(newLap == 1 || bike.hr > 0 || bike.cad > 0){
                            pw.println("<extensions><gpxtpx:TrackPointExtension>");
                            if(bike.hr > 0)
                                pw.println("<gpxtpx:hr>"+bike.hr+"</gpxtpx:hr>"); //extentions_hr
                            if(bike.cad > 0)
                                pw.println("<gpxtpx:rpm>"+bike.cad+"</gpxtpx:rpm>"); //extentions_cadence
                            if(newLap == 1){
                                newLap = 0;
                                pw.println("<gpxtpx:lap>1</gpxtpx:lap>");
                                if(last_laptime > 0)
                                    pw.println("<gpxtpx:lap_elapsed>"+last_laptime+"</gpxtpx:lap_elapsed>");
                                if(last_lap_dist > 0)
                                    pw.println("<gpxtpx:lap_dist>"+last_lap_dist+"</gpxtpx:lap_dist>");
                            }
                            pw.println("</gpxtpx:TrackPointExtension></extensions>");
                        }
                        Date date1 = new Date(bike.utc * 1000);
                        pw.println("<ele>" + (((double)bike.elev) / 10.0) + "</ele>");
                        pw.println("<time>" + TIMESTAMP_FORMAT.format(date1) + "</time>");
                        pw.println("</trkpt>");
                    }
                    break;
                    case MW_TYPE_LOG_SWIM_POOL:
                    {
                        MwSavingSwimPool mssp = (MwSavingSwimPool) obj;

                        // A pool record yields a point only when its distance differs from the
                        // last written one, a lap is pending and that lap's distance is nonzero.
                        // The point has no position, and pool records between lap markers write
                        // nothing.
                        if(mssp.dist != last_dist && newLap != 0 && last_lap_dist != 0){
                            pw.println("<trkpt>");
                            pw.println("<extensions><gpxtpx:TrackPointExtension>");
                            pw.println("<gpxtpx:lap>1</gpxtpx:lap>");
                            if(last_laptime > 0)
                                pw.println("<gpxtpx:lap_elapsed>"+last_laptime+"</gpxtpx:lap_elapsed>");
                            if(last_lap_dist > 0)
                                pw.println("<gpxtpx:lap_dist>"+last_lap_dist+"</gpxtpx:lap_dist>");
                            if(last_lap_strok > 0) {
                                // When the current track's slot has stroke_style 0, the lap stroke
                                // count is doubled, so 20 becomes 40; other styles write it
                                // unchanged.
                                if(_summary[_summay1_len].stroke_style == 0)
                                    pw.println("<gpxtpx:stroke>" + last_lap_strok * 2 + "</gpxtpx:stroke>");
                                else
                                    pw.println("<gpxtpx:stroke>" + last_lap_strok + "</gpxtpx:stroke>");
                            }
                            pw.println("</gpxtpx:TrackPointExtension></extensions>");
                            Date date1 = new Date(mssp.utc * 1000);
                            pw.println("<time>" + TIMESTAMP_FORMAT.format(date1) + "</time>");
                            pw.println("</trkpt>");
                            newLap = 0;
                            last_dist = mssp.dist;
                        }
                    }
                    break;
                    case MW_TYPE_LOG_SWIM_OUTDOOR:
                    {
                        MwSavingSwimOutdoor msso = (MwSavingSwimOutdoor) obj;
                        last_lat = msso.lat;
                        last_lon = msso.lon;
                        if(msso.lat == 0 || msso.lon == 0){
                            pw.println("<trkpt>");
                        }else {
                            pw.println("<trkpt lat=\"" + (msso.lat / 1E06) + "\" lon=\"" + (msso.lon / 1E06) + "\">");
                        }
                        // Outdoor swim points always open an extensions block, which stays empty
                        // when no lap is pending.
                        pw.println("<extensions><gpxtpx:TrackPointExtension>");
                        if(newLap == 1){
                            newLap = 0;
                            pw.println("<gpxtpx:lap>1</gpxtpx:lap>");
                            if(last_laptime > 0)
                                pw.println("<gpxtpx:lap_elapsed>"+last_laptime+"</gpxtpx:lap_elapsed>");
                            if(last_lap_dist > 0)
                                pw.println("<gpxtpx:lap_dist>"+last_lap_dist+"</gpxtpx:lap_dist>");
                            if(last_lap_strok > 0) {
                                if(_summary[_summay1_len].stroke_style == 0)
                                    pw.println("<gpxtpx:stroke>" + last_lap_strok * 2 + "</gpxtpx:stroke>");
                                else
                                    pw.println("<gpxtpx:stroke>" + last_lap_strok + "</gpxtpx:stroke>");
                            }
                        }
                        pw.println("</gpxtpx:TrackPointExtension></extensions>");

                        Date date1 = new Date(msso.utc * 1000);
                        pw.println("<time>" + TIMESTAMP_FORMAT.format(date1) + "</time>");
                        pw.println("</trkpt>");
                    }
                    break;
                    case MW_TYPE_LOG_T:
                    {
                        MwSavingLogT mslt = (MwSavingLogT) obj;
                        // Records of type T write a point with a time only, plus the pending lap
                        // when there is one.
                        pw.println("<trkpt>");
                        if(newLap == 1){
                            pw.println("<extensions><gpxtpx:TrackPointExtension>");
                            newLap = 0;
                            pw.println("<gpxtpx:lap>1</gpxtpx:lap>");
                            if(last_laptime > 0)
                                pw.println("<gpxtpx:lap_elapsed>"+last_laptime+"</gpxtpx:lap_elapsed>");
                            if(last_lap_dist > 0)
                                pw.println("<gpxtpx:lap_dist>"+last_lap_dist+"</gpxtpx:lap_dist>");
                            pw.println("</gpxtpx:TrackPointExtension></extensions>");
                        }
                        Date date1 = new Date(mslt.utc * 1000);
                        pw.println("<time>" + TIMESTAMP_FORMAT.format(date1) + "</time>");
                        pw.println("</trkpt>");
                    }
                    break;
                    case MW_TYPE_LAP:
                        MwSavingLap msla = (MwSavingLap) obj;
                        // The lap marker writes nothing itself: it stores its totals and sets
                        // newLap so the next point record reports them. lap_dist uses the same
                        // scaling as total_dist, so 10000 gives 1.0.
                        last_lap_dist = (msla.lap_dist / 10.0f/1000f);
                        last_laptime = msla.lap_time;
                        last_lap_strok = msla.lap_stroke;
                        last_lap_steps = msla.lap_steps;
                        newLap = 1;
                        break;
                    case MW_TYPE_LOG_PAUSE:
                        MwSavingPause mspa = (MwSavingPause) obj;
                        // The pause is placed at the last point's position. It is written without
                        // coordinates only when both stored values are zero, which is also the
                        // case before any positioned record.
                        if(last_lat == 0 && last_lon == 0){
                            pw.println("<trkpt>");
                        }else {
                            pw.println("<trkpt lat=\"" + (last_lat / 1E06) + "\" lon=\"" + (last_lon / 1E06) + "\">");
                        }
                        pw.println("<extensions><gpxtpx:TrackPointExtension>");
                        pw.println("<gpxtpx:pause>1</gpxtpx:pause>");
                        pw.println("</gpxtpx:TrackPointExtension></extensions>");
                        // Reuses the outer date variable; the metadata has already been written,
                        // so nothing else reads it again.
                        date = new Date(mspa.utc * 1000);
                        pw.println("<time>" + TIMESTAMP_FORMAT.format(date) + "</time>");
                        pw.println("</trkpt>");
                        break;
                    case MW_TYPE_LOG_CONTINUE:
                        MwSavingContinue msco = (MwSavingContinue) obj;
                        // A continue marker is placed the same way as a pause but carries no pause
                        // extension.
                        if(last_lat == 0 && last_lon == 0){
                            pw.println("<trkpt>");
                        }else {
                            pw.println("<trkpt lat=\"" + (last_lat / 1E06) + "\" lon=\"" + (last_lon / 1E06) + "\">");
                        }
                        date = new Date(msco.utc * 1000);
                        pw.println("<time>" + TIMESTAMP_FORMAT.format(date) + "</time>");
                        pw.println("</trkpt>");
                        break;
                    case MW_TYPE_LOG_INDOOR:
                    {
                        MwSavingLogIndoor mswi = (MwSavingLogIndoor) obj;
                        // Indoor records have no position, so the point carries only a time and,
                        // when needed, extensions.
                        pw.println("<trkpt>");
                        if(newLap == 1 || mswi.hr > 0) {
                            pw.println("<extensions><gpxtpx:TrackPointExtension>");
                            if(mswi.hr > 0)
                                pw.println("<gpxtpx:hr>"+mswi.hr+"</gpxtpx:hr>");
                            if(newLap == 1){
                                newLap = 0;
                                pw.println("<gpxtpx:lap>1</gpxtpx:lap>");
                                if(last_laptime > 0)
                                    pw.println("<gpxtpx:lap_elapsed>"+last_laptime+"</gpxtpx:lap_elapsed>");
                                if(last_lap_dist > 0)
                                    pw.println("<gpxtpx:lap_dist>"+last_lap_dist+"</gpxtpx:lap_dist>");
                                pw.println("<gpxtpx:lap_steps>"+last_lap_steps+"</gpxtpx:lap_steps>");
                            }
                            pw.println("</gpxtpx:TrackPointExtension></extensions>");
                        }

                        Date date1 = new Date(mswi.utc * 1000);
                        pw.println("<time>" + TIMESTAMP_FORMAT.format(date1) + "</time>");
                        pw.println("</trkpt>");
                    }
                    break;
                    case MW_TYPE_LOG_INDOOR_BIKE:
                    {
                        MwSavingLogIndoorBike mswi = (MwSavingLogIndoorBike) obj;
                        pw.println("<trkpt>");
                        // As with bike points, cadence alone opens the extensions block.
                        if(newLap == 1 || mswi.hr > 0 || mswi.cad > 0) {
                            pw.println("<extensions><gpxtpx:TrackPointExtension>");
                            if(mswi.hr > 0)
                                pw.println("<gpxtpx:hr>"+mswi.hr+"</gpxtpx:hr>");
                            if(mswi.cad > 0)
                                pw.println("<gpxtpx:rpm>"+mswi.cad+"</gpxtpx:rpm>");
                            if(newLap == 1){
                                newLap = 0;
                                pw.println("<gpxtpx:lap>1</gpxtpx:lap>");
                                if(last_laptime > 0)
                                    pw.println("<gpxtpx:lap_elapsed>"+last_laptime+"</gpxtpx:lap_elapsed>");
                                if(last_lap_dist > 0)
                                    pw.println("<gpxtpx:lap_dist>"+last_lap_dist+"</gpxtpx:lap_dist>");
                            }
                            pw.println("</gpxtpx:TrackPointExtension></extensions>");
                        }

                        Date date1 = new Date(mswi.utc * 1000);
                        pw.println("<time>" + TIMESTAMP_FORMAT.format(date1) + "</time>");
                        pw.println("</trkpt>");
                    }
                    break;
                }
                // Only point records update old_type, so the split test on the next iteration
                // compares against the last real point.
                if(obj.type != MW_TYPE_LAP && obj.type != MW_TYPE_LOG_PAUSE && obj.type != MW_TYPE_LOG_CONTINUE)
                    old_type = obj.type;
            }
            pw.println("</trkseg>");
            pw.println("</trk>");
            pw.println("</gpx>");
            // close flushes everything before checkError runs; checkError returns true when any
            // write failed, so the result is inverted. The second close in finally has no further
            // effect.
            pw.close();
            return !pw.checkError();
            } finally {
                pw.close();
            }
        } catch (FileNotFoundException e) {
            // Only FileNotFoundException is caught here; PrintWriter reports write errors through
            // checkError rather than by throwing.
            Log.e("MyTracks", "Failed to open output file.", e);
            return false;
        }
    }

    /**
     * Clears the summary slots, so no summary is available until the next read.
     */
    public void reset(){
        // Also clears the error flag and the record list; _summary_num and bIsMultiSport keep
        // their old values until the next read or write.
        _err = false;
        _summary = new MwSavingSummary[5];
        _logs.clear();
    }

    /**
     * Little-endian signed decode: every byte but the last is masked to 0 to 255 and the last
     * keeps its sign, giving the two's complement value of nBytes bytes. For example, 0x18, 0xFC
     * gives 24 + (-4 << 8) = -1000. With nBytes 1 the result is simply the signed byte.
     */
    static public int byte2Int(byte[] b, int addr, int nBytes)
    {
        int dst = 0;
        for(int i = 0; i< nBytes; i++) {
            int value = 0;
            if(i < (nBytes -1))
                value = (b[addr+i] & 0xFF);
            else
                value = b[addr+i];
            dst += (value << (i*8));
        }
        return dst;
    }

    /**
     * Little-endian decode with every byte masked, so no byte is sign-extended. For example, 0x10,
     * 0x27, 0x00, 0x00 gives 16 + 39 * 256 = 10000.
     */
    static public long byte2Long(byte[] b, int addr, int nBytes)
    {
        long dst = 0;
        int multi = 1;
        for(int i = 0; i< nBytes; i++) {
            int value = 0;
            value = (b[addr+i] & 0xFF);
            dst += (value * multi);
            // For the four bytes of a timestamp, multi takes the values 1, 256, 65536 and 16777216
            // in turn.
            multi *= 256;
        }
        return dst;
    }
}
