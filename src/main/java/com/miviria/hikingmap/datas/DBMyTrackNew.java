/*
 * Stores one row per track record, keyed by uid and a unique rid, in a local SQLite table, and
 * turns rows back into TrainingRecord.Map objects. insertMap works out each track's bound diagonal
 * in metres and stores it in max_len. The query methods filter on that column, and getMap compares
 * it with MARKER_DIST to decide whether to parse the full coordinate list. Every read goes through
 * getCursor, which always selects the same columns in the same order, so the shared
 * ColumnIndexCache can reuse indices across cursors. Callers must close the cursors that getCursor
 * returns.
 */
package com.miviria.hikingmap.datas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.ArrayMap;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class DBMyTrackNew extends SQLiteOpenHelper {
    private static final String TAG = DBMyTrackNew.class.getSimpleName();

    public final static String DB_NAME = "DBMyTrackNew.db";//database name
    private static final int DB_VERSION = 4;//database version
    public final static String TABLE_NAME = "DBMyTrackNew";//table name
    public final static String _ID = "_id";//serial ID
    public final static String COLUMN_UID = "uid";//user ID
    public final static String COLUMN_RID = "rid";//training record ID
    public final static String COLUMN_RACE_TYPE = "race_type";//race type
    public final static String COLUMN_MAP_BOUND = "map_bound";//map bound
    public final static String COLUMN_MAP_COOR = "map_coor";//map coordinates
    public final static String COLUMN_LAT_MARKER = "lat_marker";//marker lat
    public final static String COLUMN_LNG_MARKER = "lng_marker";//marker lng
    public final static String COLUMN_LAT_MIN = "lat_min";//map bound lat min
    public final static String COLUMN_LNG_MIN = "lng_min";//map bound lng min
    public final static String COLUMN_LAT_MAX = "lat_max";//map bound lat max
    public final static String COLUMN_LNG_MAX = "lng_max";//map bound lng max
    public final static String COLUMN_MAX_LEN = "max_len";//max bound length
    public final static String COLUMN_CREATE_TIME = "create_time";//create time

    /**
     * Boundary in metres, since it is compared with the Location.distanceBetween result stored in
     * max_len. getMap and countTotalTracks treat max_len <= 30000 as a short track and anything
     * above it as long.
     */
    public final static int MARKER_DIST = 30*1000;//short or long

    /**
     * Shared by every cursor this helper reads. It stays valid only because getCursor always
     * selects the same column list.
     */
    private ColumnIndexCache cache = new ColumnIndexCache();

    public DBMyTrackNew(Context context) {
        //run auto create/upgrade method while open db
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * create track table
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // rid is unique across the whole table, not per uid. max_len defaults to 0, so a row
        // inserted without bounds counts as short in getMap and countTotalTracks.
        String sqlCreate = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_UID + " LONG, " +
                COLUMN_RID + " LONG NOT NULL unique, " +
                COLUMN_RACE_TYPE + " INTEGER DEFAULT 0, " +
                COLUMN_MAP_BOUND + " TEXT, " +
                COLUMN_MAP_COOR + " TEXT, " +
                COLUMN_LAT_MARKER + " FLOAT, " +
                COLUMN_LNG_MARKER + " FLOAT, " +
                COLUMN_LAT_MIN + " FLOAT, " +
                COLUMN_LNG_MIN + " FLOAT, " +
                COLUMN_LAT_MAX + " FLOAT, " +
                COLUMN_LNG_MAX + " FLOAT, " +
                COLUMN_MAX_LEN + " FLOAT DEFAULT 0, " +
                COLUMN_CREATE_TIME + " INTEGER NOT NULL)";

        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // If anything throws, setTransactionSuccessful is skipped, so endTransaction does not
        // commit the drop and recreate. Both branches drop the table, so any version change
        // discards every stored track.
        db.beginTransaction();
        try {
            Log.e(TAG, "onUpgrade newVersion: " + newVersion + ", oldVersion: " + oldVersion);

            if (newVersion > oldVersion)
            {
                Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", special handle");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

                onCreate(db);
            }else
            {
                Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

                onCreate(db);
            }

            db.setTransactionSuccessful();
        }catch (Exception e)
        {
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Maps a column name to the index from the first cursor that asked for it. A missing column
     * caches -1, and that value is reused until clear is called.
     */
    public class ColumnIndexCache {
        private ArrayMap<String, Integer> mMap = new ArrayMap<>();

        public int getColumnIndex(Cursor cursor, String columnName) {
            if (!mMap.containsKey(columnName))
                mMap.put(columnName, cursor.getColumnIndex(columnName));
            return mMap.get(columnName);
        }

        public void clear() {
            mMap.clear();
        }
    }

    /**
     * Builds a Map from the cursor's current row. If any read or parse throws, the exception is
     * swallowed and the partly filled map is returned, never null.
     */
    private TrainingRecord.Map getMap(Cursor cursor, boolean checkShort)
    {
        TrainingRecord.Map map = new TrainingRecord.Map();

        try {
            String rid = cursor.getString(cache.getColumnIndex(cursor, COLUMN_RID));
            map.setRecord_id(Long.valueOf(rid));
            map.setRaceType(cursor.getInt(cache.getColumnIndex(cursor, COLUMN_RACE_TYPE)));
            float lat = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_LAT_MARKER));
            float lng = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_LNG_MARKER));
            map.setLatLngMarker(new LatLng(lat, lng));
            float max_len = cursor.getFloat(cache.getColumnIndex(cursor, COLUMN_MAX_LEN));
            map.setType(0);
            // Example: max_len 12000 with checkShort true gives type 1 and skips parsing the
            // coordinate text. With checkShort false, or max_len 45000, the type stays 0 and the
            // coordinates are parsed.
            if(max_len <= MARKER_DIST && checkShort) {
                map.setType(1);
            }else
            {
                map._coordinates = TrainingRecord.Map.parseCoordinates(cursor.getString(cache.getColumnIndex(cursor, COLUMN_MAP_COOR)));
                Log.e(TAG, "getMap rid: " + rid + ", maxLen: " + max_len + ", coor: " + map._coordinates.size());
            }

            // Bounds are parsed for every row, short or long.
            map._bounds = TrainingRecord.Map.parseBounds(cursor.getString(cache.getColumnIndex(cursor, COLUMN_MAP_BOUND)));
        }catch (Exception e)
        {

        }

        return map;
    }

    /**
     * Matches on both uid and rid. Because rid is unique on its own, a rid already stored under
     * another uid passes this check and then makes insertOrThrow throw.
     */
    private boolean checkBeforeInsert(long uid, long rid)
    {
        Cursor cursor = getCursor(COLUMN_UID + " = " + uid + " AND " + COLUMN_RID + " = " + rid, null, null);

        boolean exists = (cursor != null) && (cursor.getCount() > 0);
        if (cursor != null)
            cursor.close();
        return exists;
    }

    /**
     * add records into DB
     *
     * @param uid
     * @return the row ID of the newly inserted row, or -1 if the record already exists or the database is unavailable
     */
    public long insertMap(Long uid, Long rid, TrainingRecord.Map map) {

        // Returns -1 without writing when the same uid and rid pair is already stored.
        if(checkBeforeInsert(uid, rid))
        {
            Log.e(TAG, "checkBeforeInsert rid: " + rid + " is exist!");
            return -1;
        }

        ContentValues values = new ContentValues();

        values.put(DBMyTrackNew.COLUMN_UID, uid);
        values.put(DBMyTrackNew.COLUMN_RID, rid);
        values.put(DBMyTrackNew.COLUMN_RACE_TYPE, map.getRaceType());
        values.put(DBMyTrackNew.COLUMN_MAP_COOR, map.getMapCoorStr());
        values.put(DBMyTrackNew.COLUMN_MAP_BOUND, map.getMapBoundStr());
        if(map.getLatLngMarker()!= null) {
            values.put(COLUMN_LAT_MARKER, map.getLatLngMarker().latitude);
            values.put(COLUMN_LNG_MARKER, map.getLatLngMarker().longitude);
        }

        // Reads both bound corners. When either is null, the min, max and max_len columns are left
        // out and take their defaults (max_len 0).
        LatLng min = map._bounds[0];
        LatLng max = map._bounds[1];
        if(min != null && max != null) {
            values.put(COLUMN_LAT_MIN, min.latitude);
            values.put(COLUMN_LNG_MIN, min.longitude);
            values.put(COLUMN_LAT_MAX, max.latitude);
            values.put(COLUMN_LNG_MAX, max.longitude);

            float[] results = new float[1];
            // The straight-line distance in metres between the south-west and north-east corners
            // becomes max_len. For example, a 12000 m diagonal later classifies the track as
            // short.
            Location.distanceBetween(min.latitude, min.longitude, max.latitude, max.longitude, results);
            values.put(COLUMN_MAX_LEN, results[0]);
        }

        values.put(DBMyTrackNew.COLUMN_CREATE_TIME, System.currentTimeMillis());

        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // insertOrThrow raises SQLiteException on a constraint failure instead of returning
            // -1.
            return db.insertOrThrow(
                    DBMyTrackNew.TABLE_NAME,
                    null, values);
        }

        return -1;
    }

    public void closeDB()
    {
        // Closes the helper's shared connection, so later calls reopen it through
        // getReadableDatabase or getWritableDatabase.
        SQLiteDatabase db = getReadableDatabase();
        if(db != null && db.isOpen())
            db.close();
    }

    public void cleanDB()
    {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.delete(DBMyTrackNew.TABLE_NAME, null, null);
            Log.e(TAG, "cleanDB >>> " + DBMyTrackNew.TABLE_NAME);
        }
    }

    /**
     * Returns null if opening the database or running the query throws. The where string is used
     * as raw SQL with no bind arguments.
     */
    private Cursor getCursor(String where, String order, String limit)
    {
        String cols[] = { _ID,
                COLUMN_UID,
                COLUMN_RID,
                COLUMN_RACE_TYPE,
                COLUMN_MAP_BOUND,
                COLUMN_MAP_COOR,
                COLUMN_LAT_MARKER,
                COLUMN_LNG_MARKER,
                COLUMN_LAT_MIN,
                COLUMN_LNG_MIN,
                COLUMN_LAT_MAX,
                COLUMN_LNG_MAX,
                COLUMN_MAX_LEN,
                COLUMN_CREATE_TIME};

        try {
            SQLiteDatabase db = getWritableDatabase();
            if(db != null)
                return db.query(DBMyTrackNew.TABLE_NAME, cols, where, null, null, null, order, limit);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * query the user's tracks whose bound length is at least minLen and below maxLen (0 means no upper limit)
     *
     * @return the list of records
     */
    public ArrayList<TrainingRecord.Map> getMyTracks(long uid, int minLen, int maxLen) {
        long t1 = System.currentTimeMillis();
        ArrayList<TrainingRecord.Map> records = new ArrayList<>();

        // Example: uid 5, minLen 30000, maxLen 0 gives "uid = 5 AND max_len >= 30000". With maxLen
        // 60000 it adds "AND max_len < 60000", so the range is half-open.
        String where = COLUMN_UID + " = " + uid + " AND ";
        if(maxLen == 0)
        {
            where += COLUMN_MAX_LEN + " >= " + minLen;
        }else
        {
            where += COLUMN_MAX_LEN + " >= " + minLen + " AND " + COLUMN_MAX_LEN + " < " + maxLen;
        }

        Log.e(TAG, "getMyTracks where: " + where);

        // Ordering by _id gives insertion order. getMap runs with checkShort true, so short tracks
        // come back without coordinates.
        Cursor cursor = getCursor(where,
                _ID + " ASC",
                null);

        int total = 0;
        if (cursor != null) {
            total = cursor.getCount();

            while (cursor.moveToNext()) {
                TrainingRecord.Map map = getMap(cursor, true);
                if (map != null) {
                    records.add(map);
                }
            }
            cursor.close();
        }

        long t2 = System.currentTimeMillis();
        Log.e(TAG, "getMyTracks: " + total + ", processTime: " + (t2 - t1));

        return records;
    }

    /**
     * query the latest record ID of the user
     *
     * @return the record ID, or 0 if none
     */
    public long getMyTracksLastRid(long uid) {
        long rid = 0;

        String where = COLUMN_UID + " = " + uid;
        // Sorting rid descending with limit "1" leaves at most one row, so the loop runs at most
        // once. rid stays 0 when the user has no tracks.
        Cursor cursor = getCursor(where,
                COLUMN_RID + " DESC",
                "1");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                rid = cursor.getLong(cache.getColumnIndex(cursor, COLUMN_RID));
            }

            closeDB();
            cursor.close();
        }

        Log.e(TAG, "getMyTracksLastRid: " + rid);

        return rid;
    }

    /**
     * The two branches split on the same boundary as getMap, so short plus long counts cover every
     * row of the uid that has a non-null max_len.
     */
    public int countTotalTracks(long uid, boolean checkShort)
    {
        String where = COLUMN_UID + " = " + uid;
        if(checkShort) {
            where += " AND " + COLUMN_MAX_LEN + " <= " + MARKER_DIST;
        }else
        {
            where += " AND " + COLUMN_MAX_LEN + " > " + MARKER_DIST;
        }
        Cursor cursor = getCursor(where, null, null);

        int total = 0;
        if (cursor != null) {
            total = cursor.getCount();
            cursor.close();
        }

        Log.e(TAG, "countTotalTracks where: " + where + ", res: " + total);

        return total;
    }

    public ArrayList<TrainingRecord.Map> getMapByNew(ArrayList<Long> rids) {
        long t1 = System.currentTimeMillis();
        ArrayList<TrainingRecord.Map> maps = new ArrayList<>();

        // An empty list skips querying and returns an empty result.
        if (rids.size() > 0) {

            String where = "";

            // Builds a "rid = a OR rid = b ..." filter, flushing a query whenever the text grows
            // past 900 characters to keep each statement short.
            for (int i = 0; i < rids.size(); i++) {
                // clause without the trailing " OR "
                String clause = where + COLUMN_RID + " = " + String.valueOf(rids.get(i));
                if (i != rids.size() - 1)
                    where = clause + " OR ";
                else
                    where = clause;

                // The flush queries clause, which is where without its trailing " OR ", then
                // restarts with an empty filter. For example, if the filter reaches 900 characters
                // at the 40th id, ids 1 to 40 are fetched here and the next batch starts at id 41.
                if(where.length() >= 900)
                {
                    Cursor cursor = getCursor(clause, null, null);

                    if(cursor != null) {
                        while (cursor.moveToNext()) {
                            TrainingRecord.Map map = getMap(cursor, false);
                            maps.add(map);
                        }

                        cursor.close();
                    }

                    where = "";
                }
            }

            // Fetches whatever ids remain after the last flush. These rows are read with
            // checkShort false, so coordinates are always parsed.
            if(where != "") {
                Cursor cursor = getCursor(where, null, null);

                if(cursor != null) {
                    while (cursor.moveToNext()) {
                        TrainingRecord.Map map = getMap(cursor, false);
                        maps.add(map);
                    }

                    cursor.close();
                }
            }
        }

        long t2 = System.currentTimeMillis();
        Log.e(TAG, "getMapByNew maps: " + maps.size() + ", processTime: " + (t2 - t1));

        return maps;
    }
}
