/*
 * Exercises the more tab's screens, the settings page, feedback and its history, the privacy page,
 * debug information, the first-start presentation, the club tab's ads board and the upgrade
 * notice. Each test drives MWMainActivity under Robolectric, then checks both the views and the
 * rows the in-process backend holds. Tests that change account settings get an account from
 * freshAccount, whose ids come from a shared static counter, so no two of them write to the same
 * user row; the others sign in with the seeded alice account. Most checks go through
 * TestApp.waitFor because the app's answers arrive on background threads.
 */
package com.miviria.hikingmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.backend.State;
import com.miviria.hikingmap.frgs.DebugFragment;
import com.miviria.hikingmap.frgs.FeedbackHistoryFragment;
import com.miviria.hikingmap.frgs.GroupListFragment;
import com.miviria.hikingmap.frgs.LoginFragment;
import com.miviria.hikingmap.frgs.MoreOptionFragmentNew;
import com.miviria.hikingmap.frgs.MyMessageFragment;
import com.miviria.hikingmap.frgs.NormalSetupFragment;
import com.miviria.hikingmap.frgs.PresentAppFragment;
import com.miviria.hikingmap.frgs.SettingFragment;
import com.miviria.hikingmap.frgs.WebFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Settings, the more tab, debug information, feedback, web pages, the app's presentation, upgrade notice and ads board. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends TestApp {
    /**
     * Next id for freshAccount; each call takes the current value and adds one, so the first fresh
     * account is 950000, the next 950001.
     */
    private static long next = 950000;

    /** A new account of its own (its settings are changed), with this month's goal so that its home stays up. */
    private static MWMainActivity freshAccount() {
        long id = next++;
        // account builds the email as "settings" + id + "@example.com" and the password as "pw" +
        // id, so the sign-in below must spell them the same way.
        TestApp.account(id, "settings", "Setter " + id);
        return TestApp.signedIn("settings" + id + "@example.com", "pw" + id);
    }

    /**
     * Fails the test unless the more screen appears within the wait, and returns the same activity
     * so calls can chain.
     */
    private static MWMainActivity moreTab(MWMainActivity a) {
        tap(a.findViewById(R.id.activityMain_tabMore));
        assertTrue(shows(a, MoreOptionFragmentNew.class));
        return a;
    }

    @Test
    public void generalSetupFromTheMoreTabSavesPrivacyNotificationsAndSportMode() {
        MWMainActivity a = moreTab(freshAccount());
        // getUid gives a string; the backend lookups below compare it as a number.
        long uid = Long.parseLong(a.getPref().getUid());
        a.findViewById(R.id.fragMoreOptionNew_setting).performClick();
        assertTrue(shows(a, NormalSetupFragment.class));
        TextView privacy = a.findViewById(R.id.fragNormalSetup_personalPrivacyType);
        LinearLayout notifications = a.findViewById(R.id.fragNormalSetup_groupList);
        // the user's kinds the screen knows (2, 3, 4, 6 and 15), each switched on
        assertTrue(TestApp.waitFor(() -> notifications.getChildCount() == 5));
        // account seeds privacy 0, which the screen shows as "Public".
        assertEquals("Public", privacy.getText().toString());

        a.findViewById(R.id.fragNormalSetup_privacyFrame).performClick();
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picks the dialog's third entry; the label check that follows tells whether the choice
        // went through.
        shadowOf(choose).clickOnItem(2);
        assertTrue(TestApp.waitFor(() -> "Friends only".equals(privacy.getText().toString())));
        // The local pref and the server must agree, and the value must have moved off the 0 that
        // account seeded.
        assertEquals(TestApp.backend().user(uid).num("privacy"), a.getPref().getUserPrivacy());
        assertTrue(TestApp.backend().user(uid).num("privacy") != 0);

        CheckBox first = (CheckBox) notifications.getChildAt(0);
        assertTrue(first.isChecked());
        first.performClick();
        // The row exists only once the app's request has reached the backend, so this waits for it
        // before reading enable.
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("notify_settings", "uid", uid, "type", 2) != null));
        assertEquals("0", TestApp.backend().first("notify_settings", "uid", uid, "type", 2).str("enable"));
        // Reads the first child again instead of using first, so it holds whether or not the list
        // was rebuilt after the change.
        assertTrue(TestApp.waitFor(() -> notifications.getChildCount() == 5 && !((CheckBox) notifications.getChildAt(0)).isChecked()));

        // the sport mode shows what the server holds, also after the Me tab has been made again
        Spinner mode = a.findViewById(R.id.fragNormalSetup_spinSportMode);
        // The seeded sport_mode 0 shows as "Running".
        assertTrue(TestApp.waitFor(() -> "Running".equals(mode.getSelectedItem())));
        mode.setSelection(2);
        assertTrue(TestApp.waitFor(() -> TestApp.backend().user(uid).num("sport_mode") == 2));
        assertTrue(TestApp.waitFor(() -> a.getPref().getUserSportMode() == 2));
        // Going to the Me tab and back builds a new setup screen, so its spinner is looked up
        // again: it must load mode 2 and show "Swimming".
        tap(a.findViewById(R.id.activityMain_tabMe));
        moreTab(a).findViewById(R.id.fragMoreOptionNew_setting).performClick();
        assertTrue(shows(a, NormalSetupFragment.class));
        Spinner again = a.findViewById(R.id.fragNormalSetup_spinSportMode);
        assertTrue(TestApp.waitFor(() -> "Swimming".equals(again.getSelectedItem())));
        // A second change, from the rebuilt screen, must reach the server as well.
        again.setSelection(1);
        assertTrue(TestApp.waitFor(() -> TestApp.backend().user(uid).num("sport_mode") == 1));
    }

    @Test
    public void settingsPageShowsTheAccountAndOpensItsScreens() {
        MWMainActivity a = freshAccount();
        // the mall's member page opens it this way
        a.replaceFragment(FragID.SETTING, false, true, null);
        assertTrue(shows(a, SettingFragment.class));
        // account names the user "Setter " + id, and the uid is that id, so the expected name is
        // built from the uid.
        assertEquals("Setter " + a.getPref().getUid(), ((TextView) a.findViewById(R.id.settingFrag_name)).getText().toString());
        a.findViewById(R.id.settingFrag_normalSetup).performClick();
        assertTrue(shows(a, NormalSetupFragment.class));
    }

    @Test
    public void feedbackGoesToSupportAndItsHistoryShowsTheReportsWithReplies() {
        MWMainActivity a = moreTab(TestApp.signedIn("alice@example.com", "alice123"));
        a.findViewById(R.id.fragMoreOptionNew_feedback).performClick();
        assertTrue(shows(a, MyMessageFragment.class));
        // nanoTime makes the text unique, so the lookup finds this run's message and not one left
        // earlier in the shared backend.
        String text = "The elevation chart is empty " + System.nanoTime();
        ((EditText) a.findViewById(R.id.fragGroupMessages_message)).setText(text);
        a.findViewById(R.id.fragGroupMessages_confirm).performClick();
        // the support account gets the message with the device's information below it
        String info = "\n\n" + a.getPref().getDeviceInfo();
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("messages", "from_uid", 101, "target_id", 307204,
                "content", text + info) != null));

        // nothing in the app opens the history screen yet: it is shown the way replaceFragment shows screens
        a.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_view, FeedbackHistoryFragment.newInstance()).addToBackStack(null).commit();
        // The transaction commits later on the main looper; shows idles until it has.
        assertTrue(shows(a, FeedbackHistoryFragment.class));
        View history = TestApp.screen(a).getView();
        // These texts come from the backend's seed, not from the message just sent.
        assertTrue(TestApp.waitFor(() -> TestApp.texts(history).contains("The map is slow to load")));
        assertTrue(TestApp.texts(history).contains("Thanks, we are looking into it."));
    }

    @Test
    public void privacyRowOpensThePrivacyPage() {
        MWMainActivity a = moreTab(TestApp.signedIn("alice@example.com", "alice123"));
        a.findViewById(R.id.fragMoreOptionNew_privacy).performClick();
        assertTrue(shows(a, WebFragment.class));
        WebView web = a.findViewById(R.id.webFrag_web);
        // Robolectric loads no pages, so the shadow's last requested URL is what gets checked.
        assertEquals("https://www.trailsync.example/artapp/privacy_hikingmap.php", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void debugInformationShowsTheLocalTrainingState() {
        MWMainActivity a = moreTab(TestApp.signedIn("alice@example.com", "alice123"));
        // the more tab's (hidden) check-training row
        a.findViewById(R.id.fragMoreOptionNew_checkTraining).performClick();
        assertTrue(shows(a, DebugFragment.class));
        List<String> lines = TestApp.texts(a.findViewById(R.id.fragDebugInfo_content));
        // Exactly two visible non-empty texts, the first labelled with the last training id.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("lastTrainingId: "));
    }

    @Test
    public void firstStartPresentsTheAppThenTheLoginScreenAndRemembersIt() {
        TestApp.server();
        // Built directly rather than through TestApp.start, which would mark the presentation as
        // seen, so this start shows it.
        MWMainActivity a = Robolectric.buildActivity(MWMainActivity.class).setup().get();
        TestApp.idle();
        assertTrue(shows(a, PresentAppFragment.class));
        ViewPager pager = a.findViewById(R.id.fragPresentApp_viewPager);
        LinearLayout dots = a.findViewById(R.id.fragPresentApp_dots);
        assertEquals(5, dots.getChildCount());
        assertTrue(TestApp.texts(pager).contains(a.getString(R.string.item_present_share_title)));
        // The last of the five dots moves the pager to index 4.
        dots.getChildAt(4).performClick();
        TestApp.idle();
        assertEquals(4, pager.getCurrentItem());
        View login = null;
        // The pager can hold several pages' views at once; the loop keeps the login button that is
        // actually shown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.itemPresentImageNew_loginButton);
            if (button.isShown()) {
                login = button;
            }
        }
        assertNotNull(login);
        login.performClick();
        // The flag is set on the click itself, before the screen changes.
        assertTrue(a.getPref().isPresentAppYet());
        // it steps aside half a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(TestApp.screen(a) instanceof LoginFragment);

        // six quick taps on the login screen's corner bring the presentation back next time
        for (int i = 0; i < 6; i++) {
            a.findViewById(R.id.loginFrag_resetPresent).performClick();
        }
        assertFalse(a.getPref().isPresentAppYet());
    }

    @Test
    public void theClubTabShowsTheAdsBoard() {
        MWMainActivity a = TestApp.signedIn("alice@example.com", "alice123");
        tap(a.findViewById(R.id.activityMain_tabGroup));
        assertTrue(shows(a, GroupListFragment.class));
        View board = a.findViewById(R.id.fragMwGroupList_adsBoard);
        WebView web = board.findViewById(R.id.viewPlatformWebView_webView);
        // The expected URL is read from the backend's content row, so the test follows whatever
        // the seed holds.
        String url = TestApp.backend().first("content", "key", "ads_board").row("value").str("board_url");
        assertTrue(TestApp.waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl())));
        assertEquals(View.VISIBLE, board.getVisibility());
    }

    @Test
    public void aNewerVersionOnTheServerBringsTheUpgradeNotice() {
        State st = TestApp.backend();
        // The row is shared backend state, changed under the State's lock as TestApp.account does.
        Row version = st.first("content", "key", "app_version").row("value");
        synchronized (st) {
            version.put("current_version", "2");
        }
        // The finally block puts "1" back so later tests on the same backend see no notice, even
        // if this one fails.
        try {
            MWMainActivity a = TestApp.signedIn("alice@example.com", "alice123");
            // home's overlay prompt may come before or after it
            assertTrue(TestApp.waitFor(() -> upgradeNotice() != null));
            // Searched among all shown dialogs rather than taking the latest, since another dialog
            // may open after it.
            AlertDialog notice = upgradeNotice();
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.idle();
            // The positive button must start a VIEW intent for this package's store page.
            Intent store = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.miviria.hikingmap", store.getDataString());
        } finally {
            synchronized (st) {
                version.put("current_version", "1");
            }
        }
    }

    /**
     * Returns null while no such alert has been shown, which waitFor treats as not yet;
     * String.valueOf turns a null message into "null" instead of throwing.
     */
    private static AlertDialog upgradeNotice() {
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "A new version 2 is out".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).findFirst().orElse(null);
    }
}
