/*
 * Stores and loads tracks, track points, trainings and their photos through the content resolver,
 * turning model objects into ContentValues on the way in and cursor rows back into objects on the
 * way out. Writers and readers come in pairs that must agree on column names: insertTrackPoint
 * with createLocation, trainingValues with getTrainingByCursor, and photosToJson with
 * photosFromJson. Single-row lookups share one pattern: query, take the first row, close the
 * cursor in finally, and give null when the resolver returns no cursor or no row. Methods that
 * return a Cursor leave closing it to the caller.
 */
package com.miviria.hikingmap.contents;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.utils.locations.MyLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * MyTracksProviderUtils over the content resolver, so every change reaches the provider's
 * observers.
 */
public class MyTracksProviderUtilsImpl implements MyTracksProviderUtils {
    private static final String TAG = "MyTracksProviderUtils";

    /**
     * Every query, insert, update and delete goes through this resolver; the object keeps no other
     * state.
     */
    private final ContentResolver contentResolver;

    public MyTracksProviderUtilsImpl(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    // ---- tracks ----

    @Override
    public Uri insertTrack(Track track) {
        // Id, total distance, total time and the beacons are not put, so the provider assigns the
        // id and createTrack later reads those other columns as the new row holds them.
        ContentValues values = new ContentValues();
        values.put(TracksColumns.NAME, track.getName());
        values.put(TracksColumns.DESCRIPTION, track.getDescription());
        values.put(TracksColumns.CATEGORY, track.getCategory());
        values.put(TracksColumns.STARTTIME, track.getStartTime());
        values.put(TracksColumns.STOPTIME, track.getStopTime());
        values.put(TracksColumns.RUNTRACKMODE, track.getRunTrackMode());
        values.put(TracksColumns.CKTIMESTAMP, track.getCkTimeStamp());
        return contentResolver.insert(TracksColumns.CONTENT_URI, values);
    }

    /**
     * Needs the cursor on a row whose projection has every TracksColumns column read here;
     * getColumnIndexOrThrow throws IllegalArgumentException when one is missing.
     */
    private Track createTrack(Cursor cursor) {
        Track track = new Track();
        track.setId(cursor.getLong(cursor.getColumnIndexOrThrow(TracksColumns._ID)));
        track.setName(cursor.getString(cursor.getColumnIndexOrThrow(TracksColumns.NAME)));
        track.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(TracksColumns.DESCRIPTION)));
        track.setCategory(cursor.getString(cursor.getColumnIndexOrThrow(TracksColumns.CATEGORY)));
        track.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow(TracksColumns.STARTTIME)));
        track.setStopTime(cursor.getLong(cursor.getColumnIndexOrThrow(TracksColumns.STOPTIME)));
        track.setTotalDistance(cursor.getDouble(cursor.getColumnIndexOrThrow(TracksColumns.TOTALDISTANCE)));
        track.setTotalTime(cursor.getLong(cursor.getColumnIndexOrThrow(TracksColumns.TOTALTIME)));
        track.setRunTrackMode(cursor.getInt(cursor.getColumnIndexOrThrow(TracksColumns.RUNTRACKMODE)));
        track.setCkTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(TracksColumns.CKTIMESTAMP)));
        int b1Lat = cursor.getColumnIndexOrThrow(TracksColumns.BEACON1LAT);
        int b2Lat = cursor.getColumnIndexOrThrow(TracksColumns.BEACON2LAT);
        // Beacons are copied only when both latitudes are non-null, so a row with just one beacon
        // leaves both beacons at the Track default of 0.
        if (!cursor.isNull(b1Lat) && !cursor.isNull(b2Lat)) {
            track.setBeacon1(cursor.getInt(b1Lat), cursor.getInt(cursor.getColumnIndexOrThrow(TracksColumns.BEACON1LON)));
            track.setBeacon2(cursor.getInt(b2Lat), cursor.getInt(cursor.getColumnIndexOrThrow(TracksColumns.BEACON2LON)));
        }
        return track;
    }

    /**
     * Returns the first row of the tracks query under the given selection and order, or null when
     * the resolver gives no cursor or no row; the order string may carry a LIMIT, as
     * getLastTrack's does.
     */
    private Track findTrack(String selection, String[] args, String order) {
        Cursor cursor = contentResolver.query(TracksColumns.CONTENT_URI, null, selection, args, order);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? createTrack(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Track getTrack(long id) {
        // Negative ids, such as the -1 a new Track starts with, return null without running a
        // query.
        if (id < 0) {
            return null;
        }
        return findTrack("_id=?", new String[] { String.valueOf(id) }, null);
    }

    @Override
    public Track getLastTrack() {
        // Highest _id counts as newest; the sort order carries LIMIT 1 so at most one row is asked
        // for.
        return findTrack(null, null, "_id DESC LIMIT 1");
    }

    @Override
    public void getTrackPoints(Track track, int maxPoints) {
        // minPointId 0 starts from the first point and ascending order keeps recording order; a
        // maxPoints of 0 or below adds no LIMIT, so every point is read.
        Cursor cursor = getLocationsCursor(track.getId(), 0, maxPoints, false);
        if (cursor == null) {
            return;
        }
        try {
            // Each row becomes a MyLocation through createLocation and is added with addLocation,
            // which leaves the track's bounds unchanged.
            while (cursor.moveToNext()) {
                track.addLocation(createLocation(cursor));
            }
        } finally {
            cursor.close();
        }
    }

    // ---- track points ----

    @Override
    public Uri insertTrackPoint(Location location, long trackId, int pause, int autoPause, boolean isLap) {
        // Optional values are put only when the Location has them, so a missing altitude, bearing,
        // accuracy or speed leaves its column out and createLocation sees it as null and leaves it
        // unset.
        ContentValues values = new ContentValues();
        values.put("trackid", trackId);
        values.put("provider", location.getProvider());
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        if (location.hasAltitude()) {
            values.put("altitude", location.getAltitude());
        }
        values.put("time", location.getTime());
        if (location.hasBearing()) {
            values.put("bearing", location.getBearing());
        }
        if (location.hasAccuracy()) {
            values.put("accuracy", location.getAccuracy());
        }
        if (location.hasSpeed()) {
            values.put("speed", location.getSpeed());
        }
        // The lap flag is stored as 1 or 0; pause and autoPause go in as given, and createLocation
        // treats any value above 0 as set.
        values.put("lap", isLap ? 1 : 0);
        values.put("pause", pause);
        values.put("autopause", autoPause);
        return contentResolver.insert(MyTracksProvider.TRACKPOINTS_URI, values);
    }

    @Override
    public Cursor getLocationsCursor(long trackId, long minPointId, int maxLocations, boolean descending) {
        // Ordered by id, which follows insert order. Example: maxLocations 50 with descending
        // gives "_id DESC LIMIT 50", the newest 50 points; maxLocations 0 gives "_id DESC" with no
        // limit.
        String order = "_id " + (descending ? "DESC" : "ASC");
        if (maxLocations > 0) {
            order += " LIMIT " + maxLocations;
        }
        // Both ids are bound as strings; since the test is _id>=minPointId, passing the last id
        // already held plus one returns only later points.
        return contentResolver.query(MyTracksProvider.TRACKPOINTS_URI, null, "trackid=? AND _id>=?",
                new String[] { String.valueOf(trackId), String.valueOf(minPointId) }, order);
    }

    @Override
    public MyLocation createLocation(Cursor cursor) {
        // Reads the columns written by insertTrackPoint; the cursor must be on a track point row
        // whose projection has all of them.
        MyLocation location = new MyLocation(cursor.getString(cursor.getColumnIndexOrThrow("provider")));
        location.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
        location.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
        location.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
        int idx = cursor.getColumnIndexOrThrow("altitude");
        if (!cursor.isNull(idx)) {
            location.setAltitude(cursor.getDouble(idx));
        }
        idx = cursor.getColumnIndexOrThrow("bearing");
        if (!cursor.isNull(idx)) {
            location.setBearing(cursor.getFloat(idx));
        }
        idx = cursor.getColumnIndexOrThrow("accuracy");
        if (!cursor.isNull(idx)) {
            location.setAccuracy(cursor.getFloat(idx));
        }
        idx = cursor.getColumnIndexOrThrow("speed");
        if (!cursor.isNull(idx)) {
            location.setSpeed(cursor.getFloat(idx));
        }
        // Pause is true when either the manual or the automatic pause flag is above 0; the
        // returned point does not tell the two apart.
        location.setLap(cursor.getInt(cursor.getColumnIndexOrThrow("lap")) > 0);
        location.setPause(cursor.getInt(cursor.getColumnIndexOrThrow("pause")) > 0
                || cursor.getInt(cursor.getColumnIndexOrThrow("autopause")) > 0);
        return location;
    }

    @Override
    public Location getLastLocation() {
        // Takes the highest-id point of any track, not of one track in particular.
        Cursor cursor = contentResolver.query(MyTracksProvider.TRACKPOINTS_URI, null, null, null, "_id DESC LIMIT 1");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? createLocation(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    // ---- trainings ----

    private ContentValues trainingValues(Training t) {
        // The training's id is not put: insertTraining lets the provider assign it, and
        // updateTraining names the row by id in its selection instead. Photos go in as one JSON
        // text column.
        ContentValues values = new ContentValues();
        values.put("trtype", t.getTrType());
        values.put("trstatus", t.getTrStatus());
        values.put("trgiveup", t.getTrGiveup());
        values.put("trtimestamp", t.getTrTimeStamp());
        values.put("trextraid", t.getTrExtraId());
        values.put("trextrapath", t.getTrExtraPath());
        values.put("rid", t.getRid());
        values.put("workouttype", t.getWorkoutType());
        values.put("condtype", t.getCondType());
        values.put("timediff", t.getTimeDiff());
        values.put("cadence", t.getCadence());
        values.put("datetime", t.getDateTime());
        values.put("distance", t.getDistance());
        values.put("interval", t.getInterval());
        values.put("status", t.getStatus());
        values.put("weather", t.getWeather());
        values.put("place", t.getPlace());
        values.put("viewlevel", t.getViewLevel());
        values.put("shoesid", t.getShoesId());
        values.put("bikeid", t.getBikeId());
        values.put("description", t.getDescription());
        values.put("trackid", t.getTrackId());
        values.put("photoitems", photosToJson(t.getPhotoItems()));
        values.put("hasmap", t.getHasMap());
        values.put("fbsharedsc", t.getFBShareDsc());
        values.put("failedupnum", t.getFailedUpNum());
        values.put("uptime", t.getUpTime());
        values.put("raceitemid", t.getRaceItemId());
        values.put("raceofficialtime", t.getRaceOfficialTime());
        return values;
    }

    @Override
    public Uri insertTraining(Training training) {
        return contentResolver.insert(MyTracksProvider.TRAININGS_URI, trainingValues(training));
    }

    @Override
    public void updateTraining(Training training) {
        // Overwrites every column from trainingValues on the row with the training's id; when no
        // row has that id nothing changes.
        contentResolver.update(MyTracksProvider.TRAININGS_URI, trainingValues(training), "_id=?",
                new String[] { String.valueOf(training.getId()) });
    }

    @Override
    public void deleteTraining(long id) {
        contentResolver.delete(MyTracksProvider.TRAININGS_URI, "_id=?", new String[] { String.valueOf(id) });
    }

    /**
     * Same pattern as findTrack, but the row becomes a Training through getTrainingByCursor, which
     * can itself give null for a row it can't read.
     */
    private Training findTraining(String selection, String[] args, String order) {
        Cursor cursor = contentResolver.query(MyTracksProvider.TRAININGS_URI, null, selection, args, order);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? getTrainingByCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Training getTraining(long id) {
        // Unlike getTrack, a negative id is not screened out before the query.
        return findTraining("_id=?", new String[] { String.valueOf(id) }, null);
    }

    @Override
    public long getLastTrainingId() {
        // Only _id is projected, so it is column 0 of the single row.
        Cursor cursor = contentResolver.query(MyTracksProvider.TRAININGS_URI, new String[] { "_id" }, null, null, "_id DESC LIMIT 1");
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Training getTrainingByExtraId(int trType, long extraId) {
        // Both values are bound as strings; with no sort order, when several rows match, whichever
        // the query returns first is used.
        return findTraining("trtype=? AND trextraid=?", new String[] { String.valueOf(trType), String.valueOf(extraId) }, null);
    }

    @Override
    public Training getTrainingByCursor(Cursor c) {
        // Any RuntimeException while reading the row, such as a missing column from
        // getColumnIndexOrThrow, is logged and turned into null, so callers must check the result.
        try {
            Training t = new Training(c.getInt(c.getColumnIndexOrThrow("trtype")));
            t.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
            t.setTrStatus(c.getInt(c.getColumnIndexOrThrow("trstatus")));
            t.setTrGiveup(c.getInt(c.getColumnIndexOrThrow("trgiveup")));
            t.setTrTimeStamp(c.getLong(c.getColumnIndexOrThrow("trtimestamp")));
            t.setTrExtraId(c.getLong(c.getColumnIndexOrThrow("trextraid")));
            t.setTrExtraPath(c.getString(c.getColumnIndexOrThrow("trextrapath")));
            t.setRid(c.getString(c.getColumnIndexOrThrow("rid")));
            t.setWorkoutType(c.getInt(c.getColumnIndexOrThrow("workouttype")));
            t.setCondType(c.getInt(c.getColumnIndexOrThrow("condtype")));
            t.setTimeDiff(c.getInt(c.getColumnIndexOrThrow("timediff")));
            t.setCadence(c.getInt(c.getColumnIndexOrThrow("cadence")));
            t.setDateTime(c.getLong(c.getColumnIndexOrThrow("datetime")));
            t.setDistance(c.getDouble(c.getColumnIndexOrThrow("distance")));
            t.setInterval(c.getLong(c.getColumnIndexOrThrow("interval")));
            t.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
            t.setWeather(c.getString(c.getColumnIndexOrThrow("weather")));
            t.setPlace(c.getString(c.getColumnIndexOrThrow("place")));
            t.setViewLevel(c.getInt(c.getColumnIndexOrThrow("viewlevel")));
            t.setShoesId(c.getString(c.getColumnIndexOrThrow("shoesid")));
            t.setBikeId(c.getLong(c.getColumnIndexOrThrow("bikeid")));
            t.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
            t.setTrackId(c.getLong(c.getColumnIndexOrThrow("trackid")));
            // A null photos column gives an empty list; text that doesn't parse gives only the
            // photos read before the failure.
            t.setPhotoItems(photosFromJson(c.getString(c.getColumnIndexOrThrow("photoitems"))));
            t.setHasMap(c.getInt(c.getColumnIndexOrThrow("hasmap")));
            t.setFBShareDsc(c.getString(c.getColumnIndexOrThrow("fbsharedsc")));
            t.setFailedUpNum(c.getInt(c.getColumnIndexOrThrow("failedupnum")));
            t.setUpTime(c.getLong(c.getColumnIndexOrThrow("uptime")));
            t.setRaceItemId(c.getString(c.getColumnIndexOrThrow("raceitemid")));
            t.setRaceOfficialTime(c.getLong(c.getColumnIndexOrThrow("raceofficialtime")));
            return t;
        } catch (RuntimeException e) {
            Log.e(TAG, "getTrainingByCursor", e);
            return null;
        }
    }

    @Override
    public Cursor getUploadTrainingCursor() {
        // A row qualifies when trgiveup is 0 and trstatus is anything but 100. Example: trgiveup 0
        // with trstatus 50 is returned; trgiveup 0 with trstatus 100, or trgiveup 1 with any
        // status, is not. Oldest first by id; the caller closes the cursor.
        return contentResolver.query(MyTracksProvider.TRAININGS_URI, null, "trgiveup=? AND trstatus<>?",
                new String[] { "0", "100" }, "_id ASC");
    }

    @Override
    public Cursor countTrainingCursor() {
        // With count(*) as the only projection the result is one row holding the total in column
        // 0; the caller closes the cursor.
        return contentResolver.query(MyTracksProvider.TRAININGS_URI, new String[] { "count(*)" }, null, null, null);
    }

    @Override
    public boolean needToUpload() {
        Cursor cursor = getUploadTrainingCursor();
        if (cursor == null) {
            return false;
        }
        try {
            // Only the row count is needed, so the cursor is closed right after getCount.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    // ---- photos, kept as JSON text in the training row ----

    private static String photosToJson(ArrayList<PhotoItem> photos) {
        // Always returns JSON array text, "[]" when photos is null or empty.
        JSONArray array = new JSONArray();
        if (photos != null) {
            try {
                // Each photo becomes one object keyed as photosFromJson expects; if a put throws
                // JSONException the loop stops and the photos added before it are still written.
                for (PhotoItem pi : photos) {
                    JSONObject o = new JSONObject();
                    o.put("id", pi._id);
                    o.put("idx", pi._idx);
                    o.put("url", pi.url);
                    o.put("url_thumbnail", pi.urlThumbnail);
                    o.put("width", pi.width);
                    o.put("height", pi.height);
                    o.put("description", pi.description);
                    o.put("is_cert", pi._is_cert);
                    o.put("is_del", pi._is_del);
                    o.put("rotate", pi.rotateValue);
                    o.put("peak_id", pi.peakId);
                    array.put(o);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    private static ArrayList<PhotoItem> photosFromJson(String json) {
        ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
        // A null column gives an empty list rather than null.
        if (json == null) {
            return photos;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                PhotoItem pi = new PhotoItem();
                // String fields use isNull so a missing or JSON-null key becomes Java null; the
                // opt getters give 0 or false for missing numbers and flags.
                pi._id = o.isNull("id") ? null : o.getString("id");
                pi._idx = o.optInt("idx");
                pi.url = o.isNull("url") ? null : o.getString("url");
                pi.urlThumbnail = o.isNull("url_thumbnail") ? null : o.getString("url_thumbnail");
                pi.width = o.optInt("width");
                pi.height = o.optInt("height");
                pi.description = o.isNull("description") ? null : o.getString("description");
                pi._is_cert = o.optBoolean("is_cert");
                pi._is_del = o.optBoolean("is_del");
                pi.rotateValue = o.optInt("rotate");
                pi.peakId = o.optLong("peak_id");
                photos.add(pi);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photos;
    }
}
