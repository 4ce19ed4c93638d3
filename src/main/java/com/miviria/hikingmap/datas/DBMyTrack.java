/*
 * Stores hiking map records (trails, peaks, points of interest and the user's own tracks) in one
 * SQLite table and turns rows back into TrainingRecord.Map objects. Writes go through insertMap or
 * bulkMaps, which also store each record's bounding box corners and the distance between those
 * corners in max_len. Reads build a WHERE string, run it through getCursor (or the similar query
 * in searchMapByName) with a fixed 18-column projection, and convert each row with getMap or
 * getMapOsm. Those converters share one ColumnIndexCache, so they rely on every cursor having the
 * same column order.
 */
package com.miviria.hikingmap.datas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.ArrayMap;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miviria.hikingmap.utils.consts.Consts;

import java.util.ArrayList;

public class DBMyTrack extends SQLiteOpenHelper {
    private static final String TAG = DBMyTrack.class.getSimpleName();
    public static final String DB_NAME = "DBMyTrack.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which adds
     * the osm_city column.
     */
    private static final int DB_VERSION = 3;
    public static final String TABLE_NAME = "DBMyTrack";

    public static final String _ID = "_id";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_RID = "rid";
    public static final String COLUMN_OSM_NAME = "osm_name";
    public static final String COLUMN_OSM_TYPE = "osm_type";
    public static final String COLUMN_OSM_CITY = "osm_city";
    public static final String COLUMN_OSM_LV = "osm_lv";
    public static final String COLUMN_RACE_TYPE = "race_type";

    /**
     * Both hold text made by the Map's getMapBoundStr/getMapCoorStr and read back with
     * parseBounds, parseCoordinates and parseEle.
     */
    public static final String COLUMN_MAP_BOUND = "map_bound";
    public static final String COLUMN_MAP_COOR = "map_coor";

    public static final String COLUMN_LAT_MARKER = "lat_marker"; //marker.latitude
    public static final String COLUMN_LNG_MARKER = "lng_marker"; //marker.longitude
    public static final String COLUMN_LAT_MIN = "lat_min"; //bounds.southwest.latitude
    public static final String COLUMN_LNG_MIN = "lng_min"; //bounds.southwest.longitude
    public static final String COLUMN_LAT_MAX = "lat_max"; //bounds.northeast.latitude
    public static final String COLUMN_LNG_MAX = "lng_max"; //bounds.northeast.longitude

    /**
     * Distance in meters between the southwest and northeast bound corners, from
     * Location.distanceBetween; it stays at its default 0 when a record has no bounds.
     */
    public static final String COLUMN_MAX_LEN = "max_len";
    public static final String COLUMN_CREATE_TIME = "create_time";

    /**
     * Compared against max_len in getMap: in lite mode a record whose corner-to-corner distance is
     * 30000 m or less gets no coordinates loaded.
     */
    public static final int MARKER_DIST = 30000;//畫marker and trail的距離範圍

    //OSM
    public static final int OSM_WAY = 1;//小徑
    /**
     * These codes are matched against osm_lv, osm_type and race_type in different queries, so the
     * same number can mean a level, a type or a race type.
     */
    public static final int OSM_PEAK = 2;//頂峰
    public static final int OSM_POI = 3;
    public static final int OSM_TRACK = 4;//track

