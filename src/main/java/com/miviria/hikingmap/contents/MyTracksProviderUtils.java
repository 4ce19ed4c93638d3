package com.miviria.hikingmap.contents;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import com.miviria.hikingmap.utils.locations.MyLocation;

/**
 * Reads and writes the tracks, track points and trainings of MyTracksProvider.
 */
public interface MyTracksProviderUtils {

    /**
     * Inserts the track's row and returns its URI; the new id is its last path segment.
     */
    Uri insertTrack(Track track);

    /**
     * The track's row without its points, or null.
     */
    Track getTrack(long id);

    /**
     * The newest track without its points, or null.
     */
    Track getLastTrack();

    /**
     * Adds the track's stored points to it in recording order; a negative maxPoints reads all.
     */
    void getTrackPoints(Track track, int maxPoints);

    /**
     * Stores a point of the track. pause and autoPause are 1 for the point where a manual or an
     * automatic pause began; isLap marks the first point of a lap. The point's id is the last path
     * segment of the returned URI.
     */
    Uri insertTrackPoint(Location location, long trackId, int pause, int autoPause, boolean isLap);

    /**
     * The points of a track from minPointId on, at most maxLocations of them (all when not
     * positive), ordered by id, newest first when descending.
     */
    Cursor getLocationsCursor(long trackId, long minPointId, int maxLocations, boolean descending);

    /**
     * The point at the cursor's position.
     */
    MyLocation createLocation(Cursor cursor);

    /**
     * The last point stored, or null.
     */
    Location getLastLocation();

    Uri insertTraining(Training training);

    /**
     * Saves every field of the training to its row.
     */
    void updateTraining(Training training);

    void deleteTraining(long id);

    /**
     * The training with this id, or null.
     */
    Training getTraining(long id);

    /**
     * Id of the training inserted last, or -1 when there is none.
     */
    long getLastTrainingId();

    /**
     * The training of the given type made from the watch file with this id, or null.
     */
    Training getTrainingByExtraId(int trType, long extraId);

    /**
     * The training at the cursor's position, or null when the row can't be read.
     */
    Training getTrainingByCursor(Cursor cursor);

    /**
     * The trainings whose upload is not finished or given up, oldest first.
     */
    Cursor getUploadTrainingCursor();

    /**
     * One row whose column 0 holds the number of trainings stored.
     */
    Cursor countTrainingCursor();

    /**
     * True when getUploadTrainingCursor has rows.
     */
    boolean needToUpload();

    class Factory {
        public static MyTracksProviderUtils get(Context context) {
            return new MyTracksProviderUtilsImpl(context.getContentResolver());
        }
    }
}
