/*
 * Robolectric tests of the start tab's medal page and the screens it leads to (peak page, ranking,
 * records, missions), plus the medal list and the leaderboard. Each test signs in as a seeded user
 * and compares the texts on screen with values read from the backend State, so the expected
 * numbers follow the seed. medalPage() opens the medal page and waits until medals, missions and
 * the climb count have loaded. Some parts of that page appear only as time passes, so waitShown
 * advances the main looper's clock by one second on every poll. child, tab and text are view
 * lookups that fail loudly when a view is missing.
 */
package com.miviria.hikingmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.backend.State;
import com.miviria.hikingmap.frgs.HikingHomeFragment;
import com.miviria.hikingmap.frgs.HomeFragment;
import com.miviria.hikingmap.frgs.LeaderboardWallFragment;
import com.miviria.hikingmap.frgs.MedalFragment;
import com.miviria.hikingmap.frgs.MissionFragment;
import com.miviria.hikingmap.frgs.PeakPageFragment;
import com.miviria.hikingmap.frgs.PeakRankingFragment;
import com.miviria.hikingmap.frgs.PeakRecordDetailFragment;
import com.miviria.hikingmap.frgs.PeakRecordsFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Peaks, medals, missions (the seed: alice reached Yushan, peak 301, in record 201). */
@RunWith(RobolectricTestRunner.class)
public class PeaksMedalsTest extends TestApp {

