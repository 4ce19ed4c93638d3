/*
 * Seeds workout records for a fresh account in the test backend, opens the app's home as that
 * account, and walks from the home tiles into the summary screens, checking the text and views
 * each one shows. Each test creates its own account with Me.newAccount and reads the account's id
 * from the backend's users table. It stores the records with Me.record before starting the
 * activity with Me.home. From there it moves by clicks and back presses, or by calling
 * replaceFragment directly for screens it does not reach by tapping.
 */
package com.miviria.hikingmap.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.TestApp;
import com.miviria.hikingmap.datas.PopupEvent;
import com.miviria.hikingmap.frgs.BestDocumentaryFragment;
import com.miviria.hikingmap.frgs.CategoryRankFragment;
import com.miviria.hikingmap.frgs.ConsecutiveSportFragment;
import com.miviria.hikingmap.frgs.FitnessHistoryFragment;
import com.miviria.hikingmap.frgs.GomoreSummaryFragment;
import com.miviria.hikingmap.frgs.MoreOptionFragmentNew;
import com.miviria.hikingmap.frgs.PersonalSummaryFragment;
import com.miviria.hikingmap.frgs.RecordFragment;
import com.miviria.hikingmap.frgs.RecordSummaryNewFragment;
import com.miviria.hikingmap.frgs.ReviewFragment;
import com.miviria.hikingmap.frgs.SportBestDetailFragment;
import com.miviria.hikingmap.frgs.SummaryChartFragment;
import com.miviria.hikingmap.frgs.SummaryInfoFragment;
import com.miviria.hikingmap.frgs.SummarySelectFragment;
import com.miviria.hikingmap.frgs.SummaryYearFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.views.utils.CustomLineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Locale;

/** The summaries of a user's records. */
@RunWith(RobolectricTestRunner.class)
public class SummaryJobTest extends TestApp {

