/*
 * Maps each content URI to a match code. From that code it derives the table to use and the URI to
 * notify. For the single-row codes, the id from the URI's last segment becomes the first selection
 * argument, ahead of the caller's own. query, update and delete share that selection step, while
 * insert accepts only table URIs. An unknown URI throws IllegalArgumentException in match before
 * the database is opened.
 */
package com.miviria.hikingmap.contents;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Content provider of the tracks, their points, the trainings and the training plan, kept in
 * MyTracksDatabaseHelper's database. Each table is reached by its URI, a single row by the URI plus its id. Every change is
 * notified on the table's URI, which is what MapFragment observes.
 */
public class MyTracksProvider extends ContentProvider {
    /**
     * Must equal the authority the provider is registered under, or no URI built here reaches it.
     */
    public static final String AUTHORITY = "com.miviria.hikingmap.mytracks";
    public static final Uri TRACKPOINTS_URI = Uri.parse("content://" + AUTHORITY + "/" + MyTracksDatabaseHelper.TRACKPOINTS_TABLE);
    public static final Uri TRAININGS_URI = Uri.parse("content://" + AUTHORITY + "/" + MyTracksDatabaseHelper.TRAININGS_TABLE);
    public static final Uri TRAININGPLANS_URI = Uri.parse("content://" + AUTHORITY + "/" + MyTracksDatabaseHelper.TRAININGPLANS_TABLE);

    /**
     * Match codes for the URI forms. TRAININGPLANS has no single-row form, so plan rows are
     * reached only through the table URI with a selection.
     */
    private static final int TRACKS = 1;
    private static final int TRACKS_ID = 2;
    private static final int TRACKPOINTS = 3;
    private static final int TRACKPOINTS_ID = 4;
    private static final int TRAININGS = 5;
    private static final int TRAININGS_ID = 6;
    private static final int TRAININGPLANS = 7;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The # wildcard matches digits only, so tracks/abc gives NO_MATCH and is rejected.
        uriMatcher.addURI(AUTHORITY, TracksColumns.TABLE_NAME, TRACKS);
        uriMatcher.addURI(AUTHORITY, TracksColumns.TABLE_NAME + "/#", TRACKS_ID);
        uriMatcher.addURI(AUTHORITY, MyTracksDatabaseHelper.TRACKPOINTS_TABLE, TRACKPOINTS);
        uriMatcher.addURI(AUTHORITY, MyTracksDatabaseHelper.TRACKPOINTS_TABLE + "/#", TRACKPOINTS_ID);
        uriMatcher.addURI(AUTHORITY, MyTracksDatabaseHelper.TRAININGS_TABLE, TRAININGS);
        uriMatcher.addURI(AUTHORITY, MyTracksDatabaseHelper.TRAININGS_TABLE + "/#", TRAININGS_ID);
        uriMatcher.addURI(AUTHORITY, MyTracksDatabaseHelper.TRAININGPLANS_TABLE, TRAININGPLANS);
    }

    private MyTracksDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // The helper opens the database lazily, on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        dbHelper = new MyTracksDatabaseHelper(getContext());
        return true;
    }

    /**
     * The table a URI names.
     */
    private static String table(int match) {
        switch (match) {
            case TRACKS:
            case TRACKS_ID:
                return TracksColumns.TABLE_NAME;
            case TRACKPOINTS:
            case TRACKPOINTS_ID:
                return MyTracksDatabaseHelper.TRACKPOINTS_TABLE;
            case TRAININGS:
            case TRAININGS_ID:
                return MyTracksDatabaseHelper.TRAININGS_TABLE;
            case TRAININGPLANS:
                return MyTracksDatabaseHelper.TRAININGPLANS_TABLE;
            default:
                return null;
        }
    }

    /**
     * A table URI and its single-row form both map to the table URI, so an observer of the table
     * hears about a change to any one row.
     */
    private static Uri tableUri(int match) {
        switch (match) {
            case TRACKS:
            case TRACKS_ID:
                return TracksColumns.CONTENT_URI;
            case TRACKPOINTS:
            case TRACKPOINTS_ID:
                return TRACKPOINTS_URI;
            case TRAININGS:
            case TRAININGS_ID:
                return TRAININGS_URI;
            default:
                return TRAININGPLANS_URI;
        }
    }

    /**
     * For a single-row URI, adds the row id to the selection as a parameter.
     */
    private static String selection(int match, String where) {
        // The caller's where is wrapped in parentheses so that an OR inside it cannot bypass the
        // id test. For example, trainings/7 with "a=1 OR b=2" becomes "_id=? AND (a=1 OR b=2)".
        if (match == TRACKS_ID || match == TRACKPOINTS_ID || match == TRAININGS_ID) {
            return TextUtils.isEmpty(where) ? "_id=?" : "_id=? AND (" + where + ")";
        }
        return where;
    }

    private static String[] selectionArgs(int match, Uri uri, String[] args) {
        if (match == TRACKS_ID || match == TRACKPOINTS_ID || match == TRAININGS_ID) {
            // The id goes first, to match the leading ?, followed by the caller's args. For
            // example, trainings/7 with args {"x"} gives {"7","x"}, and null args give just {"7"}.
            int n = args == null ? 0 : args.length;
            String[] all = new String[n + 1];
            all[0] = uri.getLastPathSegment();
            for (int i = 0; i < n; i++) {
                all[i + 1] = args[i];
            }
            return all;
        }
        return args;
    }

    private int match(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table(match));
        Cursor cursor = qb.query(dbHelper.getReadableDatabase(), projection, selection(match, selection),
                selectionArgs(match, uri, selectionArgs), null, null, sortOrder);
        // The cursor watches the table URI, so any change that insert, update or delete notifies
        // can refresh it.
        cursor.setNotificationUri(getContext().getContentResolver(), tableUri(match));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        // Single-row URIs are refused, because the new row's id comes from the database, not from
        // the URI.
        if (match != TRACKS && match != TRACKPOINTS && match != TRAININGS && match != TRAININGPLANS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = dbHelper.getWritableDatabase().insert(table(match), null, values);
        // SQLiteDatabase.insert returns -1 on failure; in that case nothing is notified and null
        // is returned.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(tableUri(match), null);
        return ContentUris.withAppendedId(tableUri(match), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = dbHelper.getWritableDatabase().update(table(match), values,
                selection(match, selection), selectionArgs(match, uri, selectionArgs));
        // The notification is sent even when count is 0.
        getContext().getContentResolver().notifyChange(tableUri(match), null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // On a table URI with a null selection, every row of that table is deleted.
        int count = db.delete(table(match), selection(match, selection), selectionArgs(match, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(tableUri(match), null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int match = match(uri);
        // A single-row URI reports an item type and a table URI a dir type. For example,
        // trainings/7 gives vnd.android.cursor.item/vnd.miviria.trainings.
        String kind = (match == TRACKS_ID || match == TRACKPOINTS_ID || match == TRAININGS_ID) ? "item" : "dir";
        return "vnd.android.cursor." + kind + "/vnd.miviria." + table(match);
    }
}