    @Test
    public void aPeakMedalOpensThePeakItsRankingAndItsRecords() {
        // Every test starting here already has the medals, missions and climb count on screen.
        MWMainActivity activity = medalPage();
        List<String> page = TestApp.texts(TestApp.screen(activity).getView());
        // the missions hold the king's medal of Yushan, by its rank
        assertTrue(page.toString(), page.containsAll(List.of("Missions", "No. 1")));
        // climbs and top-100 peaks, as the server counts alice's ascents
        State server = TestApp.backend();
        // The climb count is derived from the backend's peak_visits rows for uid 101, so the test
        // follows any change to the seed.
        assertEquals(String.valueOf(server.where("peak_visits", "uid", 101L).size()), text(activity, R.id.fragMedalNew_climbTimes));
        assertEquals("1", text(activity, R.id.fragMedalNew_peaksN));

        // Picks the medal tile whose first text starts with the peak name.
        View medal = child(activity.findViewById(R.id.fragMedalNew_content), "Yushan Main Peak");
        medal.findViewById(R.id.itemMedalView_item).performClick();
        // Waits for both the screen type and its summary, because the fragment appears before its
        // peak data has loaded.
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof PeakPageFragment
                && text(activity, R.id.fragPeakPage_peakSummary).equals("城市: Nantou\n高度: 3952公尺")));
        assertEquals("Yushan Main Peak", text(activity, R.id.fragPeakPage_peakName));
        assertTrue(TestApp.waitFor(() -> TestApp.texts(activity.findViewById(R.id.fragPeakPage_ridList)).contains("2026-12-06 00:20:00")));

        // the rankings of the year, the month and all time
        assertTrue(TestApp.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.fragPeakPage_rankList)).getChildCount() == 3));
        // Opens the all-time yearly ranking, which must list the seeded user.
        activity.findViewById(R.id.fragPeakPage_rankYearAll).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof PeakRankingFragment));
        assertTrue(TestApp.texts(TestApp.screen(activity).getView()).contains("Alice Chen"));
        // Popping the back stack and idling returns to the peak page, whose records button is
        // clicked next.
        activity.getSupportFragmentManager().popBackStack();
        TestApp.idle();

        activity.findViewById(R.id.fragPeakPage_records).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof PeakRecordsFragment
                && ((RecyclerView) activity.findViewById(R.id.fragPeakRecords_list)).getChildCount() > 0));
        ((RecyclerView) activity.findViewById(R.id.fragPeakRecords_list)).getChildAt(0).findViewById(R.id.itemDownloadRecord_frame).performClick();
        // The screen type alone is not enough to proceed; the test waits until the record info has
        // been filled in.
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof PeakRecordDetailFragment
                && text(activity, R.id.fragPeakRecordDetail_recordInfo).startsWith("Rid: ")));
        // The rid is the first line with its five-character "Rid: " prefix stripped. For example,
        // "Rid: 42\n..." gives 42.
        long rid = Long.parseLong(text(activity, R.id.fragPeakRecordDetail_recordInfo).split("\n")[0].substring(5));
        // the record's track becomes one of the user's tracks
        int before = server.where("tracks", "uid", 101L, "rid", rid).size();
        // Counting rows before the import means tracks already on the server do not affect the
        // check, which expects exactly one more row.
        activity.findViewById(R.id.fragPeakRecordDetail_importToApp).performClick();
        assertTrue(TestApp.waitFor(() -> server.where("tracks", "uid", 101L, "rid", rid).size() == before + 1));
    }

    @Test
    public void aMissionShowsWhichOfItsPeaksAreReached() {
        MWMainActivity activity = medalPage();
        ViewGroup continued = activity.findViewById(R.id.fragMedalNew_missionContinuedMedals);
        // Continued missions show only after time passes, so this polls with the clock running.
        assertTrue(waitShown(() -> continued.getChildCount() > 0));
        View mission = continued.getChildAt(0);
        // The tile shows the mission name and its progress as reached/total.
        assertEquals(List.of("Taiwan's highest two", "1/2"), TestApp.texts(mission));
        mission.findViewById(R.id.itemMedalView_item).performClick();
        // Waits for two peak rows, which match the 1/2 on the tile.
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof MissionFragment
                && ((RecyclerView) activity.findViewById(R.id.fragMedalMission_list)).getChildCount() == 2));
        assertEquals("Reach the summits of Yushan and Xueshan", text(activity, R.id.fragMedalMission_statement));
        List<String> peaks = TestApp.texts(activity.findViewById(R.id.fragMedalMission_list));
        assertEquals("Yushan Main Peak", peaks.get(0));
        // Indexes 2 and 3 are the second row's texts, so each row contributes two texts. The
        // unreached peak shows the not-completed string.
        assertEquals(List.of("Xueshan", activity.getString(R.string.item_not_completed)), peaks.subList(2, 4));
        // turned, the screen is built again and shows the same mission
        MWMainActivity turned = TestApp.recreated();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(turned) instanceof MissionFragment
                && "Reach the summits of Yushan and Xueshan".equals(text(turned, R.id.fragMedalMission_statement))));
    }

    @Test
    public void theMedalListShowsTheOwnMedals() {
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        // nothing opens the medal list now: the way FragUtils builds it, for the own home
        HomeFragment home = (HomeFragment) TestApp.screen(activity);
        // Builds the Personal argument as an inner instance of the home fragment just as FragUtils
        // would, then opens the medal list without a back-stack entry.
        activity.replaceFragment(FragUtils.FragID.MEDAL, false, true, home.new Personal());
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof MedalFragment
                && TestApp.texts(TestApp.screen(activity).getView()).stream().anyMatch(t -> t.startsWith("Yushan Main Peak"))));
    }

    @Test
    public void theMedalListHoldsNoTileWithoutANameAndDate() {
        // bob's marathon makes a race medal, not a peak medal: his list of peak medals stays empty
        MWMainActivity activity = TestApp.signedIn("bob@example.com", "bob456");
        HomeFragment home = (HomeFragment) TestApp.screen(activity);
        activity.replaceFragment(FragUtils.FragID.MEDAL, false, true, home.new Personal());
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof MedalFragment));
        // There is nothing non-empty to wait for here, so this lets pending work finish before
        // asserting that the list is empty.
        settle();
        assertEquals(List.of(), TestApp.texts(activity.findViewById(R.id.fragMedal_list)));
    }

    @Test
    public void theLeaderboardRanksHikersByPeakClass() {
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        tap(activity.findViewById(R.id.activityMain_tabMore));
        activity.findViewById(R.id.fragMoreOptionNew_leaderboard).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof LeaderboardWallFragment));
        // The leaderboard fragment is kept so that its pager's child fragments can be read.
        Fragment board = TestApp.screen(activity);
        // the top 100 peaks: alice reached Yushan, one of them
        assertTrue(TestApp.waitFor(() -> TestApp.texts(tab(board, 0)).equals(List.of("No.1", "Alice Chen", "1"))));
        // every peak: as many as alice reached
        long peaks = TestApp.backend().where("peak_visits", "uid", 101L).stream().map(v -> v.lng("peak_id")).distinct().count();
        ((ViewPager) board.getView().findViewById(R.id.wallFrag_pager)).setCurrentItem(2);
        // A pager page's fragment exists only after the page is selected, so tab() may return null
        // until then.
        assertTrue(TestApp.waitFor(() -> tab(board, 2) != null
                && TestApp.texts(tab(board, 2)).equals(List.of("No.1", "Alice Chen", String.valueOf(peaks)))));
    }

    /** Signed in as alice, the start tab's medal page with its medals loaded. */
    private static MWMainActivity medalPage() {
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        // Tapping the start tab brings up the screen whose views hold the medal page.
        tap(activity.findViewById(R.id.activityMain_tabStart));
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof HikingHomeFragment));
        // the medals, the missions and the climbs as the server has them
        assertTrue(waitShown(() -> {
            RecyclerView medals = activity.findViewById(R.id.fragMedalNew_content);
            ViewGroup missions = activity.findViewById(R.id.fragMedalNew_missionMedals);
            // medals can be null before its layout is inflated, which is why it is checked before
            // use. The climb count must be non-empty too, so the page's later data has also
            // arrived.
            return medals != null && medals.getChildCount() > 0 && missions.getChildCount() > 0
                    && !text(activity, R.id.fragMedalNew_climbTimes).isEmpty();
        }));
        return activity;
    }

    /** Waits while the clock runs: the medal page shows what arrives a second later. */
    private static boolean waitShown(BooleanSupplier condition) {
        return TestApp.waitFor(() -> {
            // Each poll moves the main looper's clock one second forward, which lets delayed posts
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    /** The child of the list whose first text starts with the text. */
    private static View child(ViewGroup list, String text) {
        // Scans only the children currently laid out. A tile that is not attached yet ends in the
        // AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = TestApp.texts(list.getChildAt(i));
            if (!texts.isEmpty() && texts.get(0).startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        // Fails naming the missing text instead of returning null.
        throw new AssertionError("no " + text);
    }

    private static View tab(Fragment board, int index) {
        // Pages are taken by their position in the child fragment manager's list. An index beyond
        // that list gives null rather than an exception.
        Fragment tab = board.getChildFragmentManager().getFragments().size() > index
                ? board.getChildFragmentManager().getFragments().get(index) : null;
        return tab == null ? null : tab.getView();
    }

    private static String text(MWMainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // Fails here when the id is not on screen, rather than with a NullPointerException in
        // getText.
        assertNotNull(view);
        return view.getText().toString();
    }
}