    /**
     * Returns the epoch milliseconds of a whole hour given in UTC, so each record's start is a
     * fixed instant whatever the JVM's default zone is; for example, utc(2025, 3, 10, 12) is noon
     * UTC on 10 March 2025.
     */
    private static long utc(int year, int month, int day, int hour) {
        return LocalDateTime.of(year, month, day, hour, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    @Test
    public void aMonthOfRecordsOpensItsCalendarWithItsTotalsItsRecordsAndItsCharts() throws Exception {
        String email = Me.newAccount("jon");
        // Records are stored by user id, so the id is read from the backend row whose email is the
        // new account's.
        long uid = TestApp.backend().first("users", "email", email).lng("id");
        // The fourth argument is shown as kilometres and the fifth as seconds: 10.0 and 3000 give
        // 10 km in 50 minutes, which is 5:00 per km. Both records fall in March 2025, on the 10th
        // and the 12th.
        Me.record(uid, 6, utc(2025, 3, 10, 12), 10.0, 3000);
        Me.record(uid, 7, utc(2025, 3, 12, 12), 30.0, 4000);
        MWMainActivity activity = Me.home(email);

        // The sport stat tile opens the record summary, which lists March 2025 as "2025/3" because
        // both records fall in it.
        TestApp.screen(activity).getView().findViewById(R.id.homeFrag_sportStatLayout).performClick();
        Me.screen(activity, RecordSummaryNewFragment.class);
        Me.shows(activity, "2025/3");
        Me.tap(activity, "2025/3");
        Me.screen(activity, SummarySelectFragment.class);
        Me.tap(activity, "Calendar");
        View calendar = Me.screen(activity, PersonalSummaryFragment.class).getView();
        // Both March records are counted, and each record's distance appears on its own.
        Me.shows(activity, "Workouts 2");
        Me.shows(activity, "10.0 km");
        Me.shows(activity, "30.0 km");
        // the run's day shows its workout and opens it
        View day10 = (View) TestApp.withText(calendar, "10").getParent();
        // The day number's parent is the calendar cell holding the icon. Day 10 has a record, so
        // its icon is visible; day 11 has none, so its icon is invisible.
        assertEquals(View.VISIBLE, day10.findViewById(R.id.viewCalendarItem_icon).getVisibility());
        assertEquals(View.INVISIBLE, ((View) TestApp.withText(calendar, "11").getParent()).findViewById(R.id.viewCalendarItem_icon).getVisibility());
        Me.tap(calendar, "10");
        Me.screen(activity, RecordFragment.class);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The calendar view is looked up again rather than reused, because a fragment returned to
        // from the back stack can build a new view.
        calendar = Me.screen(activity, PersonalSummaryFragment.class).getView();

        calendar.findViewById(R.id.fragPersonalSummary_chart).performClick();
        Me.screen(activity, SummaryChartFragment.class);
        Me.shows(activity, "10.00");
        // 05:00 is the first record's pace: 3000 s over 10 km is 300 s, or 5 minutes per km.
        Me.shows(activity, "05:00");
    }

    @Test
    public void bestRecordsOpenTheRecordsThatSetThem() throws Exception {
        String email = Me.newAccount("kim");
        long uid = TestApp.backend().first("users", "email", email).lng("id");
        // Both records use the same first type argument: 10 km in 3000 s (50:00) and 5 km in 1800
        // s (30:00). The 10 km run therefore sets the fastest 10K of 50:00.
        Me.record(uid, 6, utc(2025, 3, 10, 12), 10.0, 3000);
        Me.record(uid, 6, utc(2025, 4, 2, 12), 5.0, 1800);
        MWMainActivity activity = Me.home(email);

        TestApp.screen(activity).getView().findViewById(R.id.homeFrag_bestLayout).performClick();
        Me.screen(activity, SummaryInfoFragment.class);
        Me.shows(activity, "Fastest 10K");
        Me.shows(activity, "50:00");
        // the total time of 80 minutes, in whole hours, at the list's end
        ListView list = TestApp.screen(activity).getView().findViewById(R.id.fragSummaryInfo_list);
        // A ListView only builds rows near its visible range, so the list is scrolled to its last
        // item and idled before that row is looked up. The two records total 3000 + 1800 = 4800 s,
        // or 80 minutes.
        list.setSelection(list.getCount() - 1);
        TestApp.idle();
        View total = (View) TestApp.withText(list, "Total workout time").getParent();
        // The total is shown as a whole-hour count of 1 followed by an hour unit, not as 1:20.
        assertEquals(List.of("Total workout time", "1", " h "), TestApp.texts(total));
        Me.tap(activity, "Fastest 10K");
        Me.screen(activity, SportBestDetailFragment.class);
        // The detail screen dates the best by the record that set it, 10 March, in year/month/day
        // form.
        Me.shows(activity, "2025/03/10");
        Me.shows(activity, "50:00");

        // the best documentary's best page: the 5K best came from the 10K run
        activity.replaceFragment(FragID.BEST_DOCUMENTARY, false, true, null);
        Me.screen(activity, BestDocumentaryFragment.class);
        Me.shows(activity, "Fastest 5K");
        Me.tap(activity, "Fastest 5K");
        Me.screen(activity, SportBestDetailFragment.class);
        Me.shows(activity, "2025/03/10");
        // Half of the 10 km run at its even pace is 3000 / 2 = 1500 s, or 25:00. That beats the 5
        // km run's 30:00, so the 5K best points to the 10 March record.
        Me.shows(activity, "25:00");
    }

    @Test
    public void daysInARowShowOnTheHomeAndInTheYear() throws Exception {
        String email = Me.newAccount("lee");
        long uid = TestApp.backend().first("users", "email", email).lng("id");
        long now = System.currentTimeMillis();
        int thisYear = 0;
        for (int d = 0; d < 3; d++) {
            // The three records start one minute before now, and one and two days before that,
            // giving three consecutive days ending today.
            long start = now - d * 86400_000L - 60_000;
            Me.record(uid, 6, start, 8.0, 2400);
            // This counts how many of the three starts fall in the current UTC year. Near New Year
            // some fall in the year before; on 2 January, for example, only two do.
            thisYear += Instant.ofEpochMilli(start).atZone(ZoneOffset.UTC).getYear() == LocalDate.now(ZoneOffset.UTC).getYear() ? 1 : 0;
        }
        MWMainActivity activity = Me.home(email);
        View home = TestApp.screen(activity).getView();
        // Visibility is checked through waitFor, so the tile may turn visible only after the home
        // has first shown.
        assertTrue(TestApp.waitFor(() -> home.findViewById(R.id.homeFrag_consecutiveSportLayout).getVisibility() == View.VISIBLE));
        assertEquals("3", ((TextView) home.findViewById(R.id.ConsecutiveSport_num)).getText().toString());
        home.findViewById(R.id.homeFrag_consecutiveSportLayout).performClick();
        Me.screen(activity, ConsecutiveSportFragment.class);
        Me.shows(activity, "3 days in a row");

        activity.replaceFragment(FragID.SUMMARY_YEAR, false, true, null);
        Me.screen(activity, SummaryYearFragment.class);
        Me.shows(activity, "Workouts " + thisYear);
        // Locale.US keeps a decimal point in the expected text; with all three records in this
        // year it reads "Total running distance 24.0 km".
        Me.shows(activity, String.format(Locale.US, "Total running distance %.1f km", 8.0 * thisYear));
        // the chart's points are labelled with their months, January first
        CustomLineChart chart = TestApp.screen(activity).getView().findViewById(R.id.fragSummaryYear_chartsNew);
        assertEquals("1", chart.getXAxis().getValueFormatter().getAxisLabel(0));
    }

    @Test
    public void trainingShowsInTheFitnessScreensAndTheWeeklyReview() throws Exception {
        String email = Me.newAccount("max");
        long uid = TestApp.backend().first("users", "email", email).lng("id");
        long now = System.currentTimeMillis();
        // There are two 10 km runs of 50 minutes each: one exactly a week ago and one a minute
        // ago.
        Me.record(uid, 6, now - 7 * 86400_000L, 10.0, 3000);
        Me.record(uid, 6, now - 60_000, 10.0, 3000);
        MWMainActivity activity = Me.home(email);

        TestApp.screen(activity).getView().findViewById(R.id.homeFrag_gomoreStatus).performClick();
        Me.screen(activity, GomoreSummaryFragment.class);
        // a 10 km in 50 minutes makes an estimate of about 50 minutes for 10 km
        View gomore = TestApp.screen(activity).getView();
        TextView estimate = (TextView) ((ViewGroup) TestApp.withText(gomore, "Estimated 10KM time").getParent()).getChildAt(1);
        // The estimate is awaited and accepted as any time with 49 or 50 minutes, so small
        // rounding differences in the estimate still pass.
        assertTrue(TestApp.waitFor(() -> estimate.getText().toString().matches("(49|50):\\d\\d")));
        assertTrue(TestApp.withText(gomore, "Improving") != null);

        // as the medal page opens it for the user
        activity.replaceFragment(FragID.FITNESS_HISTORY, false, true, String.valueOf(uid));
        Me.screen(activity, FitnessHistoryFragment.class);
        assertTrue(TestApp.waitFor(() -> TestApp.texts(TestApp.screen(activity).getView()).stream()
                .anyMatch(t -> t.startsWith("Fitness index = ") && !t.equals("Fitness index = 0.0"))));

        Me.tab(activity, R.id.activityMain_tabMore);
        Me.screen(activity, MoreOptionFragmentNew.class).getView().findViewById(R.id.fragMoreOptionNew_weeklyReport).performClick();
        Me.screen(activity, ReviewFragment.class);
        // last week held the run of a week ago
        Me.shows(activity, "1 workouts");
        Me.shows(activity, "Running 10.0 km");
        // The pace of the week-old run is 3000 s over 10 km, or 05:00 per km.
        Me.shows(activity, "Fastest pace 05:00 /km");
    }

    @Test
    public void aRecordEventWithAnAgeGroupIsFollowedByTheRankInIt() throws Exception {
        MWMainActivity activity = Me.newAccountHome("ned");
        PopupEvent event = new PopupEvent();
        event.setEventNum("7001");
        event.setRid("1");
        event.setDistance(10);
        event.setDuration(3000);
        event.setAgeCategory(9);
        event.setMyCategoryRank(3);
        // The event carries a 10 km, 3000 s result with a rank of 3 in its age category and 12
        // overall. The category value set here is shown as "Female 30 to 39".
        event.setCategoryRank(12);
        // as a pushed record event opens it
        activity.replaceFragment(FragID.RECORD_EVENT, false, true, event);
        TestApp.idle();
        // Pressing back on the record event screen does not return home; it goes on to the
        // category rank screen for the same event.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Me.screen(activity, CategoryRankFragment.class);
        Me.shows(activity, "Female 30 to 39");
        Me.shows(activity, "No. 3 in your age group");
        Me.shows(activity, "No. 12 overall");
    }
}
