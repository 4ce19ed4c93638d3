/*
 * Counts, lists, inserts and deletes training plan session rows through the content resolver,
 * selecting by user id or workout id. Listing builds each TrainingPlan with
 * TrainingPlan.getInstance and inserting uses the session's toContentValues, so those two must
 * agree on columns.
 */
package com.miviria.hikingmap.contents;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * MyTrainingPlanProviderUtils over the trainingplans table of MyTracksProvider.
 */
public class MyTrainingPlanProviderUtilsImpl implements MyTrainingPlanProviderUtils {
    /**
     * Sorts by workout date, then workout id, then row id, so one workout's sessions stay together
     * in insert order.
     */
    private static final String ORDER = "workout_date, workout_id, _id";

    private final ContentResolver contentResolver;

    public MyTrainingPlanProviderUtilsImpl(Context context) {
        contentResolver = context.getContentResolver();
    }

    @Override
    public int getCountByUserId(String userId) {
        // Projecting count(*) returns one row with the user's session count in column 0.
        Cursor cursor = contentResolver.query(MyTracksProvider.TRAININGPLANS_URI, new String[] { "count(*)" },
                "user_id=?", new String[] { userId }, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public ArrayList<TrainingPlan> getArrayListByUserId(String userId) {
        ArrayList<TrainingPlan> plans = new ArrayList<>();
        Cursor cursor = contentResolver.query(MyTracksProvider.TRAININGPLANS_URI, null, "user_id=?",
                new String[] { userId }, ORDER);
        try {
            // Each row becomes a TrainingPlan in ORDER's sequence; a user with no rows gives an
            // empty list.
            while (cursor.moveToNext()) {
                plans.add(TrainingPlan.getInstance(cursor));
            }
        } finally {
            cursor.close();
        }
        return plans;
    }

    @Override
    public void insertSession(TrainingPlan session) {
        contentResolver.insert(MyTracksProvider.TRAININGPLANS_URI, session.toContentValues());
    }

    @Override
    public void deleteByUserId(String userId) {
        contentResolver.delete(MyTracksProvider.TRAININGPLANS_URI, "user_id=?", new String[] { userId });
    }

    /**
     * Every session row of one workout, in stored order; the workout's columns repeat on each row.
     */
    public Cursor getCursorByWorkoutId(int workoutId) {
        // Sorted by _id only; the caller must close the returned cursor.
        return contentResolver.query(MyTracksProvider.TRAININGPLANS_URI, null, "workout_id=?",
                new String[] { String.valueOf(workoutId) }, "_id");
    }
}
