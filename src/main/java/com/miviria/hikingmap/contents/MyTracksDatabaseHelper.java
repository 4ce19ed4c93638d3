/*
 * Creates the schema of the tracks database when the file is first made: a tracks table named by
 * TracksColumns, a track points table with an index on trackid, a trainings table and a training
 * plans table. Track points and trainings refer to a track only through a plain trackid column. No
 * foreign key links them, so deleting a track does not delete its points or trainings.
 */
package com.miviria.hikingmap.contents;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind MyTracksProvider: tracks, their points, trainings waiting for upload and the
 * training plan.
 */
public class MyTracksDatabaseHelper extends SQLiteOpenHelper {
    /**
     * The name of the file in the app's database directory.
     */
    public static final String DB_NAME = "mytracks.db";
    /**
     * SQLiteOpenHelper runs onCreate only when the file does not exist yet. On a device that
     * already has the database, a schema change here reaches it only through onUpgrade.
     */
    private static final int DB_VERSION = 1;

    /**
     * These names are also the path segments of MyTracksProvider's URIs, so renaming one changes
     * those URIs as well.
     */
    public static final String TRACKPOINTS_TABLE = "trackpoints";
    public static final String TRAININGS_TABLE = "trainings";
    public static final String TRAININGPLANS_TABLE = "trainingplans";

    public MyTracksDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // STOPID defaults to -1 and the times, distances, speeds, elevations and grades to 0, so a
        // track row can be inserted with only a name. The four beacon columns have no default and
        // stay NULL.
        db.execSQL("CREATE TABLE " + TracksColumns.TABLE_NAME + " ("
                + TracksColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TracksColumns.NAME + " TEXT, "
                + TracksColumns.DESCRIPTION + " TEXT, "
                + TracksColumns.CATEGORY + " TEXT, "
                + TracksColumns.STOPID + " INTEGER DEFAULT -1, "
                + TracksColumns.STARTTIME + " INTEGER DEFAULT 0, "
                + TracksColumns.STOPTIME + " INTEGER DEFAULT 0, "
                + TracksColumns.TOTALDISTANCE + " FLOAT DEFAULT 0, "
                + TracksColumns.TOTALTIME + " INTEGER DEFAULT 0, "
                + TracksColumns.MOVINGTIME + " INTEGER DEFAULT 0, "
                + TracksColumns.AVGSPEED + " FLOAT DEFAULT 0, "
                + TracksColumns.AVGMOVINGSPEED + " FLOAT DEFAULT 0, "
                + TracksColumns.MAXSPEED + " FLOAT DEFAULT 0, "
                + TracksColumns.MINELEVATION + " FLOAT DEFAULT 0, "
                + TracksColumns.MAXELEVATION + " FLOAT DEFAULT 0, "
                + TracksColumns.ELEVATIONGAIN + " FLOAT DEFAULT 0, "
                + TracksColumns.MINGRADE + " FLOAT DEFAULT 0, "
                + TracksColumns.MAXGRADE + " FLOAT DEFAULT 0, "
                + TracksColumns.RUNTRACKMODE + " INTEGER DEFAULT 0, "
                + TracksColumns.LAPCOUNT + " INTEGER DEFAULT 0, "
                + TracksColumns.BEACON1LAT + " INTEGER, "
                + TracksColumns.BEACON1LON + " INTEGER, "
                + TracksColumns.BEACON2LAT + " INTEGER, "
                + TracksColumns.BEACON2LON + " INTEGER, "
                + TracksColumns.CKTIMESTAMP + " INTEGER DEFAULT 0)");
        // One row per recorded location. trackid ties it to a tracks row, and lap, pause and
        // autopause default to 0.
        db.execSQL("CREATE TABLE " + TRACKPOINTS_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "trackid INTEGER, "
                + "provider TEXT, "
                + "latitude FLOAT, "
                + "longitude FLOAT, "
                + "altitude FLOAT, "
                + "time INTEGER, "
                + "bearing FLOAT, "
                + "accuracy FLOAT, "
                + "speed FLOAT, "
                + "lap INTEGER DEFAULT 0, "
                + "pause INTEGER DEFAULT 0, "
                + "autopause INTEGER DEFAULT 0)");
        // Reading all the points of one track filters by trackid; without this index every such
        // read scans the whole table.
        db.execSQL("CREATE INDEX trackpoints_trackid_index ON " + TRACKPOINTS_TABLE + "(trackid)");
        // Here trackid defaults to -1 rather than NULL, so a training saved without a track holds
        // -1. failedupnum and uptime start at 0.
        db.execSQL("CREATE TABLE " + TRAININGS_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "trtype INTEGER DEFAULT 0, "
                + "trstatus INTEGER DEFAULT 0, "
                + "trgiveup INTEGER DEFAULT 0, "
                + "trtimestamp INTEGER DEFAULT 0, "
                + "trextraid INTEGER DEFAULT 0, "
                + "trextrapath TEXT, "
                + "rid TEXT, "
                + "workouttype INTEGER DEFAULT 0, "
                + "condtype INTEGER DEFAULT 0, "
                + "timediff INTEGER DEFAULT 0, "
                + "cadence INTEGER DEFAULT 0, "
                + "datetime INTEGER DEFAULT 0, "
                + "distance FLOAT DEFAULT 0, "
                + "interval INTEGER DEFAULT 0, "
                + "status INTEGER DEFAULT 0, "
                + "weather TEXT, "
                + "place TEXT, "
                + "viewlevel INTEGER DEFAULT 0, "
                + "shoesid TEXT, "
                + "bikeid INTEGER, "
                + "description TEXT, "
                + "trackid INTEGER DEFAULT -1, "
                + "photoitems TEXT, "
                + "hasmap INTEGER DEFAULT 0, "
                + "fbsharedsc TEXT, "
                + "failedupnum INTEGER DEFAULT 0, "
                + "uptime INTEGER DEFAULT 0, "
                + "raceitemid TEXT, "
                + "raceofficialtime INTEGER DEFAULT 0)");
        // Workout fields and session fields share one row. Only workout_mins and session_secs are
        // numeric among the durations; the other session values are TEXT.
        db.execSQL("CREATE TABLE " + TRAININGPLANS_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id INTEGER, "
                + "workout_id INTEGER, "
                + "workout_phase INTEGER DEFAULT 0, "
                + "workout_week INTEGER DEFAULT 0, "
                + "workout_date TEXT, "
                + "workout_race_type_id INTEGER DEFAULT 0, "
                + "workout_description TEXT, "
                + "workout_mins FLOAT DEFAULT 0, "
                + "workout_purpose TEXT, "
                + "session_name TEXT, "
                + "session_intensity TEXT, "
                + "session_description TEXT, "
                + "session_url TEXT, "
                + "session_duration TEXT, "
                + "session_rep TEXT, "
                + "session_rest TEXT, "
                + "session_part TEXT, "
                + "session_img TEXT, "
                + "session_youtube_key TEXT, "
                + "session_kg TEXT, "
                + "session_times TEXT, "
                + "session_secs INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
