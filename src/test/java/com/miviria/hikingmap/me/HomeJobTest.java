package com.miviria.hikingmap.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.TestApp;
import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.datas.Like;
import com.miviria.hikingmap.frgs.GoalEditFragment;
import com.miviria.hikingmap.frgs.HomeFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/** Job 4: the home screen, of the signed-in user and of another user. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest extends TestApp {

    /** Workout types the server counts as running (hikes included). */
    private static final Set<Integer> RUN = Set.of(0, 1, 2, 3, 4, 5, 6, 12);

    @Test
    public void homeShowsTheAccountAsTheServerHoldsItAndComesBackAfterAScreenOpenedFromIt() {
        Me.today();
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        long time = 0;
        for (Row rec : TestApp.backend().where("records", "uid", 101)) {
            time += rec.lng("time_interval");
        }
        Me.shows(activity, "Alice Chen@101");
        Me.shows(activity, String.valueOf(time));
        Me.shows(activity, TestApp.backend().where("follows", "uid", 101).size() + " friends");
        Me.shows(activity, "Best record");
        View home = TestApp.screen(activity).getView();

        // a screen opened from the home, and back
        home.findViewById(R.id.homeFrag_goalLayout).performClick();
        Me.screen(activity, GoalEditFragment.class);
        activity.getOnBackPressedDispatcher().onBackPressed();
        Me.screen(activity, HomeFragment.class);
        Me.shows(activity, "Alice Chen@101");
    }

    @Test
    public void anotherUsersHomeFromALikeShowsTheirCountsAndFollowsThem() throws Exception {
        MWMainActivity activity = Me.newAccountHome("carol");
        long uid = Long.parseLong(activity.getPref().getUid());
        openBobsHome(activity);
        // bob's races and running total
        double run = 0;
        int races = 0;
        for (Row rec : TestApp.backend().where("records", "uid", 102)) {
            run += RUN.contains(rec.num("workout_type")) ? rec.dbl("distance") : 0;
            races += rec.flag("is_race") ? 1 : 0;
        }
        Me.shows(activity, races + " races");
        TextView total = TestApp.screen(activity).getView().findViewById(R.id.homeFrag_totalDist);
        assertEquals(String.valueOf((int) run), total.getText().toString());
        RadioButton follow = TestApp.screen(activity).getView().findViewById(R.id.homeFrag_followNew);
        assertEquals(View.VISIBLE, TestApp.screen(activity).getView().findViewById(R.id.homeFrag_headerFunctions).getVisibility());
        assertEquals("Friend", follow.getText().toString());

        follow.performClick();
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
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.viewHomeMore_block).performClick();
        TestApp.idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SimpleConfirmDialogFragment");
        assertNotNull(confirm);
        confirm.getView().findViewById(R.id.dialogFragSimpleConfirm_left).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("blocks", "uid", uid, "fid", 102) != null));
        Me.shows(activity, "Bob Lin (blocked)");

        home.findViewById(R.id.homeFrag_more).performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.viewHomeMore_report).performClick();
        TestApp.idle();
        DialogFragment report = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentReportUser");
        ((TextView) report.getView().findViewById(R.id.dialogFragReportUser_message)).setText("Rude comments");
        report.getView().findViewById(R.id.dialogFragReportUser_confirm).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("feedback_reports", "user_id", uid, "type", "8", "report_uid", 102) != null));
        String description = TestApp.backend().first("feedback_reports", "user_id", uid, "report_uid", 102).text("description");
        assertTrue(description, description.startsWith("Bob Lin (102)\nRude comments\n"));
    }

    /** Bob's home, opened as a like in a list of likes opens it. */
    private static void openBobsHome(MWMainActivity activity) {
        Like like = new Like();
        like.setId("102");
        like.setName("Bob Lin");
        like.setImgUrl("");
        activity.replaceFragment(FragID.DASHBOARD, false, true, like);
        Me.shows(activity, "Bob Lin");
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity).getView().findViewById(R.id.homeFrag_loadingLayout).getVisibility() == View.GONE));
    }
}
