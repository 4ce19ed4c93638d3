/*
 * Drives the club screens of MWMainActivity under Robolectric, signed in as the seeded Alice (101)
 * or Bob (102), and checks each change in the backend's clubs, club_members, notify_settings and
 * challenges tables. Tests reach a club through clubsTab and openClub, read the club's head with
 * clubInfo, open its menu entries with more and tap with touch, since the club screens react to
 * touch events; row finds list rows by their texts. Where two users take part, the first is signed
 * out in the preferences before the second signs in on a fresh activity. Names ending in
 * System.nanoTime() keep clubs and challenges made here apart from seeded ones and from earlier
 * runs.
 */
package com.miviria.hikingmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.frgs.GoalEditFragment;
import com.miviria.hikingmap.frgs.GroupAnnounceFragment;
import com.miviria.hikingmap.frgs.GroupChallengeCreateFragment;
import com.miviria.hikingmap.frgs.GroupChallengeDetailFragment;
import com.miviria.hikingmap.frgs.GroupChallengeListFragment;
import com.miviria.hikingmap.frgs.GroupCreateFragment;
import com.miviria.hikingmap.frgs.GroupCreatePrivacyFragment;
import com.miviria.hikingmap.frgs.GroupDetailFragmentNew;
import com.miviria.hikingmap.frgs.GroupInviteFragment;
import com.miviria.hikingmap.frgs.GroupInviteVerifyFragment;
import com.miviria.hikingmap.frgs.GroupListFragment;
import com.miviria.hikingmap.frgs.GroupMembersFragment;
import com.miviria.hikingmap.frgs.GroupNotificationFragment;
import com.miviria.hikingmap.frgs.GroupRankingFragment;
import com.miviria.hikingmap.frgs.GroupSetupFragment;
import com.miviria.hikingmap.frgs.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

/** The clubs tab and the club screens, checked on the server where they change it. */
@RunWith(RobolectricTestRunner.class)
public class ClubJobsTest extends TestApp {
    /**
     * The seeded accounts' sign-in details; their uids, 101 and 102, are passed beside them to
     * signedIn.
     */
    private static final String ALICE = "alice@example.com", ALICE_PW = "alice123";
    private static final String BOB = "bob@example.com", BOB_PW = "bob456";

    /** The club records page back from "now" (android.text.format.Time), as a device's clock tells it. */
    @Before
    public void clockAtWallTime() {
        // Without this, SystemClock would report Robolectric's own clock instead of the host's.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @Test
    public void clubsTabListsMyClubsAndOpensOneWithItsRankingMembersAndAnnouncements() {
        MWMainActivity activity = signedIn(ALICE, ALICE_PW, 101);
        openClub(activity, "Taipei Hikers");
        View info = clubInfo(activity);
        // the members' records below the club's head
        ListView records = activity.findViewById(R.id.fragGroupDetailNew_list);
        // More items than header and footer views means at least one member record row has loaded.
        assertTrue(TestApp.waitFor(() -> records.getCount() > records.getHeaderViewsCount() + records.getFooterViewsCount()));

        // The ranking screen is ready once Bob Lin's row has come from the server.
        touch(info.findViewById(R.id.viewGroupInfo_buttonRanking));
        assertTrue(TestApp.waitFor(() -> TestApp.texts(TestApp.screen(activity).getView()).contains("Bob Lin")));
        assertTrue(TestApp.screen(activity) instanceof GroupRankingFragment);
        // Popping back returns to the club screen, so each following entry is opened from the same
        // club.
        back(activity);

        more(activity, R.id.viewGroupMoreFunction_buttonMember);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupMembersFragment));
        assertTrue(TestApp.waitFor(() -> TestApp.texts(TestApp.screen(activity).getView()).containsAll(List.of("Alice Chen", "Bob Lin"))));
        back(activity);

