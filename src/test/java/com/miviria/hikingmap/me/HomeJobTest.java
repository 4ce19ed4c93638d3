/*
 * End-to-end checks of the home screen against the backend that TestApp runs. Each test signs in
 * through the login screens, waits for what the current screen shows and compares it with rows
 * read straight from the backend tables. Me supplies the account, clock and tap helpers.
 * openBobsHome opens user 102's home the way a like does, and mission reads the medal page of the
 * start tab. The hike test removes its peak visits at the end, so the seeded rankings stay as the
 * other tests expect.
 */
package com.miviria.hikingmap.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.TestApp;
import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.Like;
import com.miviria.hikingmap.frgs.GoalEditFragment;
import com.miviria.hikingmap.frgs.HomeFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;

/** The home screen, of the signed-in user and of another user. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest extends TestApp {

    /** Workout types the server counts as running (hikes included). */
    private static final Set<Integer> RUN = Set.of(0, 1, 2, 3, 4, 5, 6, 12);

    @Test
    public void homeShowsTheAccountAsTheServerHoldsItAndComesBackAfterAScreenOpenedFromIt() {
        // The device clock must be set before the activity starts, because the app reads "now"
        // from it.
        Me.today();
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        long time = 0;
        // The total time on the home is the sum of time_interval, in seconds, over all of user
        // 101's records.
        for (Row rec : TestApp.backend().where("records", "uid", 101)) {
            time += rec.lng("time_interval");
        }
        Me.shows(activity, "Alice Chen@101");
        Me.shows(activity, String.valueOf(time));
        // The friend count is the number of follows rows whose uid is 101.
        Me.shows(activity, TestApp.backend().where("follows", "uid", 101).size() + " friends");
        Me.shows(activity, "Best record");
        View home = TestApp.screen(activity).getView();

        // a screen opened from the home, and back
        home.findViewById(R.id.homeFrag_goalLayout).performClick();
        // The goal layout opens the goal editor, and back must return to a home that shows the
        // account again.
        Me.screen(activity, GoalEditFragment.class);
        activity.getOnBackPressedDispatcher().onBackPressed();
        Me.screen(activity, HomeFragment.class);
        Me.shows(activity, "Alice Chen@101");
    }

    @Test
    public void aHikeUploadedAtTheNextStartShowsOnTheHomeAndTheMedalPage() throws Exception {
        String email = Me.newAccount("erin");
        MWMainActivity activity = Me.home(email);
        // A fresh account has no records, so the total time reads "0" and the mission stands at 0
        // of 2.
        assertEquals("0", ((TextView) activity.findViewById(R.id.homeFrag_totalTime)).getText().toString());
        assertEquals(List.of("Taiwan's highest two", "0/2"), mission(activity));

        // a two-hour hike ending on Xueshan's summit, saved on the phone as the recording leaves it
        MyTracksProviderUtils utils = MyTracksProviderUtils.Factory.get(activity);
        // The hike starts two hours ago, and its two points are 7 200 000 ms and 0.01 degree of
        // latitude apart.
        long start = System.currentTimeMillis() - 7_200_000;
        Track track = new Track();
        track.setStartTime(start);
        long trackId = ContentUris.parseId(utils.insertTrack(track));
        for (int i = 0; i < 2; i++) {
            Location l = new Location("gps");
            l.setLatitude(24.3734 + 0.01 * i);
            l.setLongitude(121.2317);
            l.setTime(start + 7_200_000L * i);
            utils.insertTrackPoint(l, trackId, 0, 0, false);
        }
        Training hike = new Training(0);
        hike.setTrackId(trackId);
        hike.setWorkoutType(12);
        hike.setDateTime(start);
        hike.setDistance(1.1);
        hike.setInterval(7200);
        // Inserted as a finished recording leaves it, so needToUpload reports it as pending.
        utils.insertTraining(hike);

        // the next start uploads it; the home and the medal page then show it
        MWMainActivity next = TestApp.start();
        assertTrue(TestApp.waitFor(() -> !utils.needToUpload()));
        assertEquals(List.of("Taiwan's highest two", "1/2"), mission(next));
        Me.shows(next, "Xueshan");
        Me.tab(next, R.id.activityMain_tabMe);
        // The me tab's total time now holds the hike's 7200 seconds.
        Me.shows(next, "7200");
        // the peak rankings of the other tests hold the seed's hikers only
        long uid = Long.parseLong(next.getPref().getUid());
        // Removes only this account's rows, while holding the backend object's lock.
        synchronized (TestApp.backend()) {
            TestApp.backend().t("peak_visits").removeIf(v -> v.lng("uid") == uid);
        }
    }

    /** The start tab's medal page, once loaded: the texts of its mission in progress. */
    private static List<String> mission(MWMainActivity activity) {
        // waitRunning is used rather than waitFor, because it advances the looper clock that the
        // medal list waits on.
        Me.tab(activity, R.id.activityMain_tabStart);
        assertTrue(Me.waitRunning(() -> {
            ViewGroup missions = activity.findViewById(R.id.fragMedalNew_missionContinuedMedals);
            return missions != null && missions.getChildCount() > 0;
        }));
        // Returns the texts of the first mission in progress, such as its name and its progress
        // like "0/2".
        return TestApp.texts(((ViewGroup) activity.findViewById(R.id.fragMedalNew_missionContinuedMedals)).getChildAt(0));
    }

    @Test
    public void anotherUsersHomeFromALikeShowsTheirCountsAndFollowsThem() throws Exception {
        MWMainActivity activity = Me.newAccountHome("carol");
        long uid = Long.parseLong(activity.getPref().getUid());
        openBobsHome(activity);
        // bob's races, running total and time
        double run = 0;
        int races = 0;
        long time = 0;
        for (Row rec : TestApp.backend().where("records", "uid", 102)) {
            // Only distances of workout types in RUN count toward the running total, while every
            // record's time and race flag count.
            run += RUN.contains(rec.num("workout_type")) ? rec.dbl("distance") : 0;
            races += rec.flag("is_race") ? 1 : 0;
            time += rec.lng("time_interval");
        }
        Me.shows(activity, races + " races");
        View home = TestApp.screen(activity).getView();
        // The int cast cuts the running total to whole km, so 12.9 would show as 12.
        assertEquals(String.valueOf((int) run), ((TextView) home.findViewById(R.id.homeFrag_totalDist)).getText().toString());
        assertEquals(String.valueOf(races), ((TextView) home.findViewById(R.id.homeFrag_sportTimes)).getText().toString());
        assertEquals(String.valueOf(time), ((TextView) home.findViewById(R.id.homeFrag_totalTime)).getText().toString());
        RadioButton follow = home.findViewById(R.id.homeFrag_followNew);
        // The header functions, follow and more, are visible on another user's home.
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeFrag_headerFunctions).getVisibility());
        assertEquals("Friend", follow.getText().toString());

        follow.performClick();
        // The click writes a follows row from this account to 102, and the label then changes from
        // "Friend" to "Friends".
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("follows", "uid", uid, "fid", 102) != null));
        assertTrue(TestApp.waitFor(() -> "Friends".equals(follow.getText().toString())));
    }

    @Test
    public void theMoreMenuBlocksAndReportsTheUser() throws Exception {
        MWMainActivity activity = Me.newAccountHome("dave");
        long uid = Long.parseLong(activity.getPref().getUid());
        openBobsHome(activity);
        View home = TestApp.screen(activity).getView();

        home.findViewById(R.id.homeFrag_more).performClick();
        // The more button opens a PopupWindow; Robolectric returns the latest one, which holds the
        // block item.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.viewHomeMore_block).performClick();
        TestApp.idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SimpleConfirmDialogFragment");
        assertNotNull(confirm);
        // The left button is the confirming answer, as DialogRulesTest checks.
        confirm.getView().findViewById(R.id.dialogFragSimpleConfirm_left).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("blocks", "uid", uid, "fid", 102) != null));
        // Once the user is blocked, the name is shown with "(blocked)" added.
        Me.shows(activity, "Bob Lin (blocked)");

        home.findViewById(R.id.homeFrag_more).performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.viewHomeMore_report).performClick();
        TestApp.idle();
        DialogFragment report = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentReportUser");
        ((TextView) report.getView().findViewById(R.id.dialogFragReportUser_message)).setText("Rude comments");
        report.getView().findViewById(R.id.dialogFragReportUser_confirm).performClick();
        // The report is stored as a feedback_reports row of type "8" that names the reported uid.
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("feedback_reports", "user_id", uid, "type", "8", "report_uid", 102) != null));
        String description = TestApp.backend().first("feedback_reports", "user_id", uid, "report_uid", 102).text("description");
        // The description starts with the name and uid on one line, followed by the message on the
        // next.
        assertTrue(description, description.startsWith("Bob Lin (102)\nRude comments\n"));
    }

    /** Bob's home, opened as a like in a list of likes opens it. */
    private static void openBobsHome(MWMainActivity activity) {
        Like like = new Like();
        like.setId("102");
        like.setName("Bob Lin");
        like.setImgUrl("");
        // DASHBOARD with the like as its argument opens that user's home, as a tap in a list of
        // likes does.
        activity.replaceFragment(FragID.DASHBOARD, false, true, like);
        Me.shows(activity, "Bob Lin");
        // The home has finished loading once its loading layout is gone.
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity).getView().findViewById(R.id.homeFrag_loadingLayout).getVisibility() == View.GONE));
    }
}
