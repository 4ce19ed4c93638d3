/*
 * Drives the app's hiking screens under Robolectric for a signed-in test user and checks what they
 * show and what reaches the phone's databases and the backend state that TestApp.backend()
 * returns. The helpers stand in for the host: they grant permissions, feed GPS fixes, bind a
 * TrackRecordingService built by hand, answer the speech engine's start-up and hand GPX files in
 * as shares. Each test reaches a screen by taps or MWMainActivity.replaceFragment, then polls with
 * TestApp.waitFor or later until a screen, a database row or a backend row appears. The backend
 * state and some Consts statics outlive a single test, so tests that change or delete a record
 * work on a fresh copy, GPX and hike names carry a clock value, and the workout tests clear the
 * statics first.
 */
package com.miviria.hikingmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.backend.State;
import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.DBMyTrack;
import com.miviria.hikingmap.datas.DBMyTrackNew;
import com.miviria.hikingmap.frgs.ClimbPhotoListFragment;
import com.miviria.hikingmap.frgs.GPSWatchFragment;
import com.miviria.hikingmap.frgs.GPXTracksFragment;
import com.miviria.hikingmap.frgs.HikingHomeFragment;
import com.miviria.hikingmap.frgs.MapFragment;
import com.miviria.hikingmap.frgs.PeakPageFragment;
import com.miviria.hikingmap.frgs.PhotosFragment;
import com.miviria.hikingmap.frgs.RecordFragment;
import com.miviria.hikingmap.frgs.RouteDetailFragment;
import com.miviria.hikingmap.frgs.TrackSummaryFragment;
import com.miviria.hikingmap.frgs.WebFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.services.TrackRecordingService;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.views.TimePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Jobs 7 to 10: the hiking home, recording a hike, records, GPX and tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class HikingJobsTest extends TestApp {
    /**
     * Sign-in credentials for TestApp.signedIn, and the uid that backend rows written for this
     * user are expected to carry.
     */
    private static final String ALICE = "alice@example.com";
    private static final String ALICE_PASSWORD = "alice123";
    private static final long ALICE_UID = 101;

    // ---- what the host does ----

    /** As TestApp.waitFor, with the clock running on for the screens' delayed steps. */
    private static boolean later(BooleanSupplier condition) {
        // Each poll first lets 500 ms of virtual time pass on the main looper, so handlers posted
        // with a delay can run before the condition is checked again.
        return TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** The user allows what the screens ask for. */
    private static void grantAll(Context context) {
        // Permissions are granted on the application's shadow, so every activity built later in
        // the same test sees them as well.
        Application app = (Application) context.getApplicationContext();
        shadowOf(app).grantPermissions(Consts.getPermissionAllArray(1));
        shadowOf(app).grantPermissions(Consts.PERMISSIONS_LOCATION);
        shadowOf(app).grantPermissions(Consts.PERMISSION_BACKGROUND_LOCATION);
    }

    /**
     * Android starts WorkManager with the app's process (its start-up provider); Robolectric
     * neither runs that provider nor renews WorkManager from one test to the next.
     */

    /** A GPS fix, as the location manager hands it on. */
    private static void fix(LocationManager lm, double lat, double alt, long time) {
        // Only the latitude and the altitude vary between fixes: the longitude is fixed at 121.0
        // and the accuracy at 5 m, so the distance between two fixes comes from the latitude step
        // alone.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(121.0);
        l.setAltitude(alt);
        l.setAccuracy(5);
        l.setTime(time);
        // The fix carries the current elapsed-realtime clock, so it matches the virtual clock that
        // the tests move forward with idleFor.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        // Idling after simulateLocation runs the listeners the location manager calls on the main
        // looper before the caller goes on.
        TestApp.idle();
    }

    /**
     * Finds the DialogFragment under its tag and returns its content view; it fails the test at
     * once if no dialog was shown under that tag.
     */
    private static View dialogView(FragmentActivity activity, String tag) {
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, d);
        // A DialogFragment that builds its UI in onCreateDialog has no view of its own, so the
        // window's decor view is searched instead.
        return d.getView() != null ? d.getView() : d.getDialog().getWindow().getDecorView();
    }

    /**
     * Searches depth first and returns the first RecyclerView under the view, the view itself
     * included, or null if there is none; a screen that holds more than one list yields the first
     * in child order.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only the rows the RecyclerView has laid out as children are searched, so a row that is
        // scrolled out of view is not found and null is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The latitude of a point of a track the server keeps ([lat, lon, ...]). */
    private static double latitude(Object point) {
        // The point is a list whose first element is a Number; any numeric type the backend stores
        // is read as a double.
        return ((Number) ((List<?>) point).get(0)).doubleValue();
    }

    /**
     * The last record id handed out; each copy takes the next multiple of 10 above it, well away
     * from the fixture's own ids.
     */
    private static long lastCopy = 9_000_000;

    /** A copy of Alice's Yushan hike (record 201) with its photo, for a test to change. */
    private static long copyOfYushanHike() {
        State st = TestApp.backend();
        // the server answers under this lock
        synchronized (st) {
            // The first call in a process gives record id 9_000_010 and photo id 9_000_011; the
            // step of 10 leaves room for the photo's id + 1.
            long id = lastCopy += 10;
            Row rec = new Row();
            // All fields of record 201 are copied first, and the id is set afterwards, so the copy
            // keeps the original's place, track and description.
            rec.putAll(st.byId("records", 201));
            rec.put("id", id);
            st.t("records").add(rec);
            Row photo = new Row();
            photo.putAll(st.first("photos", "rid", 201));
            photo.put("id", id + 1);
            // The photo is moved over to the copy through rid, so deleting the copy also removes a
            // photo that belongs to it alone.
            photo.put("rid", id);
            st.t("photos").add(photo);
            return id;
        }
    }

    // ---- hiking home ----

    @Test
    public void hikingHomeShowsMedalsMyTracksAndTopShots() {
        MWMainActivity activity = TestApp.signedIn(ALICE, ALICE_PASSWORD);
        grantAll(activity);
        // The start tab opens the hiking home; the test waits for that screen before it reads its
        // view.
        activity.findViewById(R.id.activityMain_tabStart).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof HikingHomeFragment));
        View home = TestApp.screen(activity).getView();
        // the medal page: Alice's Yushan medal and her climb summary
        assertTrue(later(() -> TestApp.texts(home).contains("Yushan Main Peak")));

        // the map of my tracks: the server's tracks are stored on the phone
        ViewPager pager = home.findViewById(R.id.fragHikingHome_viewPager);
        // Tapping the map tab moves the pager to page 1 and marks the tab as selected; the wall
        // tab below moves it to page 2.
        home.findViewById(R.id.fragHikingHome_map).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.fragHikingHome_map).isSelected());
        DBMyTrackNew db = new DBMyTrackNew(activity);
        ArrayList<Long> yushan = new ArrayList<>(List.of(201L));
        // The server's track for record 201 is loaded into the phone's database off the main
        // thread, so the test polls until the lookup returns a single entry.
        assertTrue(later(() -> db.getMapByNew(yushan).size() == 1));

        // top shots: the summit photo, opening the shot list
        home.findViewById(R.id.fragHikingHome_wall).performClick();
        assertEquals(2, pager.getCurrentItem());
        RecyclerView wall = home.findViewById(R.id.fragClimbPhotoWall_list);
        assertTrue(later(() -> wall.getChildCount() > 0));
        wall.getChildAt(0).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof ClimbPhotoListFragment));
        // turned once its shots are loaded, the shot list is built again with them
        RecyclerView shots = activity.findViewById(R.id.fragClimbPhotoList_list);
        // The first text of the first row is checked until it is no longer digits alone; the test
        // takes that as the sign that the loaded shots are shown.
        assertTrue(TestApp.waitFor(() -> shots.getChildCount() > 0
                && !TestApp.texts(shots.getChildAt(0)).get(0).matches("\\d+")));
        // Recreating the activity, as a rotation does, must rebuild the shot list with its rows
        // still there.
        MWMainActivity turned = TestApp.recreated();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(turned) instanceof ClimbPhotoListFragment
                && ((RecyclerView) turned.findViewById(R.id.fragClimbPhotoList_list)).getChildCount() > 0));
    }

    // ---- recording a hike ----

    /** Alice's workout setup screen, with the location permissions granted. */
    private static MWMainActivity workoutSetup() {
        // a new process knows no near peak and no fix yet (other tests' statics outlive them here)
        Consts.nearMap = null;
        Consts.lastLocation = null;
        MWMainActivity activity = TestApp.signedIn(ALICE, ALICE_PASSWORD);
        grantAll(activity);
        // nothing in the app opens the workout setup; its screens do the rest
        activity.replaceFragment(FragID.WORKOUT_SETUP_NEW, false, true, null);
        TestApp.idle();
        return activity;
    }

    @Test
    public void hikeIsRecordedFromItsFixesSavedAndUploadedAtTheNextStart() throws Exception {
        // This test checks the whole path from GPS fixes to the phone's store and then to the
        // backend.
        MWMainActivity activity = workoutSetup();
        View setup = TestApp.screen(activity).getView();
        setup.findViewById(R.id.fragWorkoutSetupNew_typeHiking).performClick();
        // Choosing hiking stores workout type 12 in the preferences; the same number is checked
        // later on the phone's training and, as a string, on the backend row.
        assertEquals(12, activity.getPref().getGPSWorkoutTypeSelected());
        setup.findViewById(R.id.fragWorkoutSetupNew_start).performClick();
        TestApp.idle();
        // The pre-sport screen's go button leads to the map screen that records the hike.
        TestApp.screen(activity).getView().findViewById(R.id.fragSportPre_go).performClick();
        TestApp.idle();
        Fragment map = TestApp.screen(activity);
        assertTrue(map instanceof MapFragment);

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // t0 is the wall-clock time the fixes start from, and it also makes the hike's name unique
        // in the shared backend.
        long t0 = System.currentTimeMillis();
        fix(lm, 24.0, 100, t0);
        // the recording service Android would create for the map screen's bind
        Application app = activity.getApplication();
        // Robolectric starts no services on a bind, so the service is created here and its binder
        // is registered for the bind the map screen makes when the workout button is tapped.
        TrackRecordingService service = Robolectric.buildService(TrackRecordingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackRecordingService.class),
                service.onBind(null));
        // The fix at 24.0 was given before this tap, and it becomes the track's first point.
        map.getView().findViewById(R.id.mapFrag_workoutButton).performClick();
        TestApp.idle();
        assertTrue(service.isRecording());
        // Each minute of virtual time is followed by a fix stamped with the same minute, so the
        // fix times and the looper's clock stay in step; the fixes move 0.0009° of latitude apart.
        for (int i = 1; i <= 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            fix(lm, 24.0 + 0.0009 * i, 100 + 5 * i, t0 + 60000L * i);
        }

        // pause, stop and name the hike
        map.getView().findViewById(R.id.mapFrag_workoutButton).performClick();
        TestApp.idle();
        map.getView().findViewById(R.id.mapFrag_recordingStop).performClick();
        TestApp.idle();
        String name = "Hike " + t0;
        // The naming dialog is shown under the tag "MapFragment"; the name typed here is later
        // looked up as the record's place.
        View dlg = dialogView(activity, "MapFragment");
        ((EditText) dlg.findViewById(R.id.dialogFragEditText_edit)).setText(name);
        dlg.findViewById(R.id.dialogFragEditText_ok).performClick();
        assertTrue(later(() -> TestApp.screen(activity) instanceof TrackSummaryFragment));
        // Stopping must end the recording before the summary screen is shown; onDestroy below
        // stands in for Android ending the service.
        assertFalse(service.isRecording());
        // Android ends the service once the map screen has stopped it and let it go
        service.onDestroy();
        List<String> summary = TestApp.texts(TestApp.screen(activity).getView());
        // The summary must show both the typed name and a distance of 0.2km; the list of texts is
        // printed if this check fails.
        assertTrue(summary.toString(), summary.contains(name) && summary.contains("0.2km"));

        // saved on the phone for upload, with its track
        MyTracksProviderUtils utils = MyTracksProviderUtils.Factory.get(activity);
        // The hike just saved is the phone's last training, and it stays marked for upload until
        // the next start.
        Training training = utils.getTraining(utils.getLastTrainingId());
        assertEquals(name, training.getPlace());
        assertEquals(12, training.getWorkoutType());
        assertTrue(utils.needToUpload());

        // the next start uploads it
        TestApp.start();
        State st = TestApp.backend();
        // The backend is searched by place, which includes t0, so hikes saved by other tests
        // cannot match this one.
        assertTrue(later(() -> st.first("records", "place", name) != null));
        Row rec = st.first("records", "place", name);
        assertEquals(ALICE_UID, rec.lng("uid"));
        assertEquals("12", rec.str("workout_type"));
        assertEquals(0.2, rec.dbl("distance"), 1e-9);
        List<?> track = (List<?>) rec.get("track");
        assertEquals(24.0, latitude(track.get(0)), 1e-9);
        // The last point's latitude is 24.0 + 3 × 0.0009 = 24.0027, the third fix in the loop, so
        // every fix from the first one on was kept in order.
        assertEquals(24.0027, latitude(track.get(track.size() - 1)), 1e-9);
        // Once the upload has gone through, the phone no longer has anything waiting to be
        // uploaded.
        assertTrue(later(() -> !utils.needToUpload()));
    }

    /**
     * Alice's run from the workout setup, its settings changed by the step given, recording from a
     * first fix at 24.0° and the altitude given at t0, with the speech engine bound.
     */
    private static ServiceController<TrackRecordingService> startRun(MWMainActivity activity, Consumer<View> change,
                                                                      double alt, long t0) {
        // Picks run as the workout type, opens its settings dialog, lets the caller change it and
        // confirms the dialog before the start, so the changes apply to the run that follows.
        View setup = TestApp.screen(activity).getView();
        setup.findViewById(R.id.fragWorkoutSetupNew_typeRun).performClick();
        setup.findViewById(R.id.workoutSetupFrag_setting).performClick();
        TestApp.idle();
        View settings = dialogView(activity, "simple_dlg_tag");
        // The caller works on the settings dialog's view while it is still open; the action button
        // then saves the changes and closes the dialog.
        change.accept(settings);
        settings.findViewById(R.id.action_btn).performClick();
        TestApp.idle();
        setup.findViewById(R.id.fragWorkoutSetupNew_start).performClick();
        TestApp.idle();
        TestApp.screen(activity).getView().findViewById(R.id.fragSportPre_go).performClick();
        TestApp.idle();
        fix((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE), 24.0, alt, t0);
        Application app = activity.getApplication();
        // The controller is returned so the caller can destroy the service itself at the end of
        // the test.
        ServiceController<TrackRecordingService> recorder = Robolectric.buildService(TrackRecordingService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackRecordingService.class),
                recorder.get().onBind(null));
        // The speech engine's init listener is called with SUCCESS before recording starts, so the
        // start prompt finds the engine ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // This tap binds to the service registered above and starts recording from the fix at t0.
        TestApp.screen(activity).getView().findViewById(R.id.mapFrag_workoutButton).performClick();
        TestApp.idle();
        return recorder;
    }

    @Test
    public void runSpeaksItsPromptsBeatsTheMetronomeAndShowsItsTrueAscent() {
        MWMainActivity activity = workoutSetup();
        long t0 = System.currentTimeMillis();
        // voice prompts and laps of 1 km are on at first; the run's settings turn the metronome on
        ServiceController<TrackRecordingService> recorder = startRun(activity,
                settings -> settings.findViewById(R.id.metronome_checkbox).performClick(), 2410, t0);
        View map = TestApp.screen(activity).getView();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // 600 m a minute, level at first, then up to 2596 m; the fourth fix ends the first 1 km lap
        double[] alt = { 2410, 2410, 2500, 2596 };
        // The panel's distance reading expected after each looped fix, at index i − 1: 00.00 after
        // the first fix, then a rise of about 0.60 per minute.
        String[] km = { "00.00", "00.60", "01.20", "01.79" };
        TextView distance = map.findViewById(R.id.mapFrag_workoutDistance);
        for (int i = 1; i <= 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            fix(lm, 24.0 + 0.0054 * i, alt[i - 1], t0 + 60000L * i);
            String shown = km[i - 1];
            // the live panel catches up on its timer's next tick
            assertTrue(TestApp.waitFor(() -> shown.equals(distance.getText().toString())));
        }
        // Ascent counts only the rises: 0 + 90 (2410 to 2500) + 96 (2500 to 2596) = 186, shown as
        // 186.0m on the live panel and as 186m on the summary.
        assertEquals("186.0m", ((TextView) map.findViewById(R.id.mapFrag_workoutAscentAdd)).getText().toString());

        map.findViewById(R.id.mapFrag_workoutButton).performClick();
        TestApp.idle();
        map.findViewById(R.id.mapFrag_recordingStop).performClick();
        TestApp.idle();
        View dlg = dialogView(activity, "MapFragment");
        ((EditText) dlg.findViewById(R.id.dialogFragEditText_edit)).setText("Hill run");
        dlg.findViewById(R.id.dialogFragEditText_ok).performClick();
        assertTrue(later(() -> TestApp.screen(activity) instanceof TrackSummaryFragment));
        assertTrue(TestApp.texts(TestApp.screen(activity).getView()).contains("186m"));
        // All spoken texts are joined into one string, so each prompt is matched as a substring
        // and the full list is printed if a check fails.
        String said = shadowOf(tts).getSpokenTextList().toString();
        // The lap prompt is formatted with lap number 1, as the first kilometre ends within the
        // run.
        for (String prompt : new String[] { activity.getString(R.string.voice_prompt_start), activity.getString(R.string.voice_prompt_pause),
                activity.getString(R.string.voice_prompt_lap, 1), activity.getString(R.string.voice_prompt_finish) }) {
            assertTrue(said, said.contains(prompt));
        }
        // with laps by distance the lap prompt tells the status; it is not spoken each second
        assertTrue(said, shadowOf(tts).getSpokenTextList().stream().noneMatch(text -> text.startsWith("Time")));
        // Android ends the service once the map screen has let it go
        recorder.destroy();
        // Destroying the service must also shut its speech engine down.
        assertTrue(shadowOf(tts).isShutdown());
    }

    /** The recording reads the clock of the services' own code, which Robolectric then moves. */
    @Test
    @Config(instrumentedPackages = "com.miviria.hikingmap.services")
    public void lapsOfFiveMinutesSpeakTheStatusOnceEachFiveMinutesOfActiveTime() {
        MWMainActivity activity = workoutSetup();
        long t0 = System.currentTimeMillis();
        // Position 1 of the lap type spinner is taken here as laps by time, which this test
        // expects to be five minutes long.
        startRun(activity, settings -> ((Spinner) settings.findViewById(R.id.lap_type_spinner)).setSelection(1), 100, t0);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        View button = TestApp.screen(activity).getView().findViewById(R.id.mapFrag_workoutButton);
        // a fix a minute for 16 minutes, paused from the third to the fifth: 14 minutes active
        for (int i = 1; i <= 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            fix(lm, 24.0 + 0.001 * i, 100, t0 + 60000L * i);
            // The tap at minute 3 pauses the run and the tap at minute 5 resumes it, so two of the
            // sixteen minutes are not active.
            if (i == 3 || i == 5) {
                button.performClick();
                TestApp.idle();
            }
        }
        List<String> said = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        // 14 active minutes hold two whole five-minute laps, ending at 5 and at 10 minutes, so
        // exactly two status prompts that begin with "Time" are expected; the paused minutes add
        // none.
        assertEquals(said.toString(), 2, said.stream().filter(text -> text.startsWith("Time")).count());
    }

    @Test
    public void editedRecordIsSentToTheServer() {
        // A copy is edited so the fixture's record 201 stays as it is for the other tests.
        long id = copyOfYushanHike();
        MWMainActivity activity = TestApp.signedIn(ALICE, ALICE_PASSWORD);
        // The record screen takes the id as an int; copy ids such as 9_000_010 fit in that range.
        activity.replaceFragment(FragID.RECORD, false, true, (int) id);
        assertTrue(later(() -> TestApp.texts(TestApp.screen(activity).getView()).contains("Sunrise on the summit")));
        TestApp.screen(activity).getView().findViewById(R.id.recordFrag_editLayout).performClick();
        // The edit button starts RecordEditActivity; Robolectric only records the intent, so the
        // test builds the editor from it by hand.
        assertTrue(later(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordEditActivity.class.getName(), edit.getComponent().getClassName());

        RecordEditActivity editor = Robolectric.buildActivity(RecordEditActivity.class, edit).setup().get();
        TestApp.idle();
        EditText description = editor.findViewById(R.id.itemRecordEdit_description);
        assertEquals("Sunrise on the summit", description.getText().toString());
        description.setText("Sunrise, then fog");
        editor.findViewById(R.id.recordEditFrag_ok).performClick();
        TestApp.idle();
        assertTrue(editor.isFinishing());
        // The new description reaches the backend asynchronously after the editor finishes, so the
        // test polls the copied record's row.
        assertTrue(later(() -> "Sunrise, then fog".equals(TestApp.backend().byId("records", id).str("description"))));
    }

    @Test
    public void manualRecordNeedsDistanceAndTimeAndIsGoneWhenDiscarded() {
        MWMainActivity activity = TestApp.signedIn(ALICE, ALICE_PASSWORD);
        activity.replaceFragment(FragID.WORKOUT_SETUP_NEW, false, true, null);
        TestApp.idle();
        // The "more" workout type starts the manual record editor instead of a recording.
        TestApp.screen(activity).getView().findViewById(R.id.fragWorkoutSetupNew_typeMore).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordEditActivity.class.getName(), add.getComponent().getClassName());
        RecordEditActivity editor = Robolectric.buildActivity(RecordEditActivity.class, add).setup().get();
        TestApp.idle();
        MyTracksProviderUtils utils = MyTracksProviderUtils.Factory.get(editor);
        // Opening the editor already creates a training on the phone, which is the one a discard
        // must remove.
        long trainingId = utils.getLastTrainingId();
        assertNotNull(utils.getTraining(trainingId));

        // a distance without a time is refused
        ((EditText) editor.findViewById(R.id.itemRecordEdit_distance)).setText("5.2");
        editor.findViewById(R.id.recordEditFrag_ok).performClick();
        TestApp.idle();
        // The message dialog, under the tag "RecordEditFragment", must show the error for a
        // missing distance or time.
        assertEquals(editor.getString(R.string.distance_time_can_not_be_zero),
                ((TextView) dialogView(editor, "RecordEditFragment").findViewById(R.id.dialogFragMessage_content)).getText().toString());
        dialogView(editor, "RecordEditFragment").findViewById(R.id.dialogFragMessage_ok).performClick();
        TestApp.idle();
        // Confirming the message only closes it; the editor stays open so the input can be fixed.
        assertFalse(editor.isFinishing());

        // with a time it would do; discarding instead removes the record from the phone
        editor.findViewById(R.id.itemRecordEdit_duration).performClick();
        TestApp.idle();
        View picker = dialogView(editor, "simple_dlg_tag");
        ViewGroup child = picker.findViewById(R.id.child_layout);
        ((TimePickerView) child.getChildAt(0).getTag()).setTime(1, 5, 0);
        picker.findViewById(R.id.action_btn).performClick();
        TestApp.idle();
        assertEquals(Consts.strTime(3900), ((TextView) editor.findViewById(R.id.itemRecordEdit_duration)).getText().toString());
        editor.findViewById(R.id.recordEditFrag_delete).performClick();
        TestApp.idle();
        // The left button of the confirm dialog is the one that discards the record.
        dialogView(editor, "RecordEditFragment").findViewById(R.id.dialogFragSimpleConfirm_left).performClick();
        TestApp.idle();
        assertTrue(editor.isFinishing());
        // Discarding must remove the training that was created when the editor opened.
        assertNull(utils.getTraining(trainingId));
    }

    // ---- records ----

    @Test
    public void recordShowsLapsAndPhotosTakesLikesAndCommentsGetsItsPrivacyAndIsDeleted() {
        // The test ends by deleting the record, so it works on a copy and leaves record 201 and
        // its photo in place.
        long id = copyOfYushanHike();
        State st = TestApp.backend();
        MWMainActivity activity = TestApp.signedIn(ALICE, ALICE_PASSWORD);
        // a notification about the record opens it so
        activity.replaceFragment(FragID.RECORD, false, true, (int) id);
        assertTrue(later(() -> TestApp.screen(activity) instanceof RecordFragment
                && TestApp.texts(TestApp.screen(activity).getView()).contains("2.96km")));
        View record = TestApp.screen(activity).getView();
        List<String> shown = TestApp.texts(record);
        // the place, the time and the first lap of the pace table
        assertTrue(shown.toString(), shown.contains("Yushan Main Peak") && shown.contains("01:50:00") && shown.contains("45'50\""));

        // The first photo thumbnail opens the photo screen, which must show that photo's caption.
        record.findViewById(R.id.dailyRecordItem_pic1).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof PhotosFragment));
        assertTrue(TestApp.texts(TestApp.screen(activity).getView()).contains("At the top of Yushan"));
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(later(() -> TestApp.screen(activity) instanceof RecordFragment));
        View again = TestApp.screen(activity).getView();
        // the record loads again off the main thread; its like action works once it is shown
        assertTrue(later(() -> TestApp.texts(again).contains("2.96km")));

        again.findViewById(R.id.viewLikeAndComment_likeFrame).performClick();
        // A like is matched on both the record id and the user's uid, so a like from another test
        // does not count.
        assertTrue(later(() -> st.first("likes", "target_id", id, "uid", ALICE_UID) != null));
        ((EditText) again.findViewById(R.id.viewLikeAndComment_message)).setText("Worth the early start");
        again.findViewById(R.id.viewLikeAndComment_confirm).performClick();
        assertTrue(later(() -> st.first("comments", "target_id", id, "comment", "Worth the early start") != null));

        // privacy, as the list after an upload sets it
        ArrayList<String> uploaded = new ArrayList<>(List.of("{\"record_id\":\"" + id + "\",\"datetime_utc\":1796509800}"));
        // The upload list gets one JSON entry that names the copied record, as the screen's
        // argument.
        activity.replaceFragment(FragID.UPLOAD_RECORDS, true, true, uploaded);
        TestApp.idle();
        Spinner privacy = TestApp.screen(activity).getView().findViewById(R.id.itemViewRecord_spinnerPrivacy);
        // Position 3 of the privacy spinner must store view level 1 on the record's backend row.
        privacy.setSelection(3);
        assertTrue(later(() -> st.byId("records", id).num("view_level") == 1));
        activity.getSupportFragmentManager().popBackStackImmediate();

        assertTrue(later(() -> TestApp.screen(activity) instanceof RecordFragment));
        TestApp.screen(activity).getView().findViewById(R.id.recordFrag_delete).performClick();
        TestApp.idle();
        // Confirming the delete must remove the record from the backend and leave the record
        // screen.
        dialogView(activity, "RecordFragment").findViewById(R.id.dialogFragSimpleConfirm_left).performClick();
        assertTrue(later(() -> st.byId("records", id) == null && !(TestApp.screen(activity) instanceof RecordFragment)));
        // The photo moved to this copy must go along with the record.
        assertNull(st.first("photos", "rid", id));
    }

    @Test
    public void recordCopiedToMyTracksIsDownloadedForTheWatch() {
        MWMainActivity activity = TestApp.signedIn(ALICE, ALICE_PASSWORD);
        State st = TestApp.backend();
        // The count is taken first because other tests can add tracks for the same user; only the
        // growth by one is checked.
        int before = st.where("tracks", "uid", ALICE_UID).size();
        // a record of a peak's list, taken into my tracks
        activity.replaceFragment(FragID.PEAK_RECORDS_DETAIL, false, true, "201");
        TestApp.idle();
        TestApp.screen(activity).getView().findViewById(R.id.fragPeakRecordDetail_importToApp).performClick();
        assertTrue(later(() -> st.where("tracks", "uid", ALICE_UID).size() == before + 1));

        // the watch screen's "download a hiking track"
        activity.replaceFragment(FragID.DOWNLOAD_RECORD_TRACK, false, true, 1);
        TestApp.idle();
        RecyclerView tracks = TestApp.screen(activity).getView().findViewById(R.id.fragRecordTracks_list);
        // The row is found by text and its frame is tapped, which leads on through a WebFragment
        // to the watch screen.
        assertTrue(later(() -> row(tracks, "Yushan Main Peak") != null));
        row(tracks, "Yushan Main Peak").findViewById(R.id.viewRecordTrack_frame).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof WebFragment));
        TestApp.screen(activity).getView().findViewById(R.id.webFrag_webText).performClick();
        assertTrue(later(() -> TestApp.screen(activity) instanceof GPSWatchFragment));
        // The watch download must leave exactly one .zip file in the folder the preferences name.
        File[] downloaded = new File(activity.getPref().getM1Folder()).listFiles((d, n) -> n.endsWith(".zip"));
        assertEquals(1, downloaded.length);
    }

    // ---- GPX and tracks ----

    private static Intent share(Uri uri) {
        // The intent is a share of a GPX file, as another app would send it.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/gpx+xml");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // the sharing app finds the app by its manifest
        ActivityInfo app = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0).get(0).activityInfo;
        assertEquals(MWMainActivity.class.getName(), app.name);
        // The intent is made explicit with the resolved component, so the activity built from it
        // is the one the manifest chose.
        return send.setClassName(app.packageName, app.name);
    }

    private static File gpx(Context context, String name, String points) throws Exception {
        // The file is written to the app's files directory, with one track and one segment holding
        // the given points; an empty string gives a track without points.
        File f = new File(context.getFilesDir(), name + ".gpx");
        Files.write(f.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>" + name + "</name><trkseg>"
                + points + "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void sharedGpxFileIsUploadedListedAndDeleted() throws Exception {
        MWMainActivity first = TestApp.signedIn(ALICE, ALICE_PASSWORD);
        // nanoTime makes the name unique, so the backend lookups and row searches below match only
        // this test's track.
        String name = "Jiaming Lake " + System.nanoTime();
        File file = gpx(first, name,
                "<trkpt lat=\"23.29\" lon=\"121.03\"><ele>3000</ele><time>2024-01-01T00:00:00Z</time></trkpt>"
                + "<trkpt lat=\"23.30\" lon=\"121.04\"><ele>3100</ele><time>2024-01-01T00:10:00Z</time></trkpt>");
        // The toasts are reset first so that the latest toast can only come from this share.
        ShadowToast.reset();
        MWMainActivity activity = Robolectric.buildActivity(MWMainActivity.class, share(Uri.fromFile(file))).setup().get();
        assertTrue(later(() -> ShadowToast.getLatestToast() != null));
        assertEquals(activity.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        State st = TestApp.backend();
        Row track = st.first("tracks", "track_name", name);
        assertEquals(ALICE_UID, track.lng("uid"));
        // Both trkpt elements must arrive as points of the stored track.
        assertEquals(2, ((List<?>) track.get("track")).size());

        // the map screen brings the uploaded tracks to the phone, as the track summary's Confirm opens it
        grantAll(activity);
        activity.replaceFragment(FragID.MAP, false, true, null);
        DBMyTrack db = new DBMyTrack(activity);
        // The phone's copy is searched by its OSM name, which must equal the GPX track name.
        assertTrue(later(() -> db.getUploadTracks().stream().anyMatch(m -> name.equals(m.getOsmName()))));
        activity.findViewById(R.id.activityMain_tabMore).performClick();
        TestApp.idle();
        activity.findViewById(R.id.fragMoreOptionNew_uploadTrack).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GPXTracksFragment));
        RecyclerView tracks = list(TestApp.screen(activity).getView());
        assertTrue(later(() -> row(tracks, name) != null));
        // Each row's delete button opens a confirm dialog under the tag "GPXTracksFragment".
        row(tracks, name).findViewById(R.id.itemViewGpxTrack_delete).performClick();
        TestApp.idle();
        dialogView(activity, "GPXTracksFragment").findViewById(R.id.dialogFragSimpleConfirm_left).performClick();
        // The deletion must reach the backend and the row must also leave the list.
        assertTrue(later(() -> st.first("tracks", "track_name", name) == null && row(tracks, name) == null));
    }

    @Test
    public void gpxThatCannotBeReadOrHasNoPointsIsNotUploaded() throws Exception {
        MWMainActivity first = TestApp.signedIn(ALICE, ALICE_PASSWORD);
        int before = TestApp.backend().t("tracks").size();
        ShadowToast.reset();
        // A share of a file that does not exist must end in the failure toast.
        Robolectric.buildActivity(MWMainActivity.class, share(Uri.fromFile(new File(first.getFilesDir(), "missing.gpx")))).setup();
        assertTrue(later(() -> ShadowToast.getLatestToast() != null));
        assertEquals(first.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A well-formed GPX without any trkpt must also fail.
        File empty = gpx(first, "Empty walk", "");
        Robolectric.buildActivity(MWMainActivity.class, share(Uri.fromFile(empty))).setup();
        assertTrue(later(() -> ShadowToast.getLatestToast() != null));
        assertEquals(first.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        File cut = new File(first.getFilesDir(), "Cut walk.gpx");
        // The XML is cut off in the middle of an attribute value, so it cannot be parsed to the
        // end.
        Files.write(cut.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg><trkpt lat=\"23.29\" lon=\"121.03\">"
                + "</trkpt><trkpt lat=\"23.3").getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(MWMainActivity.class, share(Uri.fromFile(cut))).setup();
        assertTrue(later(() -> ShadowToast.getLatestToast() != null));
        assertEquals(first.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
        // None of the three shares may add a track to the backend.
        assertEquals(before, TestApp.backend().t("tracks").size());
    }

    @Test
    public void popularTracksHotRoutesAndARouteDetail() {
        MWMainActivity activity = TestApp.signedIn(ALICE, ALICE_PASSWORD);
        // no fix yet in this process: every route is near enough
        Consts.lastLocation = null;
        activity.findViewById(R.id.activityMain_tabMore).performClick();
        TestApp.idle();
        activity.findViewById(R.id.fragMoreOptionNew_popularTrack).performClick();
        TestApp.idle();
        RecyclerView popular = list(TestApp.screen(activity).getView());
        // The popular list adds the region to the peak's name in brackets; its row opens the
        // peak's page.
        assertTrue(later(() -> row(popular, "Yushan Main Peak(Nantou)") != null));
        // a popular peak opens its page
        row(popular, "Yushan Main Peak(Nantou)").performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof PeakPageFragment));
        // Two pops, one for the peak page and one for the popular list, come before the hot routes
        // button is tapped.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();

        activity.findViewById(R.id.fragMoreOptionNew_hotRoutes).performClick();
        TestApp.idle();
        RecyclerView routes = list(TestApp.screen(activity).getView());
        assertTrue(later(() -> row(routes, "Yushan from Tataka") != null && row(routes, "Qixing Shan from Xiaoyoukeng") != null));
        // (the Yushan route's detail draws its track, which needs Google's map)
        row(routes, "Qixing Shan from Xiaoyoukeng").performClick();
        // The detail is loaded asynchronously; a text with km shows that its figures have arrived.
        assertTrue(later(() -> TestApp.screen(activity) instanceof RouteDetailFragment
                && TestApp.texts(TestApp.screen(activity).getView()).toString().contains("km")));
        assertTrue(TestApp.texts(TestApp.screen(activity).getView()).contains("Qixing Shan from Xiaoyoukeng"));
        // After recreation the route detail must come back with the same route.
        MWMainActivity turned = TestApp.recreated();
        assertTrue(later(() -> TestApp.screen(turned) instanceof RouteDetailFragment
                && TestApp.texts(TestApp.screen(turned).getView()).contains("Qixing Shan from Xiaoyoukeng")));
    }
}