        // The head is fetched again instead of reusing the view taken before the ranking screen
        // opened.
        touch(clubInfo(activity).findViewById(R.id.viewGroupInfo_announce));
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupAnnounceFragment));
        // The announcement is matched by part of its text, since its row may hold more.
        assertTrue(TestApp.waitFor(() -> TestApp.texts(TestApp.screen(activity).getView()).stream()
                .anyMatch(t -> t.contains("Qixing Shan from Xiaoyoukeng"))));
    }

    @Test
    public void createsAClosedClubInvitingAFriendAndRefusesAnEmptyName() {
        MWMainActivity activity = signedIn(ALICE, ALICE_PW, 101);
        clubsTab(activity);
        activity.findViewById(R.id.fragMwGroup_add).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupCreateFragment));

        // Next with an empty name sets an error on the field and stays on the create screen.
        activity.findViewById(R.id.fragGroupCreate_next).performClick();
        TestApp.idle();
        assertNotNull(((EditText) activity.findViewById(R.id.fragGroupCreate_groupName)).getError());
        assertTrue(TestApp.screen(activity) instanceof GroupCreateFragment);

        // The unique name lets the club be found by name in the backend afterwards.
        String name = "Ridge Walkers " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.fragGroupCreate_groupName)).setText(name);
        ListView friends = activity.findViewById(R.id.fragGroupCreate_friendList);
        // The friends list loads after the screen opens, so it is waited for before Bob's row is
        // picked.
        assertTrue(TestApp.waitFor(() -> friends.getAdapter().getCount() > 0));
        row(friends, t -> t.contains("Bob Lin")).performClick();
        activity.findViewById(R.id.fragGroupCreate_next).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupCreatePrivacyFragment));
        ((RadioButton) activity.findViewById(R.id.fragGroupCreatePrivacy_closed)).setChecked(true);
        activity.findViewById(R.id.fragGroupCreatePrivacy_complete).performClick();

        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("clubs", "name", name) != null));
        Row club = TestApp.backend().first("clubs", "name", name);
        assertEquals("0", club.str("permission"));
        // The creator joins at level 10 and the invited friend at level 2; the friend's row can
        // arrive after the club's, hence the wait.
        assertEquals(10, TestApp.backend().first("club_members", "club_id", club.lng("id"), "uid", 101L).num("level"));
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("club_members", "club_id", club.lng("id"), "uid", 102L) != null));
        assertEquals(2, TestApp.backend().first("club_members", "club_id", club.lng("id"), "uid", 102L).num("level"));
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupDetailFragmentNew));
    }

    @Test
    public void aFriendInvitedFromTheClubAcceptsFromTheClubsTab() {
        MWMainActivity alice = signedIn(ALICE, ALICE_PW, 101);
        String name = "Valley Trekkers " + System.nanoTime();
        Row club = createClub(alice, name);
        more(alice, R.id.viewGroupMoreFunction_buttonInvite);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(alice) instanceof GroupInviteFragment));
        ListView friends = alice.findViewById(R.id.fragGroupInvite_friendList);
        assertTrue(TestApp.waitFor(() -> friends.getAdapter().getCount() > 0));
        row(friends, t -> t.contains("Bob Lin")).performClick();
        alice.findViewById(R.id.fragGroupInvite_invite).performClick();
        // The invitation puts Bob into club_members at once, before he answers.
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("club_members", "club_id", club.lng("id"), "uid", 102L) != null));

        // Signs Alice out in the stored preferences so the next activity opens on the login screen
        // that signedIn taps through.
        alice.getPref().setLogout();
        MWMainActivity bob = signedIn(BOB, BOB_PW, 102);
        openClub(bob, name);
        // For an invited member the club's head shows an accept button.
        View accept = clubInfo(bob).findViewById(R.id.viewGroupInfo_statusVerify);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        // Accepting raises Bob's level from 2 to 3.
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("club_members", "club_id", club.lng("id"), "uid", 102L).num("level") == 3));
    }

    @Test
    public void theSupervisorApprovesSomeoneWhoAskedToJoinAClosedClub() {
        // Alice asks to join Bob's closed club, found by its id
        MWMainActivity alice = signedIn(ALICE, ALICE_PW, 101);
        clubsTab(alice);
        // a club id is a number, and one that names no club is told so
        search(alice, "hikers");
        assertEquals("Please enter a club number", ShadowToast.getTextOfLatestToast());
        search(alice, "999999");
        // An unknown number is reported and leaves the clubs list shown.
        assertTrue(TestApp.waitFor(() -> "The club cannot be found".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(TestApp.waitFor(() -> TestApp.screen(alice) instanceof GroupListFragment));

        // Club 702 is the seeded closed club Summit Seekers that Bob later approves requests for.
        search(alice, "702");
        assertTrue(TestApp.waitFor(() -> TestApp.screen(alice) instanceof GroupDetailFragmentNew));
        View join = clubInfo(alice).findViewById(R.id.viewGroupInfo_status);
        // Asking to join a closed club stores Alice at level 1 until the request is approved.
        join.performClick();
        assertTrue(TestApp.waitFor(() -> {
            Row m = TestApp.backend().first("club_members", "club_id", 702L, "uid", 101L);
            return m != null && m.num("level") == 1;
        }));

        alice.getPref().setLogout();
        MWMainActivity bob = signedIn(BOB, BOB_PW, 102);
        openClub(bob, "Summit Seekers");
        // The waiting-applicants mark becomes visible once the club's pending requests have
        // loaded.
        View waiting = clubInfo(bob).findViewById(R.id.viewGroupInfo_needVerify);
        assertTrue(TestApp.waitFor(() -> waiting.getVisibility() == View.VISIBLE));
        waiting.performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(bob) instanceof GroupInviteVerifyFragment));
        ListView applicants = bob.findViewById(R.id.fragGroupInviteVerify_list);
        assertTrue(TestApp.waitFor(() -> applicants.getAdapter().getCount() > 0));
        // The approve button sits inside Alice's row; approving moves her from level 1 to 3.
        row(applicants, t -> t.contains("Alice Chen")).findViewById(R.id.itemGroupInvite_approve).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("club_members", "club_id", 702L, "uid", 101L).num("level") == 3));
    }

    @Test
    public void setupRenamesAClubAndOpensIt() {
        MWMainActivity activity = signedIn(ALICE, ALICE_PW, 101);
        // createClub leaves the new public club open, so its more menu is at hand.
        Row club = createClub(activity, "Forest Ramblers " + System.nanoTime());
        more(activity, R.id.viewGroupMoreFunction_buttonSetup);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupSetupFragment));
        EditText name = activity.findViewById(R.id.fragGroupSetup_groupName);
        // An emptied name is refused with an error on the field.
        name.setText("");
        activity.findViewById(R.id.fragGroupSetup_complete).performClick();
        TestApp.idle();
        assertNotNull(name.getError());

        String renamed = "Forest Ramblers Club " + System.nanoTime();
        name.setText(renamed);
        ((RadioButton) activity.findViewById(R.id.fragGroupSetup_privacyPrivate)).setChecked(true);
        activity.findViewById(R.id.fragGroupSetup_complete).performClick();
        assertTrue(TestApp.waitFor(() -> renamed.equals(TestApp.backend().byId("clubs", club.lng("id")).str("name"))));
        assertEquals("0", TestApp.backend().byId("clubs", club.lng("id")).str("permission"));
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupDetailFragmentNew));
    }

    @Test
    public void notificationSettingsSwitchAClubPushOffOnTheServer() {
        MWMainActivity activity = signedIn(ALICE, ALICE_PW, 101);
        openClub(activity, "Taipei Hikers");
        more(activity, R.id.viewGroupMoreFunction_notification);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupNotificationFragment));
        Switch records = activity.findViewById(R.id.fragGroupNotification_switchRecord);
        // The switch is enabled only once the current settings have loaded, so its checked state
        // is read after that.
        assertTrue(TestApp.waitFor(records::isEnabled));
        boolean was = records.isChecked();
        records.performClick();
        assertTrue(TestApp.waitFor(() -> {
            // The row the records switch writes for Alice and club 701 carries type 22; its enable
            // must flip to the opposite of the switch's old state.
            Row set = TestApp.backend().first("notify_settings", "uid", 101L, "club_id", 701L, "type", 22L);
            return set != null && set.str("enable").equals(was ? "0" : "1");
        }));
        assertEquals(!was, records.isChecked());
    }

    @Test
    public void challengesListOpensAChallengeWithItsChallengersAndCreatesOne() {
        MWMainActivity activity = signedIn(ALICE, ALICE_PW, 101);
        openClub(activity, "Taipei Hikers");
        touch(clubInfo(activity).findViewById(R.id.viewGroupInfo_buttonChallenge));
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupChallengeListFragment));
        ListView list = activity.findViewById(R.id.fragGroupChallenge_list);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() > 0));
        // The row's content view carries the click that opens the challenge.
        row(list, t -> t.contains("December 100 km")).findViewById(R.id.itemChallengeNow_content).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupChallengeDetailFragment));
        ListView challengers = activity.findViewById(R.id.fragChallengeDetail_list);
        // More than two items must be present before Bob's row is looked for among the
        // challengers.
        assertTrue(TestApp.waitFor(() -> challengers.getAdapter().getCount() > 2));
        assertTrue(row(challengers, t -> t.contains("Bob Lin")) != null);
        back(activity);

        activity.findViewById(R.id.fragGroupChallenge_create).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupChallengeCreateFragment));
        String name = "Spring 50 km " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.fragChallengeCreate_name)).setText(name);
        // Create without a goal value sets an error on that field.
        activity.findViewById(R.id.fragChallengeCreate_create).performClick();
        TestApp.idle();
        assertNotNull(((EditText) activity.findViewById(R.id.fragChallengeCreate_goalValue)).getError());

        ((EditText) activity.findViewById(R.id.fragChallengeCreate_goalValue)).setText("50");
        // it may not end before it starts (today)
        pickEndDate(activity, -1);
        // The date order is checked when create is pressed, and the refusal comes as a toast.
        activity.findViewById(R.id.fragChallengeCreate_create).performClick();
        assertEquals("The start date must not be after the end date", ShadowToast.getTextOfLatestToast());

        // A last day seven days ahead passes the check.
        pickEndDate(activity, 7);
        activity.findViewById(R.id.fragChallengeCreate_create).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("challenges", "name", name) != null));
        Row challenge = TestApp.backend().first("challenges", "name", name);
        // The challenge belongs to club 701, the Taipei Hikers club it was created from.
        assertEquals(701, challenge.num("club_id"));
        assertEquals(50.0, challenge.dbl("goal_value"), 0.001);
        // from the first second of today to the last of its last day
        assertEquals(8 * 86400 - 1, challenge.lng("end_date") - challenge.lng("start_date"));
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupChallengeListFragment));
        // The list is looked up anew on the returned screen, and the new challenge must be among
        // its rows.
        assertTrue(TestApp.waitFor(() -> row(activity.findViewById(R.id.fragGroupChallenge_list), t -> t.contains(name)) != null));
    }

    // ---- helpers ----

    /**
     * Signs in through the login screens like TestApp.signedIn, and waits for the screen the app
     * then settles on: the home screen, or the goal screen it opens over it when the user has no
     * goal for this month.
     */
    private static MWMainActivity signedIn(String email, String password, long uid) {
        // Starts from the login screen's account login button; TestApp.signIn then fills and sends
        // the form.
        MWMainActivity activity = TestApp.start();
        activity.findViewById(R.id.loginFrag_mwLoginButton).performClick();
        TestApp.idle();
        TestApp.signIn(activity, email, password);
        // The goal row for the current UTC year and month decides which screen to wait for, e.g. a
        // user with a row for this month settles on HomeFragment.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        boolean hasGoal = TestApp.backend().first("goals", "uid", uid, "year", today.getYear(), "month", today.getMonthValue()) != null;
        assertTrue(TestApp.waitFor(() -> (hasGoal ? HomeFragment.class : GoalEditFragment.class).isInstance(TestApp.screen(activity))));
        return activity;
    }

    /**
     * Taps the clubs tab and waits for the list screen to be shown.
     */
    private static void clubsTab(MWMainActivity activity) {
        RadioButton tab = activity.findViewById(R.id.activityMain_tabGroup);
        tab.performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupListFragment));
    }

    /** Opens a club of the clubs tab by a tap on its row. */
    private static void openClub(MWMainActivity activity, String name) {
        clubsTab(activity);
        ListView list = activity.findViewById(R.id.fragMwGroupList_listView);
        assertTrue(TestApp.waitFor(() -> row(list, t -> t.contains(name)) != null));
        // The tap goes through touch to the row's mwGroupItem view, as the club rows act on touch
        // events.
        touch(row(list, t -> t.contains(name)).findViewById(R.id.mwGroupItem));
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupDetailFragmentNew));
    }

    /** Picks the challenge's last day, days from today, in its date dialog. */
    private static void pickEndDate(MWMainActivity activity, int days) {
        // Calendar works in local time; updateDate takes a zero-based month like Calendar.MONTH,
        // so the fields pass straight through, e.g. days = -1 picks yesterday.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        activity.findViewById(R.id.fragChallengeCreate_endDate).performClick();
        // The end-date field opens a DatePickerDialog, which Robolectric reports as the latest
        // dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the picked date to the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /** Searches the clubs tab for a club id, as the keyboard's search key does. */
    private static void search(MWMainActivity activity, String text) {
        EditText search = activity.findViewById(R.id.fragMwGroupList_search);
        search.setText(text);
        // onEditorAction runs the field's editor-action listener with the search action, as the
        // key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idle();
    }

    /** Creates a public club without invitations through the tab's screens; it is then open. */
    private static Row createClub(MWMainActivity activity, String name) {
        clubsTab(activity);
        activity.findViewById(R.id.fragMwGroup_add).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupCreateFragment));
        ((EditText) activity.findViewById(R.id.fragGroupCreate_groupName)).setText(name);
        activity.findViewById(R.id.fragGroupCreate_next).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupCreatePrivacyFragment));
        activity.findViewById(R.id.fragGroupCreatePrivacy_complete).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GroupDetailFragmentNew));
        // Looks the club up by name, so callers pass a name not used before.
        return TestApp.backend().first("clubs", "name", name);
    }

    /** The club screen's head (GroupInfoView), once the club is shown. */
    private static View clubInfo(MWMainActivity activity) {
        // Waits until the club screen's list exists and has its head attached as a header view.
        assertTrue(TestApp.waitFor(() -> {
            ListView list = activity.findViewById(R.id.fragGroupDetailNew_list);
            return list != null && list.getHeaderViewsCount() > 0;
        }));
        ListView list = activity.findViewById(R.id.fragGroupDetailNew_list);
        // With headers present the ListView's adapter is a HeaderViewListAdapter, whose getView
        // returns the header view itself for position 0, so clicks on the result reach the shown
        // head.
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Opens the club head's "more" menu and taps one of its entries, until a screen opens: the
     * members and setup entries wait for the club's full information.
     */
    private static void more(MWMainActivity activity, int entry) {
        Fragment club = TestApp.screen(activity);
        // Each try opens the menu again and taps the entry in the newest popup; the wait ends once
        // the shown fragment is no longer the same object as before.
        assertTrue(TestApp.waitFor(() -> {
            clubInfo(activity).findViewById(R.id.viewGroupInfo_buttonMore).performClick();
            touch(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry));
            return TestApp.screen(activity) != club;
        }));
    }

    /** A tap as the club screens take it: their buttons act on touch events. */
    private static void touch(View view) {
        // A down then an up event at the view's origin are dispatched straight to the view, then
        // idle lets posted work run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestApp.idle();
    }

    private static void back(MWMainActivity activity) {
        // Pops the last fragment transaction at once, then lets posted work run.
        activity.getSupportFragmentManager().popBackStackImmediate();
        TestApp.idle();
    }

    /** The list's row whose texts match, made by its adapter, or null. */
    private static View row(ListView list, Predicate<List<String>> match) {
        // Every adapter position is tried in order, headers included, and the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new view for an item row, so the result
            // is not the row on screen, though it carries the listeners getView sets.
            View v = list.getAdapter().getView(i, null, list);
            if (v != null && match.test(TestApp.texts(v))) {
                return v;
            }
        }
        return null;
    }
}
