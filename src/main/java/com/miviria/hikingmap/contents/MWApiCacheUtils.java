package com.miviria.hikingmap.contents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The response cache of the backend clients: MWApi rows in the app's SQLite database, one row per
 * api id and query string.
 */
public class MWApiCacheUtils {
    private static final String DB_NAME = "MWApiCache.db";
    private static final int DB_VERSION = 1;
    static final String TABLE_NAME = "mwapi";
    static final String _ID = "_id";
    static final String COLUMN_MWAPI_ID = "mwapi_id";
    static final String COLUMN_Q_STR = "q_str";
    static final String COLUMN_R_STR = "r_str";

    private static DatabaseHelper s_helper = null;
    private static Context s_app_context = null;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_MWAPI_ID + " INTEGER NOT NULL, " +
                    COLUMN_Q_STR + " TEXT NOT NULL, " +
                    COLUMN_R_STR + " TEXT, " +
                    "UNIQUE (" + COLUMN_MWAPI_ID + ", " + COLUMN_Q_STR + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * All instances of one application share one helper, so every client uses the same
     * connection.
     */
    public MWApiCacheUtils(Context context) {
        Context app_context = context.getApplicationContext();
        synchronized (MWApiCacheUtils.class) {
            if (s_helper == null || s_app_context != app_context) {
                s_helper = new DatabaseHelper(app_context);
                s_app_context = app_context;
            }
        }
    }

    /**
     * The stored answer for this api id and query string, or null when there is none.
     */
    public MWApi queryApi(int mwApiId, String qStr) {
        SQLiteDatabase db = s_helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {COLUMN_R_STR},
                COLUMN_MWAPI_ID + "=? AND " + COLUMN_Q_STR + "=?",
                new String[] {String.valueOf(mwApiId), qStr}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                MWApi api = new MWApi();
                api.setMWApiId(mwApiId);
                api.setQStr(qStr);
                api.setRStr(cursor.getString(0));
                return api;
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Stores the answer, replacing the one kept for the same api id and query string.
     */
    public void updateApi(MWApi api) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MWAPI_ID, api.getMWApiId());
        values.put(COLUMN_Q_STR, api.getQStr());
        values.put(COLUMN_R_STR, api.getRStr());
        s_helper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Drops every answer stored under this api id, whatever its query string.
     */
    public void clearApi(int mwApiId) {
        s_helper.getWritableDatabase().delete(TABLE_NAME, COLUMN_MWAPI_ID + "=?",
                new String[] {String.valueOf(mwApiId)});
    }
}
