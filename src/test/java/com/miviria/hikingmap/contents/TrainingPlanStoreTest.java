/*
 * Stores a training plan answer for two users through MyTrainingPlanProviderUtilsImpl and checks
 * counts, order, per-workout reads and deletion. The answer parses into three session rows per
 * user. User 42 gets all three, while user 43 gets only the first, so every read has to keep the
 * two users apart.
 */
package com.miviria.hikingmap.contents;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The plan the server sends is stored per user and read back the way GetTrainingPlanTask,
 * DeleteTrainingPlanTask and TrainingPlanDetailFragment read it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrainingPlanStoreTest {

    /**
     * The answer holds two workouts. Workout 7 has two running sessions, and workout 9 has one
     * strength session whose fields (part, kg, times, secs) differ from the running ones.
     */
    private static final String ANSWER = "{\"workouts\":["
            + "{\"workout_id\":7,\"phase\":1,\"week\":1,\"date\":\"2024-05-06\",\"race_type_id\":2,"
            + "\"description\":\"Easy week\",\"mins\":40,\"purpose\":\"Base\",\"sessions\":["
            + "{\"name\":\"Warm up\",\"intensity\":\"e\",\"description\":\"Jog\",\"url\":\"\",\"duration\":\"10:00\",\"rep\":\"1\",\"rest\":\"0\"},"
            + "{\"name\":\"Tempo\",\"intensity\":\"t\",\"description\":\"\",\"url\":\"\",\"duration\":\"05:00\",\"rep\":\"3\",\"rest\":\"01:00\"}]},"
            + "{\"workout_id\":9,\"phase\":1,\"week\":1,\"date\":\"2024-05-08\",\"race_type_id\":5,"
            + "\"description\":\"Core\",\"mins\":20,\"purpose\":\"Strength\",\"sessions\":["
            + "{\"name\":\"Squat\",\"part\":\"Legs\",\"kg\":\"20\",\"times\":\"12\",\"rep\":\"3\",\"rest\":\"00:30\",\"secs\":0}]}]}";

    @Test
    public void planIsStoredPerUserAndReadBackByWorkout() {
        Application app = RuntimeEnvironment.getApplication();
        MyTrainingPlanProviderUtilsImpl utils = new MyTrainingPlanProviderUtilsImpl(app);
        // getInstances yields one TrainingPlan per session, built for user 42.
        for (TrainingPlan session : TrainingPlan.getInstances(app, 42, ANSWER)) {
            utils.insertSession(session);
        }
        // Only the first session is stored for user 43: Warm up, of workout 7.
        utils.insertSession(TrainingPlan.getInstances(app, 43, ANSWER).get(0));

        assertEquals(3, utils.getCountByUserId("42"));
        ArrayList<TrainingPlan> plans = utils.getArrayListByUserId("42");
        // The list comes back in insert order, so index 1 is Tempo and index 2 is workout 9's
        // session.
        assertEquals("Tempo", plans.get(1).getSessionName());
        assertEquals("2024-05-08", plans.get(2).getWorkoutDate());

        Cursor c = utils.getCursorByWorkoutId(7);
        // The workout query is not limited to one user. Workout 7 has two rows for 42 plus the one
        // for 43, making 3.
        assertEquals(3, c.getCount());
        c.moveToFirst();
        assertEquals(2, c.getInt(c.getColumnIndexOrThrow("workout_race_type_id")));
        assertEquals(40.0, c.getDouble(c.getColumnIndexOrThrow("workout_mins")), 0);
        assertEquals("Jog", c.getString(c.getColumnIndexOrThrow("session_description")));
        c.close();
        c = utils.getCursorByWorkoutId(9);
        c.moveToFirst();
        assertEquals("20", c.getString(c.getColumnIndexOrThrow("session_kg")));
        assertEquals("12", c.getString(c.getColumnIndexOrThrow("session_times")));
        c.close();

        // Deleting user 42's rows must leave user 43's single row in place.
        utils.deleteByUserId("42");
        assertEquals(0, utils.getCountByUserId("42"));
        assertEquals(1, utils.getCountByUserId("43"));
    }
}