    public DBMyTrack(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Holds column positions by name for every read in this helper. The cached positions stay
     * correct only because every query uses the same 18-column projection.
     */
    private ColumnIndexCache cache = new ColumnIndexCache();

    public class ColumnIndexCache {

        private ArrayMap<String, Integer> mMap = new ArrayMap<>();

        /**
         * The first lookup of a name asks the cursor and stores the result, even -1 for a missing
         * column. Later lookups return the stored number without looking at the cursor they are
         * given.
         */
        public int getColumnIndex(Cursor cursor, String columnName) {

            if (!mMap.containsKey(columnName))

                mMap.put(columnName, cursor.getColumnIndex(columnName));
            return mMap.get(columnName);

        }

        public void clear() {
            mMap.clear();
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create_time is NOT NULL, so every insert must supply it; both insert paths set it to the
        // current time in milliseconds.
        String sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (").
                append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").
                append(COLUMN_UID).append(" LONG, ").
                append(COLUMN_RID).append(" LONG, ").
                append(COLUMN_OSM_NAME).append(" TEXT, ").
                append(COLUMN_OSM_TYPE).append(" INTEGER DEFAULT 0, ").
                append(COLUMN_OSM_CITY).append(" TEXT, ").
                append(COLUMN_OSM_LV).append(" INTEGER DEFAULT 0, ").
                append(COLUMN_RACE_TYPE).append(" INTEGER DEFAULT 0, ").
                append(COLUMN_MAP_BOUND).append(" TEXT, ").
                append(COLUMN_MAP_COOR).append(" TEXT, ").
                append(COLUMN_LAT_MARKER).append(" FLOAT, ").
                append(COLUMN_LNG_MARKER).append(" FLOAT, ").
                append(COLUMN_LAT_MIN).append(" FLOAT, ").
                append(COLUMN_LNG_MIN).append(" FLOAT, ").
                append(COLUMN_LAT_MAX).append(" FLOAT, ").
                append(COLUMN_LNG_MAX).append(" FLOAT, ").
                append(COLUMN_MAX_LEN).append(" FLOAT DEFAULT 0, ").
                append(COLUMN_CREATE_TIME).append(" INTEGER NOT NULL").
                append(")").
                toString();
        // IF NOT EXISTS lets the else branch of onUpgrade call this after dropping the table
        // without risking a duplicate-table error.
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Migrating data to a new version
        db.beginTransaction();
        try {
            Log.e(TAG, "onUpgrade newVersion: " + newVersion + ", oldVersion: " + oldVersion);
            // Any upgrade, from whatever older version, runs the same ALTER that adds osm_city.
            // Fresh installs already have the column from onCreate.
            if (newVersion > oldVersion) {
                // Version specific
                Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", special handle");
                String sql = new StringBuilder()
                        .append("ALTER TABLE ").append(TABLE_NAME)
                        .append(" ADD COLUMN ").append(COLUMN_OSM_CITY).append(" TEXT").toString();
                db.execSQL(sql);
            } else {
                Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The error is only printed. Because setTransactionSuccessful was skipped,
            // endTransaction rolls the work back and the table stays as it was.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds a Map from the cursor's current row. Any exception is caught and printed, so the map
     * is still returned with the fields set before the failure and defaults after it; this method
     * never returns null.
     */
    private TrainingRecord.Map getMap(Cursor cursor, boolean isLite) {
        TrainingRecord.Map map = new TrainingRecord.Map();
        try {
            String rid = cursor.getString(cache.getColumnIndex(cursor, COLUMN_RID));
            // rid is read as text and parsed, so a NULL or non-numeric rid throws here and leaves
            // the map almost empty.
            map.setRecord_id(Long.valueOf(rid));
            String osm_name = cursor.getString(cache.getColumnIndex(cursor, COLUMN_OSM_NAME));
            String osm_city = cursor.getString(cache.getColumnIndex(cursor, COLUMN_OSM_CITY));
            int osm_type = cursor.getInt(cache.getColumnIndex(cursor, COLUMN_OSM_TYPE));
            int osm_lv = cursor.getInt(cache.getColumnIndex(cursor, COLUMN_OSM_LV));
            Log.e(TAG, "getMap rid: " + rid + ", osmName: " + osm_name + ", osmType: " + osm_type + ", osmLv: " + osm_lv + ", osmCity: " + osm_city);
            map.setOsmName(osm_name);
            map.setOsmType(osm_type);
            map.setOsmLv(osm_lv);
            map.setOsmCity(osm_city);
            map.setRaceType(cursor.getInt(cache.getColumnIndex(cursor, COLUMN_RACE_TYPE)));

            float lat_marker = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_LAT_MARKER));
            float lng_marker = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_LNG_MARKER));
            LatLng latLngMarker = new LatLng(lat_marker, lng_marker);
            map.setLatLngMarker(latLngMarker);

            float len = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_MAX_LEN));
            // Type 0 means the coordinates were loaded, and type 1 means they were skipped.
            map.setType(0);
            // Short tracks in lite mode skip loading their coordinates
            if (len <= MARKER_DIST && isLite) {
                map.setType(1);
            } else {
                String mapCoor = cursor.getString(cache.getColumnIndex(cursor, COLUMN_MAP_COOR));
                map._coordinates = TrainingRecord.Map.parseCoordinates(mapCoor);
            }

            String mapBound = cursor.getString(cache.getColumnIndex(cursor, COLUMN_MAP_BOUND));
            // Bounds are parsed in both cases, so lite maps can still be placed and filtered by
            // area.
            map._bounds = TrainingRecord.Map.parseBounds(mapBound);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Same row mapping as getMap, except it always parses coordinates and also reads elevations
     * from the same map_coor text. It never sets the type field. Errors are caught in the same
     * way, so the result is never null.
     */
    private TrainingRecord.Map getMapOsm(Cursor cursor) {
        TrainingRecord.Map map = new TrainingRecord.Map();
        try {
            String rid = cursor.getString(cache.getColumnIndex(cursor, COLUMN_RID));
            map.setRecord_id(Long.valueOf(rid));
            String osm_name = cursor.getString(cache.getColumnIndex(cursor, COLUMN_OSM_NAME));
            String osm_city = cursor.getString(cache.getColumnIndex(cursor, COLUMN_OSM_CITY));
            int osm_type = cursor.getInt(cache.getColumnIndex(cursor, COLUMN_OSM_TYPE));
            int osm_lv = cursor.getInt(cache.getColumnIndex(cursor, COLUMN_OSM_LV));
            map.setOsmName(osm_name);
            map.setOsmType(osm_type);
            map.setOsmLv(osm_lv);
            map.setOsmCity(osm_city);
            map.setRaceType(cursor.getInt(cache.getColumnIndex(cursor, COLUMN_RACE_TYPE)));

            float lat_marker = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_LAT_MARKER));
            float lng_marker = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_LNG_MARKER));
            LatLng latLngMarker = new LatLng(lat_marker, lng_marker);
            map.setLatLngMarker(latLngMarker);

            String mapCoor = cursor.getString(cache.getColumnIndex(cursor, COLUMN_MAP_COOR));
            map._coordinates = TrainingRecord.Map.parseCoordinates(mapCoor);
            map._ets = TrainingRecord.Map.parseEle(mapCoor);

            String mapBound = cursor.getString(cache.getColumnIndex(cursor, COLUMN_MAP_BOUND));
            map._bounds = TrainingRecord.Map.parseBounds(mapBound);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns true when a row with this uid, rid and osm_type already exists. The numbers are
     * written straight into the WHERE text.
     */
    private boolean checkBeforeInsert(long uid, long rid, int type) {
        String where = new StringBuilder().append(COLUMN_UID).append(" = ").append(uid).
                append(" AND ").append(COLUMN_RID).append(" = ").append(rid).
                append(" AND ").append(COLUMN_OSM_TYPE).append(" = ").append(type).
                toString();
        Cursor cursor = getCursor(where, null, null);
        // Fetches the full rows only to count them, and closes the cursor before returning.
        boolean exists = (cursor != null) && (cursor.getCount() > 0);
        if (cursor != null)
            cursor.close();
        return exists;
    }

    /**
     * Inserts every map in one transaction. db.insert returns -1 on a failed row instead of
     * throwing, so one bad row does not stop the rest. An exception (for example from a missing
     * _bounds) skips setTransactionSuccessful, rolls back every row and reaches the caller, so
     * true is returned only after a commit.
     */
    public boolean bulkMaps(Long uid, ArrayList<TrainingRecord.Map> list) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (TrainingRecord.Map map : list) {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_UID, uid);
                cv.put(COLUMN_RID, map.getRecord_id());
                cv.put(COLUMN_OSM_NAME, map.getOsmName());
                cv.put(COLUMN_OSM_TYPE, map.getOsmType());
                cv.put(COLUMN_OSM_CITY, map.getOsmCity());
                cv.put(COLUMN_OSM_LV, map.getOsmLv());
                cv.put(COLUMN_RACE_TYPE, map.getRaceType());
                cv.put(COLUMN_MAP_COOR, map.getMapCoorStr());
                cv.put(COLUMN_MAP_BOUND, map.getMapBoundStr());
                // Without a marker the marker columns stay NULL.
                if (map.getLatLngMarker() != null) {
                    cv.put(COLUMN_LAT_MARKER, map.getLatLngMarker().latitude);
                    cv.put(COLUMN_LNG_MARKER, map.getLatLngMarker().longitude);
                }

                // _bounds must be a non-null array of at least two entries, southwest first and
                // northeast second. Otherwise this throws and the whole batch is rolled back.
                LatLng southwest = map._bounds[0];
                LatLng northeast = map._bounds[1];
                if (southwest != null && northeast != null) {
                    cv.put(COLUMN_LAT_MIN, southwest.latitude);
                    cv.put(COLUMN_LNG_MIN, southwest.longitude);
                    cv.put(COLUMN_LAT_MAX, northeast.latitude);
                    cv.put(COLUMN_LNG_MAX, northeast.longitude);

                    float distance[] = new float[1];
                    // distanceBetween writes the distance in meters into distance[0]. Example:
                    // corners 0.1° of latitude apart on the same longitude give about 11100, which
                    // is below MARKER_DIST, so lite reads skip this track's coordinates.
                    Location.distanceBetween(southwest.latitude, southwest.longitude, northeast.latitude, northeast.longitude, distance);
                    cv.put(COLUMN_MAX_LEN, distance[0]);
                }
                cv.put(COLUMN_CREATE_TIME, System.currentTimeMillis());
                db.insert(TABLE_NAME, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Single-row version of bulkMaps. It takes rid as an argument instead of map.getRecord_id(),
     * and returns the new row id, or -1 when no database is available.
     */
    public long insertMap(Long uid, Long rid, TrainingRecord.Map map) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_UID, uid);
        cv.put(COLUMN_RID, rid);
        cv.put(COLUMN_OSM_NAME, map.getOsmName());
        cv.put(COLUMN_OSM_TYPE, map.getOsmType());
        cv.put(COLUMN_OSM_CITY, map.getOsmCity());
        cv.put(COLUMN_OSM_LV, map.getOsmLv());
        cv.put(COLUMN_RACE_TYPE, map.getRaceType());
        cv.put(COLUMN_MAP_COOR, map.getMapCoorStr());
        cv.put(COLUMN_MAP_BOUND, map.getMapBoundStr());
        if (map.getLatLngMarker() != null) {
            cv.put(COLUMN_LAT_MARKER, map.getLatLngMarker().latitude);
            cv.put(COLUMN_LNG_MARKER, map.getLatLngMarker().longitude);
        }

        // As in bulkMaps, _bounds must hold two entries; rows without both corners keep NULL
        // bounds and max_len 0.
        LatLng southwest = map._bounds[0];
        LatLng northeast = map._bounds[1];
        if (southwest != null && northeast != null) {
            cv.put(COLUMN_LAT_MIN, southwest.latitude);
            cv.put(COLUMN_LNG_MIN, southwest.longitude);
            cv.put(COLUMN_LAT_MAX, northeast.latitude);
            cv.put(COLUMN_LNG_MAX, northeast.longitude);

            float distance[] = new float[1];
            Location.distanceBetween(southwest.latitude, southwest.longitude, northeast.latitude, northeast.longitude, distance);
            cv.put(COLUMN_MAX_LEN, distance[0]);
        }
        cv.put(COLUMN_CREATE_TIME, System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // insertOrThrow raises SQLException on a failed insert, where bulkMaps' insert would
            // return -1 instead.
            return db.insertOrThrow(TABLE_NAME, null, cv);
        }
        return -1;
    }

    /**
     * Closes the helper's shared connection. Any later get*Database call opens it again.
     * getReadableDatabase may open the database just so it can be closed.
     */
    public void closeDB() {
        SQLiteDatabase db = getReadableDatabase();
        if ((db != null) && (db.isOpen())) {
            db.close();
        }
    }

    public void cleanDB() {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // A null where clause deletes every row. SQLite's AUTOINCREMENT counter is kept, so
            // new _id values keep rising.
            db.delete(TABLE_NAME, null, null);
            Log.e(TAG, "cleanDB >>> " + TABLE_NAME);
        }
    }

  /**
   * Only rows whose race_type equals OSM_TRACK (4) are removed. Other records with the same rid
   * stay.
   */
  public void deleteTrack(String rid){
      String where = new StringBuilder().append(COLUMN_RID).append(" = ?").
              append(" AND ").append(COLUMN_RACE_TYPE).append(" = ").append(OSM_TRACK).
              toString();
      // rid is bound as a query argument rather than written into the SQL text.
      String[] whereArgs = new String[]{String.valueOf(rid)};
      SQLiteDatabase db = getWritableDatabase();
      if (db != null) {
          db.delete(TABLE_NAME, where, whereArgs);
          Log.e(TAG, "deleteTrack>> " + where + ", rid: " + rid);
      }
  }

    /**
     * Runs a raw WHERE text (no bound arguments) with the fixed projection and the given ORDER BY
     * and LIMIT. Any exception is printed and null is returned, so every caller must null-check
     * the cursor.
     */
    private Cursor getCursor(String where, String order, String limit) {
        Cursor cursor = null;
        final String[] COLUMNS = new String[]{
                DBMyTrack._ID,//0
                DBMyTrack.COLUMN_UID,//1
                DBMyTrack.COLUMN_RID,//2
                DBMyTrack.COLUMN_OSM_NAME,//3
                DBMyTrack.COLUMN_OSM_TYPE,//4
                DBMyTrack.COLUMN_OSM_CITY,//5
                DBMyTrack.COLUMN_OSM_LV,//6
                DBMyTrack.COLUMN_RACE_TYPE,//7
                DBMyTrack.COLUMN_MAP_BOUND,//8
                DBMyTrack.COLUMN_MAP_COOR,//9
                DBMyTrack.COLUMN_LAT_MARKER,//10
                DBMyTrack.COLUMN_LNG_MARKER,//11
                DBMyTrack.COLUMN_LAT_MIN,//12
                DBMyTrack.COLUMN_LNG_MIN,//13
                DBMyTrack.COLUMN_LAT_MAX,//14
                DBMyTrack.COLUMN_LNG_MAX,//15
                DBMyTrack.COLUMN_MAX_LEN,//16
                DBMyTrack.COLUMN_CREATE_TIME//17
        };

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null){
                cursor = db.query(DBMyTrack.TABLE_NAME, COLUMNS, where, null, null, null, order, limit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Returns records whose bounding box overlaps the visible area widened by 0.0001° on each
     * side. A box is kept unless it lies wholly north, south, east or west of the area.
     */
    public ArrayList<TrainingRecord.Map> searchOsmNew(LatLngBounds bounds, Float mapZoom) {
        double south = bounds.southwest.latitude;
        double west = bounds.southwest.longitude;
        double north = bounds.northeast.latitude;
        double east = bounds.northeast.longitude;
        double delta = 0.0001;
        south -= delta;
        west -= delta;
        north += delta;
        east += delta;

        ArrayList<TrainingRecord.Map> maps = new ArrayList<>();
        // Example: a view of latitude 24.0 to 24.5 gives north 24.5001, so a row with lat_min 24.6
        // is dropped. Rows with NULL bounds compare as NULL, so NOT leaves them NULL and they
        // never match.
        String where = new StringBuilder().
                append("NOT ").append(COLUMN_LAT_MIN).append(" > ").append(north).
                append(" AND NOT ").append(COLUMN_LAT_MAX).append(" < ").append(south).
                append(" AND NOT ").append(COLUMN_LNG_MIN).append(" > ").append(east).
                append(" AND NOT ").append(COLUMN_LNG_MAX).append(" < ").append(west).
                toString();

        // When zoomed out below Consts.ZOOM_LOCATION, only peaks and ways by level, or ways and
        // tracks by type, are returned, which keeps other points off a wide view.
        if (mapZoom < Consts.ZOOM_LOCATION) {
            where += " AND (" + COLUMN_OSM_LV + " = " + OSM_PEAK + " OR " + COLUMN_OSM_LV + " = " + OSM_WAY + "" +
                    " OR " + COLUMN_OSM_TYPE + " = " + OSM_WAY + " OR " + COLUMN_OSM_TYPE + " = " + OSM_TRACK + ")";
        }

        Cursor cursor = getCursor(where, _ID + " ASC", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TrainingRecord.Map map = getMapOsm(cursor);
                if (map != null)
                    maps.add(map);
            }
            cursor.close();
        }
        return maps;
    }

    /**
     * Same widened overlap test as searchOsmNew, limited to rows whose osm_lv is OSM_PEAK at every
     * zoom.
     */
    public ArrayList<TrainingRecord.Map> searchPeak(LatLngBounds bounds) {
        Log.e(TAG, "searchPeak bounds: " + bounds);
        double south = bounds.southwest.latitude;
        double west = bounds.southwest.longitude;
        double north = bounds.northeast.latitude;
        double east = bounds.northeast.longitude;
        double delta = 0.0001;
        south -= delta;
        west -= delta;
        north += delta;
        east += delta;

        ArrayList<TrainingRecord.Map> maps = new ArrayList<>();
        String where = new StringBuilder().
                append("NOT ").append(COLUMN_LAT_MIN).append(" > ").append(north).
                append(" AND NOT ").append(COLUMN_LAT_MAX).append(" < ").append(south).
                append(" AND NOT ").append(COLUMN_LNG_MIN).append(" > ").append(east).
                append(" AND NOT ").append(COLUMN_LNG_MAX).append(" < ").append(west).
                append(" AND ").append(COLUMN_OSM_LV).append(" = ").append(OSM_PEAK).
                toString();
        Log.e(TAG, "searchPeak where: " + where);
        Cursor cursor = getCursor(where, _ID + " ASC", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TrainingRecord.Map map = getMapOsm(cursor);
                if (map != null)
                    maps.add(map);
            }
            cursor.close();
        }
        return maps;
    }

    /**
     * Unlike the bounds searches, this one requires the record's box to lie strictly inside a
     * square around the point. The square's half-size is 0.02° when showLv is 2 or more and 0.05°
     * otherwise.
     */
    public ArrayList<TrainingRecord.Map> searchOsm(LatLng latLng, int showLv) {
        Log.e(TAG, "searchOsm showLv: " + showLv);
        double delta = showLv >= 2 ? 0.02 : 0.05;
        // latT and latD carry longitude limits, not latitudes. Example: center (24.00, 121.00)
        // with showLv 1 gives latitude 23.95 to 24.05 and longitude 120.95 to 121.05.
        double latL = latLng.latitude - delta;
        double latR = latLng.latitude + delta;
        double latT = latLng.longitude - delta;
        double latD = latLng.longitude + delta;

        ArrayList<TrainingRecord.Map> maps = new ArrayList<>();
        String where = new StringBuilder().
                append(COLUMN_LAT_MIN).append(" > ").append(latL).
                append(" AND ").append(COLUMN_LNG_MIN).append(" > ").append(latT).
                append(" AND ").append(COLUMN_LAT_MAX).append(" < ").append(latR).
                append(" AND ").append(COLUMN_LNG_MAX).append(" < ").append(latD).
                toString();
        Log.e(TAG, "getOsm center: " + latLng);
        Log.e(TAG, "getOsm where: " + where);
        Cursor cursor = getCursor(where, _ID + " ASC", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TrainingRecord.Map map = getMapOsm(cursor);
                if (map != null)
                    maps.add(map);
            }
            cursor.close();
        }
        return maps;
    }

    /**
     * Returns up to 500 rows of one uid and osm_type whose rid is greater than start, ordered by
     * _id. Passing a later start skips rows with smaller rids.
     */
    public ArrayList<TrainingRecord.Map> getOsm(long uid, long start, int type) {
        long t2 = 0;
        long t1 = System.currentTimeMillis();

        ArrayList<TrainingRecord.Map> maps = new ArrayList<>();

        String where = new StringBuilder(COLUMN_UID).append(" = ").append(uid).
                append(" AND ").append(COLUMN_RID).append(" > ").append(start).
                append(" AND ").append(COLUMN_OSM_TYPE).append(" = ").append(type).
                toString();

        Log.e(TAG, "getOsm where: " + where);
        Cursor cursor = getCursor(where, _ID + " ASC", "500");
        int count = 0;
        if (cursor != null) {
            // count is the number of rows the query matched, at most 500. It is used only for the
            // log.
            count = cursor.getCount();
            while (cursor.moveToNext()) {
                TrainingRecord.Map map = getMapOsm(cursor);
                if (map != null)
                    maps.add(map);
            }

            cursor.close();
        }

        t2 = System.currentTimeMillis() - t1;
        Log.e(TAG, "getOsm: " + count + ", processTime: " + t2);
        return maps;
    }

    /**
     * Returns the user's records whose max_len falls in a distance band: step is the inclusive
     * lower bound in meters, and count is the exclusive upper bound, with 0 meaning no upper
     * bound.
     */
    public ArrayList<TrainingRecord.Map> getMyTracks(long uid, int step, int count) {
        long t2 = 0;
        long t1 = System.currentTimeMillis();

        ArrayList<TrainingRecord.Map> maps = new ArrayList<>();

        String where = new StringBuilder(COLUMN_UID).append(" = ").append(uid).append(" AND ").toString();
        // Example: step 0 and count 30000 select tracks under 30 km, while step 30000 and count 0
        // select every record of at least 30 km.
        if (count == 0) {
            where += new StringBuilder(COLUMN_MAX_LEN).append(" >= ").append(step).toString();
        } else {
            where += new StringBuilder().
                    append(COLUMN_MAX_LEN).append(" >= ").append(step).
                    append(" AND ").append(COLUMN_MAX_LEN).append(" < ").append(count).
                    toString();
        }

        Log.e(TAG, "getMyTracks where: " + where);
        Cursor cursor = getCursor(where, _ID + " ASC", null);
        int size = 0;
        if (cursor != null) {
            size = cursor.getCount();
            while (cursor.moveToNext()) {
                // Lite mode means records at or under MARKER_DIST come back without coordinates.
                TrainingRecord.Map map = getMap(cursor, true);
                if (map != null)
                    maps.add(map);
            }

            cursor.close();
        }

        t2 = System.currentTimeMillis() - t1;
        Log.e(TAG, "getMyTracks: " + size + ", processTime: " + t2);
        return maps;
    }

    /**
     * Gets the largest rid stored for the user through ORDER BY rid DESC LIMIT 1, or 0 when the
     * user has none.
     */
    public long getMyTracksLastRid(long uid) {
        long res = 0;
        String where = new StringBuilder(COLUMN_UID).append(" = ").append(uid).toString();
        Cursor cursor = getCursor(where, COLUMN_RID + " DESC", "1");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                res = cursor.getLong(cache.getColumnIndex(cursor, COLUMN_RID));
            }

            // This closes the shared connection, so the next call on this helper opens the
            // database again.
            closeDB();
            cursor.close();
        }
        Log.e(TAG, "getMyTracksLastRid: " + res);
        return res;
    }

    /**
     * Same as getMyTracksLastRid but limited to one osm_type, so each type can track its own
     * latest rid.
     */
    public long getMyTracksLastRidNew(long uid, int type) {
        long res = 0;
        String where = new StringBuilder().append(COLUMN_UID).append(" = ").append(uid).
                append(" AND ").append(COLUMN_OSM_TYPE).append(" = ").append(type).toString();
        Log.e(TAG, "getMyTracksLastRidNew where>> " + where);
        Cursor cursor = getCursor(where, COLUMN_RID + " DESC", "1");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                res = cursor.getLong(cache.getColumnIndex(cursor, COLUMN_RID));
            }

            closeDB();
            cursor.close();
        }
        Log.e(TAG, "getMyTracksLastRid: " + res);
        return res;
    }

    /**
     * Counts by loading the matching rows with the full projection and reading the cursor's row
     * count.
     */
    public int countTotalTracks(long uid) {
        String where = new StringBuilder(COLUMN_UID).append(" = ").append(uid).toString();
        Cursor cursor = getCursor(where, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        Log.e(TAG, "countTotalTracks where: " + where + ", res: " + count);
        return count;
    }

    /**
     * Same counting method, limited to one osm_type.
     */
    public int countOsm(long uid, int type) {
        String where = new StringBuilder(COLUMN_UID).append(" = ").append(uid).
                append(" AND ").append(COLUMN_OSM_TYPE).append(" = ").append(type).
                toString();
        Cursor cursor = getCursor(where, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        Log.e(TAG, "countTotalTracks where: " + where + ", res: " + count);
        return count;
    }

    /**
     * Loads full records (coordinates included) for the given rids. It builds "rid = x OR ..."
     * chains and sends them in batches so that no WHERE text grows much past 900 characters.
     */
    public ArrayList<TrainingRecord.Map> getMapByNew(ArrayList<Long> rids) {
        long t2 = 0;
        long t1 = System.currentTimeMillis();

        ArrayList<TrainingRecord.Map> maps = new ArrayList<>();

        if (rids.size() > 0) {
            String where = "";
            for (int i = 0; i < rids.size(); i++) {
                // Condition so far without a trailing " OR "
                String cond = where + COLUMN_RID + " = " + String.valueOf(rids.get(i));
                if (i < rids.size() - 1) {
                    where = cond + " OR ";
                } else {
                    where = cond;
                }

                // Example: with five-digit rids each entry adds 15 characters ("rid = 12345 OR "),
                // so the 60th rid brings the text to 900 and those 60 rids are queried together.
                if (where.length() >= 900) {
                    Cursor cursor = getCursor(cond, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            TrainingRecord.Map map = getMap(cursor, false);
                            maps.add(map);
                        }
                        cursor.close();
                    }

                    where = "";
                }
            }

            // This compares references. It is false only while where still holds the "" literal it
            // was last set to, meaning no rids are left unsent.
            if (where != "") {
                Cursor cursor = getCursor(where, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        TrainingRecord.Map map = getMap(cursor, false);
                        maps.add(map);
                    }
                    cursor.close();
                }
            }
        }

        t2 = System.currentTimeMillis() - t1;
        Log.e(TAG, "getMapByNew maps: " + maps.size() + ", processTime: " + t2);
        return maps;
    }

    /**
     * Finds records whose osm_name contains name. The pattern is bound as an argument, but % and _
     * inside name still act as LIKE wildcards. SQLite's LIKE ignores case only for ASCII letters
     * by default.
     */
    public ArrayList<TrainingRecord.Map> searchMapByName(String name) {
        ArrayList<TrainingRecord.Map> maps = new ArrayList<TrainingRecord.Map>();
        String like = "%" + name + "%";
        String[] selectionArgs = new String[]{like};

        // Must list the same columns in the same order as getCursor, because the shared
        // ColumnIndexCache stores positions by name.
        final String[] COLUMNS = new String[]{
                DBMyTrack._ID,//0
                DBMyTrack.COLUMN_UID,//1
                DBMyTrack.COLUMN_RID,//2
                DBMyTrack.COLUMN_OSM_NAME,//3
                DBMyTrack.COLUMN_OSM_TYPE,//4
                DBMyTrack.COLUMN_OSM_CITY,//5
                DBMyTrack.COLUMN_OSM_LV,//6
                DBMyTrack.COLUMN_RACE_TYPE,//7
                DBMyTrack.COLUMN_MAP_BOUND,//8
                DBMyTrack.COLUMN_MAP_COOR,//9
                DBMyTrack.COLUMN_LAT_MARKER,//10
                DBMyTrack.COLUMN_LNG_MARKER,//11
                DBMyTrack.COLUMN_LAT_MIN,//12
                DBMyTrack.COLUMN_LNG_MIN,//13
                DBMyTrack.COLUMN_LAT_MAX,//14
                DBMyTrack.COLUMN_LNG_MAX,//15
                DBMyTrack.COLUMN_MAX_LEN,//16
                DBMyTrack.COLUMN_CREATE_TIME//17
        };

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                Cursor cursor = db.query(DBMyTrack.TABLE_NAME, COLUMNS, "osm_name Like ? ", selectionArgs, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        TrainingRecord.Map map = getMap(cursor, true);
                        if (map != null)
                            maps.add(map);
                    }

                    cursor.close();
                }
                // Lite rows, so short records have no coordinates. If there is no database or any
                // exception occurs, an empty list is returned instead.
                return maps;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<TrainingRecord.Map>();
    }

    /**
     * Collects the rid text of every row with race_type OSM_TRACK, in _id order.
     */
    public ArrayList<String> getTrackIds() {
        ArrayList<String> coors = new ArrayList<>();

        Cursor cursor = getCursor(COLUMN_RACE_TYPE + "=" + OSM_TRACK, _ID + " ASC", null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String rid = cursor.getString(cache.getColumnIndex(cursor, COLUMN_RID));
                    coors.add(rid);
                }
            } catch (SQLiteBlobTooBigException e) {
                Log.e(TAG, "getTrackIds read stopped early", e);
            } finally {
                cursor.close();
            }
        }
        return coors;
    }

    /**
     * Returns every OSM_TRACK row, newest _id first, with coordinates and elevations parsed by
     * getMapOsm.
     */
    public ArrayList<TrainingRecord.Map> getUploadTracks(){
        ArrayList<TrainingRecord.Map> maps = new ArrayList<>();

        Cursor cursor = getCursor(COLUMN_RACE_TYPE + "=" + OSM_TRACK, _ID + " DESC", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TrainingRecord.Map map = getMapOsm(cursor);
                if (map != null)
                    maps.add(map);
            }

            cursor.close();
        }

        return maps;
    }
}
