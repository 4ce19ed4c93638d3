/*
 * Drives the friend screens as a signed-in user from Screens.alice and checks what they show
 * against the backend's state, which is read directly. Helpers find a child page by type, sum a
 * user's weekly distance the way the ranking should show it, and look up follow and block rows.
 * Changes that go through the server, such as following or blocking, are awaited with waitFor
 * before the next step relies on them. The tests cover the ranking and list pages, search with
 * follow and unfollow, blocking and unblocking from a user's home, and switching between sections.
 */
package com.miviria.hikingmap.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.TestApp;
import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.backend.State;
import com.miviria.hikingmap.frgs.FriendFragment;
import com.miviria.hikingmap.frgs.FriendFragmentNew;
import com.miviria.hikingmap.frgs.FriendListFragment;
import com.miviria.hikingmap.frgs.FriendRankingFragmentNew;
import com.miviria.hikingmap.frgs.FriendSearchFragment;
import com.miviria.hikingmap.frgs.HomeFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

/** Friends, their list, ranking and search; follow, unfollow and block. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest extends TestApp {

    /**
     * Returns the first child fragment of the host that is of the given type. If there is none, it
     * throws an AssertionError naming the type, so the test fails with a clear message.
     */
    private static <T extends Fragment> T page(Fragment host, Class<T> type) {
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    /** The km a user ran, rode and walked from the Monday of the week, as the ranking shows it. */
    private static String weekKm(State st, long uid, LocalDate monday) {
        // The week runs from Monday 00:00 UTC for 7 days, in epoch seconds. Each record's datetime
        // is in milliseconds, so it is divided by 1000 before comparing. A record at the next
        // Monday's midnight belongs to the following week. The distances of every record of the
        // user in range are summed without regard to type and formatted with one decimal; for
        // example, 12.34 becomes "12.3".
        long from = monday.atStartOfDay(ZoneOffset.UTC).toEpochSecond(), to = from + 7 * 86400;
        double km = 0;
        for (Row r : st.where("records", "uid", uid)) {
            long start = r.lng("datetime") / 1000;
            km += start >= from && start < to ? r.dbl("distance") : 0;
        }
        return String.format(Locale.US, "%.1f", km);
    }

    private static boolean follows(State st, long uid, long fid) {
        // A follow exists exactly when the follows table has a row with this uid and fid; blocks
        // are looked up the same way in the blocks table.
        return st.first("follows", "uid", uid, "fid", fid) != null;
    }

    private static boolean blocks(State st, long uid, long fid) {
        return st.first("blocks", "uid", uid, "fid", fid) != null;
    }

    private static void confirm(MWMainActivity a) {
        // Accepts the latest confirmation dialog by tapping its left button.
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialogFragSimpleConfirm_left));
    }

    @Test
    public void myFriendsShowTheWeeksRankingAndTheUsersIFollow() {
        MWMainActivity a = Screens.alice();
        TestApp.tap(TestApp.screen(a).getView().findViewById(R.id.homeFrag_myFriends));
        assertTrue(TestApp.screen(a) instanceof FriendFragment);
        Fragment friends = TestApp.screen(a);

        // ranking: this week's page first, then last week's, each with the week's own distances
        View ranking = page(friends, FriendRankingFragmentNew.class).getView();
        ViewPager weeks = ranking.findViewById(R.id.fragFriendRankingNew_viewPage);
        ListView thisWeek = (ListView) weeks.getChildAt(0).findViewById(R.id.groupRankingListFrag_list);
        ListView lastWeek = (ListView) weeks.getChildAt(1).findViewById(R.id.groupRankingListFrag_list);
        State st = TestApp.backend();
        // This is the Monday of the current UTC week; on a Monday it is today.
        LocalDate monday = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // Bob Lin's row is compared with the week total of user 102 and Alice Chen's with user
        // 101. Each page must show that week's own figure.
        assertTrue(TestApp.texts(Screens.row(thisWeek, "Bob Lin")).contains(weekKm(st, 102, monday)));
        assertTrue(TestApp.texts(Screens.row(lastWeek, "Bob Lin")).contains(weekKm(st, 102, monday.minusWeeks(1))));
        assertTrue(TestApp.texts(Screens.row(lastWeek, "Alice Chen")).contains(weekKm(st, 101, monday.minusWeeks(1))));

        // the users Alice follows, each offered to unfollow
        ListView list = page(friends, FriendListFragment.class).getView().findViewById(R.id.friendListFrag_list);
        View bob = Screens.row(list, "Bob Lin");
        assertNotNull(bob);
        assertTrue(TestApp.texts(bob).contains("Unfollow"));

        // a friend opens that user's home, whose friends are the users that user follows
        TestApp.tap(bob.findViewById(R.id.friendItem_profileLayout));
        assertTrue(TestApp.screen(a) instanceof HomeFragment);
        TestApp.tap(TestApp.screen(a).getView().findViewById(R.id.homeFrag_myFriends));
        // On another user's home, the friends button opens the list of users that user follows
        // directly, rather than the tabbed friend screen shown for Alice.
        assertTrue(TestApp.screen(a) instanceof FriendListFragment);
        ListView bobs = TestApp.screen(a).getView().findViewById(R.id.friendListFrag_list);
        assertNotNull(Screens.row(bobs, "Alice Chen"));
    }

    @Test
    public void searchFindsAUserToFollowWhoseHomeCanBlockAndUnblock() {
        MWMainActivity a = Screens.alice();
        // Index 2 opens the friend screen on its search section. The search fragment is then found
        // by its class name tag.
        a.replaceFragment(FragID.FRIENDS_NEW, false, true, 2);
        TestApp.idle();
        FriendSearchFragment search = (FriendSearchFragment) TestApp.screen(a).getChildFragmentManager()
                .findFragmentByTag(FriendSearchFragment.class.getName());
        View v = search.getView();
        ((EditText) v.findViewById(R.id.friendSearchFrag_searchText)).setText("support");
        TestApp.tap(v.findViewById(R.id.friendSearchFrag_searchImage));
        View row = Screens.row((ListView) v.findViewById(R.id.friendSearchFrag_list), "Hiking Map Support");
        assertNotNull(row);

        State st = TestApp.backend();
        // If Alice already follows the support account, the test unfollows first, so each run
        // starts from not following and the follower count below is right.
        long me = 101, support = 307204;
        if (follows(st, me, support)) {
            TestApp.tap(row.findViewById(R.id.friendItem_followFrame));
            assertTrue(TestApp.waitFor(() -> !follows(st, me, support)));
        }
        // The follower count is taken before following so the row's info line can be checked for
        // one more. For example, 40 followers becomes "41 followers".
        int followers = st.where("follows", "fid", support).size();
        assertEquals("Follow", Screens.text(row, R.id.friendItem_followText));
        TestApp.tap(row.findViewById(R.id.friendItem_followFrame));
        assertTrue(TestApp.waitFor(() -> follows(st, me, support)));
        assertTrue(TestApp.waitFor(() -> "Unfollow".equals(Screens.text(row, R.id.friendItem_followText))));
        assertEquals("Taiwan · " + (followers + 1) + " followers", Screens.text(row, R.id.friendItem_infoText));

        // the user's home: followed, so its follow button asks before unfollowing
        TestApp.tap(row.findViewById(R.id.friendItem_profileLayout));
        assertTrue(TestApp.screen(a) instanceof HomeFragment);
        View home = TestApp.screen(a).getView();
        RadioButton follow = home.findViewById(R.id.homeFrag_followNew);
        // The follow button is awaited because the home loads the follow state after it opens.
        assertTrue(TestApp.waitFor(follow::isChecked));
        TestApp.tap(follow);
        assertTrue(TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Stop following Hiking Map Support?"));
        confirm(a);
        assertTrue(TestApp.waitFor(() -> !follows(st, me, support)));
        // Following again from the home needs no confirmation, unlike unfollowing.
        TestApp.tap(follow);
        assertTrue(TestApp.waitFor(() -> follows(st, me, support)));

        // block from the more menu, after a confirmation: the follow goes too
        TestApp.tap(home.findViewById(R.id.homeFrag_more));
        // Tapping more shows a popup window, which is taken as the application's latest one.
        PopupWindow menu = shadowOf(a.getApplication()).getLatestPopupWindow();
        TestApp.tap(menu.getContentView().findViewById(R.id.viewHomeMore_block));
        confirm(a);
        // the server adds the block, then drops the follow: wait for both
        assertTrue(TestApp.waitFor(() -> blocks(st, me, support) && !follows(st, me, support)));
        assertTrue(TestApp.waitFor(() -> TestApp.texts(home).contains("Hiking Map Support (blocked)")));
        // Once blocked, the home no longer shows the user as followed.
        assertFalse(follow.isChecked());

        // unblocking goes without asking
        TestApp.tap(home.findViewById(R.id.homeFrag_more));
        // While blocked, the same menu item unblocks at once, with no dialog to confirm.
        TestApp.tap(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.viewHomeMore_block));
        assertTrue(TestApp.waitFor(() -> !blocks(st, me, support)));
        assertTrue(TestApp.waitFor(() -> !TestApp.texts(home).contains("Hiking Map Support (blocked)")));
    }

    @Test
    public void theFriendScreensButtonsSwitchItsSections() {
        MWMainActivity a = Screens.alice();
        // the more tab's friend row (hidden in the app) opens the list with index 1
        a.replaceFragment(FragID.FRIENDS_NEW, false, true, 1);
        TestApp.idle();
        View v = TestApp.screen(a).getView();
        assertTrue(TestApp.screen(a) instanceof FriendFragmentNew);
        assertTrue(v.findViewById(R.id.fragFriendNew_list).isSelected());
        FriendListFragment list = (FriendListFragment) TestApp.screen(a).getChildFragmentManager()
                .findFragmentByTag(FriendListFragment.class.getName());
        assertNotNull(Screens.row((ListView) list.getView().findViewById(R.id.friendListFrag_list), "Bob Lin"));

        TestApp.tap(v.findViewById(R.id.fragFriendNew_ranking));
        assertTrue(v.findViewById(R.id.fragFriendNew_ranking).isSelected());
        assertFalse(v.findViewById(R.id.fragFriendNew_list).isSelected());
        assertNotNull(TestApp.screen(a).getChildFragmentManager().findFragmentByTag(FriendRankingFragmentNew.class.getName()));
        // The list page is either still being removed or already gone, depending on how far its
        // removal has run when the check is made.
        assertTrue(list.isRemoving() || !list.isAdded());
    }
}
