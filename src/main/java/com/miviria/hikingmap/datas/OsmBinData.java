/*
 * Serializes map items into one binary buffer: a fixed 256-byte summary header followed by item
 * records grouped by OSM type. transfer sorts the input by getOsmType into types 1, 2, 3 and 4,
 * writes the header from OsmSummary, then writes each group in that order through genBinData.
 * Types 1 and 4 become track records (a start record, one waypoint record per coordinate, an end
 * record), and types 2 and 3 become single point records. Items of any other type produce no
 * record, though they still cause the header to be written. Text is stored as two-byte UTF-16 code
 * units with the low byte first, through string2Unicode.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miviria.hikingmap.utils.consts.Consts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class OsmBinData {
    private final static String TAG = "OsmBinData";
    private final static Boolean DEBUG = false;

    private static final byte TRACK_CONTENT_OFFSET = 0x0;

    /**
     * Fixed part of a point record: type, size, OSM type, record id, latitude, longitude and ets;
     * the name bytes come on top of this in the size field.
     */
    private static final int TRACK_TYPE_POI_SIZE = 17; // 1 + 2 + 2 + 2 + 4 + 4 + 2
    private static final int TRACK_TYPE_END_SIZE = 3;  // 1 + 2

    /**
     * Matches the fixed bytes wayToRawData writes for a start record: 1 type + 2 id + 2 point
     * count + 4 × 4 bounds + 4 size + 2 checksum + 2 max ets + 2 min ets + 2 reserved = 33.
     */
    private static final int TRACK_TYPE_START_SIZE = 33;
    private static final int TRACK_TYPE_WP_SIZE = 1 + 2 * 4 + 2; // 11

    /**
     * Record type codes, written as the first byte of each record.
     */
    private static final int TRACK_TYPE_POI = 2;
    private static final int TRACK_TYPE_WP = 4;
    private static final int TRACK_TYPE_START = 5;
    private static final int TRACK_TYPE_END = 6;

    private static final byte DUMMY_BYTE = 0x0; // empty.. dummy


    private byte[] rawData;

    /**
     * Wraps a single item in a list so it goes through the same transfer path as newInstance.
     */
    public static OsmBinData newInstance2(TrainingRecord.Map map, LatLngBounds latLngBounds, String osmName) throws IOException {
        OsmBinData osmBinData = new OsmBinData();
        ArrayList<TrainingRecord.Map> tList = new ArrayList<>();
        tList.add(map);
        osmBinData.rawData = transfer(tList, latLngBounds, osmName);
        return osmBinData;
    }

    /**
     * rawData is null when maps is empty, because transfer then returns null.
     */
    public static OsmBinData newInstance(ArrayList<TrainingRecord.Map> maps, LatLngBounds latLngBounds, String osmName) throws IOException {
        OsmBinData osmBinData = new OsmBinData();
        osmBinData.rawData = transfer(maps, latLngBounds, osmName);
        return osmBinData;
    }

    /**
     * Each item lands in at most one group, and the group sets where its record goes, so all type
     * 1 records come before type 2, then 3, then 4, whatever the input order.
     */
    public static byte[] transfer(ArrayList<TrainingRecord.Map> maps, LatLngBounds latLngBounds, String osmName) throws IOException {
        ArrayList<TrainingRecord.Map> mapWays = new ArrayList<>();
        ArrayList<TrainingRecord.Map> mapPeaks = new ArrayList<>();
        ArrayList<TrainingRecord.Map> mapPois = new ArrayList<>();
        ArrayList<TrainingRecord.Map> mapUploadTracks = new ArrayList<>();

        for (TrainingRecord.Map map : maps) {
            if (map.getOsmType() == 1) {
                mapWays.add(map);
            }
            if (map.getOsmType() == 2) {
                mapPois.add(map);
            }
            if (map.getOsmType() == 3) {
                mapPeaks.add(map);
            }
            if (map.getOsmType() == 4) {
                mapUploadTracks.add(map);
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // With an empty list nothing is written and null is returned instead of an empty array, so
        // callers must check for null.
        if (maps.size() > 0) {
            out.write(OsmSummary.newInstance(maps, latLngBounds, osmName));

            if (mapWays.size() > 0) {
                out.write(genBinData(mapWays));
            }

            if (DEBUG) {
                Log.e(TAG, "    mapWays>> " + out.toByteArray().length);
            }

            if (mapPois.size() > 0) {
                out.write(genBinData(mapPois));
            }

            if (DEBUG) {
                Log.e(TAG, "    mapPeaks>> " + out.toByteArray().length);
            }

            if (mapPeaks.size() > 0) {
                out.write(genBinData(mapPeaks));
            }
            if (DEBUG) {
                Log.e(TAG, "    mapPeaks>> " + out.toByteArray().length);
            }

            if (mapUploadTracks.size() > 0) {
                out.write(genBinData(mapUploadTracks));
            }
            if (DEBUG) {
                Log.e(TAG, "    mapUploadTracks>> " + out.toByteArray().length);
            }

            out.flush();
            return out.toByteArray();
        }
        return null;
    }

    /**
     * Each char becomes exactly two bytes. BigInteger.toByteArray adds a leading zero sign byte
     * when the top byte's high bit is set, for example 0x9AD8 gives [0x00, 0x9A, 0xD8], and that
     * byte is dropped. A one-byte result gets a leading zero, so 'A' (0x41) gives [0x41], then
     * [0x00, 0x41], and after swapBytes [0x41, 0x00]. The buffer is max(allPlus, 2 × length)
     * bytes, so any room past the string stays zero.
     */
    public static byte[] string2Unicode(String string, int allPlus) {
        allPlus = Math.max(allPlus, string.length() * 2);
        if (DEBUG) {
            Log.e(TAG, "string2Unicode: " + string);
        }

        ByteBuffer rtnBuffer = ByteBuffer.allocate(allPlus);

        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            String unicode = Integer.toHexString(c);
            if (DEBUG) {
                Log.e(TAG, "  >> " + unicode);
            }
            byte[] bytes = new BigInteger(Integer.toHexString(c), 16).toByteArray();
            if (bytes[0] == 0x0) {
                byte[] bytes_new = new byte[bytes.length - 1];
                System.arraycopy(bytes, 1, bytes_new, 0, bytes.length - 1);
                if (DEBUG) {
                    Log.e(TAG, "  add 0");
                }
                bytes = bytes_new;
            }
            if (bytes.length == 1) {
                if (DEBUG) {
                    Log.e(TAG, "  add 0-1");
                }
                bytes = new byte[]{0x0, bytes[0]};
            }
            rtnBuffer.put(bytes);
        }
        // The bytes were put high byte first; swapping each pair stores every code unit low byte
        // first.
        byte[] rtnArray = swapBytes(rtnBuffer.array());

        if (DEBUG) {
            Log.e(TAG, "  >> " + Consts.byteArrayToHexString(rtnArray));
        }
        return rtnArray;
    }

    public byte[] getRawData() {
        return rawData;
    }

    /**
     * Swaps each adjacent pair, for example [1, 2, 3, 4] becomes [2, 1, 4, 3]; the input length
     * must be even, or the read of data[i + 1] falls outside the array.
     */
    public static byte[] swapBytes(byte[] data) {
        byte[] dest = new byte[data.length];
        for (int i = 0; i < data.length; i += 2) {
            dest[i] = data[i + 1];
            dest[i + 1] = data[i];
        }
        return dest;
    }

    /**
     * Writes one group's records in list order. The type check here picks the record layout, while
     * the grouping done in transfer only sets the order.
     */
    private static byte[] genBinData(ArrayList<TrainingRecord.Map> maps) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TrainingRecord.Map map : maps) {
            if (map.getOsmType() == 1 || map.getOsmType() == 4) {
                out.write(wayToRawData(map));
            }
            if (map.getOsmType() == 2 || map.getOsmType() == 3) {
                out.write(poiToRawData(map));
            }
        }
        out.flush();
        return out.toByteArray();
    }

    private static byte[] poiToRawData(TrainingRecord.Map map) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // start
        int size = TRACK_TYPE_POI_SIZE;
        int osmTypeStart = TRACK_TYPE_POI;
        out.write(Consts.byteDataInt(osmTypeStart, 1)); // record type
        String osmName = map.getOsmName();
        if (DEBUG) {
            Log.e(TAG, "osmName: " + osmName);
        }
        if (!TextUtils.isEmpty(osmName)) {
            // The size counts two bytes per name char, for example a 4-char name gives 17 + 8 =
            // 25, which matches the bytes string2Unicode appends below.
            size += osmName.length() * 2;
        }
        out.write(Consts.byteDataInt(size, 2));         // record size
        out.write(Consts.byteDataInt(map.getOsmType(), 2)); // osm type
        out.write(Consts.byteDataInt((int) map.getRecord_id(), 2)); // record id
        LatLng latLng = map.getLatLngMarker();
        out.write(Consts.latlngToByteArray(latLng.latitude));   // latitude
        out.write(Consts.latlngToByteArray(latLng.longitude));  // longitude
        // A point uses only the first ets value, or 0 when there is none.
        int ets = 0;
        if (map._ets != null && map._ets.length > 0) {
            ets = map._ets[0];
        }
        out.write(Consts.byteDataInt(ets, 2));                      // ets
        if (!TextUtils.isEmpty(osmName)) {
            out.write(string2Unicode(osmName, osmName.length() * 2));             // name as unicode
        }
        if (DEBUG) {
            Log.e(TAG, "poiToRawData>> " + Consts.byteArrayToHexString(out.toByteArray()));
        }
        if (DEBUG) {
            Log.e(TAG, "    >> " + out.toByteArray().length);
        }
        out.flush();
        return out.toByteArray();
    }

    private static byte[] wayToRawData(TrainingRecord.Map map) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // start
        int osmTypeStart = TRACK_TYPE_START;
        // Start record header; the fixed part written up to the two reserved bytes totals
        // TRACK_TYPE_START_SIZE bytes.
        out.write(Consts.byteDataInt(osmTypeStart, 1)); // record type
        out.write(Consts.byteDataInt((int) map.getRecord_id(), 2)); // record id
        ArrayList<LatLng> latLngs = map._coordinates;
        // The point count is always written, as 0 when there are no coordinates.
        out.write(Consts.byteDataInt(latLngs != null ? latLngs.size() : 0, 2)); // point count
        // _bounds needs at least two entries. When either is null, the whole track is replaced by
        // an empty array below, so no start, waypoint or end record is written.
        LatLng[] bounds = map._bounds;
        LatLng max = bounds[0];
        LatLng min = bounds[1];
        if (max != null && min != null) {
            double maxLat = min.latitude;
            double maxLng = min.longitude;
            double minLat = max.latitude;
            double minLng = max.longitude;
            out.write(Consts.latlngToByteArray(maxLat));
            out.write(Consts.latlngToByteArray(minLat));
            out.write(Consts.latlngToByteArray(maxLng));
            out.write(Consts.latlngToByteArray(minLng));
            // The size and checksum are written as zero placeholders.
            out.write(Consts.byteDataInt(0, 4));                      // size
            out.write(Consts.byteDataInt(0, 2));                      // checksum
            int maxStartEts = 0;
            int minStartEts = 0;
            if (map._ets != null && map._ets.length > 0) {
                // map._ets is scanned without reordering, so each waypoint keeps its own value.
                minStartEts = map._ets[0];
                maxStartEts = map._ets[0];
                for (int i = 1; i < map._ets.length; i++) {
                    minStartEts = Math.min(minStartEts, map._ets[i]);
                    maxStartEts = Math.max(maxStartEts, map._ets[i]);
                }
            }
            // The extremes of all ets values, or 0 and 0 when _ets is null or empty.
            out.write(Consts.byteDataInt(maxStartEts, 2));                      // max_start_ets
            out.write(Consts.byteDataInt(minStartEts, 2));                      // min_start_ets
            out.write(DUMMY_BYTE); // reserved
            out.write(DUMMY_BYTE); // reserved

            // A null coordinate writes no waypoint but still counts in the point count above. Each
            // waypoint takes the ets at the same index, so _ets needs at least as many entries as
            // _coordinates.
            if (latLngs != null && latLngs.size() > 0) {
                for (int i = 0; i < latLngs.size(); i++) {
                    LatLng latLng = latLngs.get(i);
                    if (latLng != null) {
                        out.write(wpToRawData(latLng, map._ets[i]));
                    }
                }
            }
            /* END */
            out.write(Consts.byteDataInt(TRACK_TYPE_END, 1)); // record type
            // The end record is the type byte plus two reserved bytes, TRACK_TYPE_END_SIZE = 3.
            out.write(DUMMY_BYTE); // reserved
            out.write(DUMMY_BYTE); // reserved
            out.flush();
            if (DEBUG) {
                Log.e(TAG, "TrackEnd");
            }
            return out.toByteArray();
        } else {
            // Without bounds the track adds no bytes, yet if it is type 1 the header's track count
            // still includes it.
            Log.e(TAG, "wayToRawData error! latLngBounds null");
            return new byte[0];
        }
    }

    /**
     * Waypoint record of TRACK_TYPE_WP_SIZE = 11 bytes: type, latitude, longitude and a two-byte
     * ets.
     */
    private static byte[] wpToRawData(LatLng latLng, int ets) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Consts.byteDataInt(TRACK_TYPE_WP, 1)); // D[1] : record type
        out.write(Consts.latlngToByteArray(latLng.latitude));   // D[2-5] : latitude_begin
        out.write(Consts.latlngToByteArray(latLng.longitude));  // D[6-9] : longitude_begin
        out.write(Consts.byteDataInt(ets, 2));                      // D[10-11] : elapsedRealtime
        out.flush();
        if (DEBUG) {
            Log.e(TAG, "wpToRawData>> " + Consts.byteArrayToHexString(out.toByteArray()));
        }
        if (DEBUG) {
            Log.e(TAG, "    >> " + out.toByteArray().length);
        }

        return out.toByteArray();
    }

    /**
     * Builds the fixed 256-byte header that opens the buffer; ByteBuffer.allocate zero-fills it,
     * so every byte after the name stays 0.
     */
    private static class OsmSummary {
        // 256 D[0] ~ D[255]
        public static final int TRACK_OFFSET = 256;

        public static byte[] newInstance(ArrayList<TrainingRecord.Map> maps, LatLngBounds latLngBounds, String osmName) throws IOException {
            ArrayList<TrainingRecord.Map> mapWays = new ArrayList<>();
            ArrayList<TrainingRecord.Map> mapPeaks = new ArrayList<>();
            ArrayList<TrainingRecord.Map> mapPois = new ArrayList<>();

            // Only types 1, 2 and 3 are counted; type 4 items add records to the body but no count
            // here.
            for (TrainingRecord.Map map : maps) {
                if (map.getOsmType() == 1) {
                    mapWays.add(map);
                }
                if (map.getOsmType() == 2) {
                    mapPois.add(map);
                }
                if (map.getOsmType() == 3) {
                    mapPeaks.add(map);
                }
            }
            ByteBuffer byteBuffer = ByteBuffer.allocate(TRACK_OFFSET);

            byteBuffer.put(Consts.byteDataInt(mapWays.size(), 2)); // D[0-1] : TrackNO
            byteBuffer.put(Consts.byteDataInt(0x0, 2));                // D[2-3] : reserved
            byteBuffer.put(Consts.byteDataInt(mapPeaks.size() + mapPois.size(), 2));    // D[4-5] : OsmNo
            byteBuffer.put(Consts.byteDataInt(0x0, 2));                // D[6-7] : reserved

            double maxLat = latLngBounds.northeast.latitude;
            double maxLng = latLngBounds.northeast.longitude;
            double minLat = latLngBounds.southwest.latitude;
            double minLng = latLngBounds.southwest.longitude;

            byteBuffer.put(Consts.latlngToByteArray(maxLat));  // D[8-11] : max latitude
            byteBuffer.put(Consts.latlngToByteArray(minLat));  // D[12-15] : min latitude
            byteBuffer.put(Consts.latlngToByteArray(maxLng));  // D[16-19] : max longitude
            byteBuffer.put(Consts.latlngToByteArray(minLng));  // D[20-23] : min longitude

            // Creation time in whole seconds since the epoch, cast to int.
            byteBuffer.put(Consts.byteDataInt((int) (System.currentTimeMillis() / 1000), 4));  // D[24-27] : create_time

            byteBuffer.put(Consts.byteDataInt(0x0, 4));  // D[28-31] : reserved

            byteBuffer.put(Consts.byteDataInt(0x0, 2));  // D[32-33] : reserved

            byteBuffer.put(Consts.byteDataInt(0x1, 1));  // D[34] format

            // Name length in bytes, two per char, for example 6 for a 3-char name.
            byteBuffer.put(Consts.byteDataInt(osmName.length() * 2, 1));  // D[35] name length

            // The name area is at least 24 bytes. Starting at byte 36 it has 220 bytes before the
            // buffer ends, so names of up to 110 chars fit, and a longer one makes put throw a
            // BufferOverflowException.
            byteBuffer.put(string2Unicode(osmName, 24)); // D[36-255]

            if (DEBUG) {
                Log.e(TAG, "OsmSummary>> " + Consts.byteArrayToHexString(byteBuffer.array()));
            }
            return byteBuffer.array();
        }
    }
}
