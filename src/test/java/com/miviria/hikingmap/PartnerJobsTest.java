/*
 * Robolectric tests of partner sync that is reached from the more tab. Each test creates a fresh
 * backend account through account(), signs in as it, and drives the real activity. The first test
 * checks the order of the partner strip. It checks that one row fires an ACTION_VIEW intent
 * carrying the uid and a token, and that two watch rows open GPSWatchFragment with different
 * sections shown. The second test builds the activity from a push intent and checks the URL its
 * web view loads. The third test adds two partner training rows on the backend and waits for the
 * record summary title to count them.
 */
package com.miviria.hikingmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.backend.State;
import com.miviria.hikingmap.frgs.GPSWatchFragment;
import com.miviria.hikingmap.frgs.GarminConnectFragment;
import com.miviria.hikingmap.frgs.RecordSummaryNewFragment;
import com.miviria.hikingmap.services.gcm.GCMNotification;
import com.miviria.hikingmap.services.gcm.MyFcmListenerService;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Partner sync (the more tab's partner strip, Garmin Connect, Strava and Epson). */
@RunWith(RobolectricTestRunner.class)
public class PartnerJobsTest extends TestApp {
    /**
     * A counter shared by every test in the class, so no two accounts made here get the same uid.
     */
    private static long next = 973400;

    /** A new account of its own, with this month's goal so that its home stays up; returns its uid. */
    private static long account() {
        // Post-increment: the first call returns 973400 and leaves next at 973401.
        long id = next++;
        TestApp.account(id, "partner", "Syncer " + id);
        return id;
    }

    private static MWMainActivity signedIn(long uid) {
        return TestApp.signedIn("partner" + uid + "@example.com", "pw" + uid);
    }

    private static void moreTab(MWMainActivity activity) {
        activity.findViewById(R.id.activityMain_tabMore).performClick();
        // Lets the click's fragment transaction run before the caller looks up views of the more
        // tab.
        TestApp.idle();
    }

    /** The row of one partner in the more tab's partner strip. */
    private static View partnerRow(MWMainActivity activity, String name) {
        // withText finds the view that shows the name. A missing row fails with the name as the
        // assertion message.
        View row = withText(activity.findViewById(R.id.fragMoreOptionNew_syncPartners), name);
        assertNotNull(name, row);
        // Climbs from the text view up to the row frame, so that performClick reaches the row's
        // own listener rather than the label's.
        while (row.getId() != R.id.itemRecyclePartner_frame) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static int shown(MWMainActivity activity, int id) {
        // Looks only inside the current screen's view, so a view with the same id in another
        // fragment is not picked up.
        return TestApp.screen(activity).getView().findViewById(id).getVisibility();
    }

    @Test
    public void partnerStripOpensTheWatchPagesAndGarminInTheBrowser() {
        long uid = account();
        MWMainActivity activity = signedIn(uid);
        moreTab(activity);
        // Compares the strip's texts in display order, so adding, dropping or reordering a partner
        // fails here.
        assertEquals("[MW Watch, CR-5, Garmin Connect, Strava]",
                TestApp.texts(activity.findViewById(R.id.fragMoreOptionNew_syncPartners)).toString());

        // Garmin Connect's sync page opens in the browser, signed with the user's credentials
        partnerRow(activity, "Garmin Connect").performClick();
        // The click starts an activity instead of a screen; this pops that recorded intent.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the part before '?' is compared, because the query string carries per-user values
        // that are checked separately below.
        assertEquals("https://www.trailsync.example/api/v1/GarminConnectSynchronize.php", browser.getData().toString().split("\\?")[0]);
        assertEquals(String.valueOf(uid), browser.getData().getQueryParameter("uid"));
        assertNotNull(browser.getData().getQueryParameter("token"));

        // CR-5 is a watch without settings, firmware or profile; back on the more tab, the MW Watch has them
        partnerRow(activity, "CR-5").performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GPSWatchFragment));
        assertEquals(View.GONE, shown(activity, R.id.fragGpsWatch_functionConfig));
        assertEquals(View.GONE, shown(activity, R.id.fragGpsWatch_functionUpgrade));
        // Returning to the more tab puts the strip back on screen so the next partner row can be
        // found.
        activity.onBackPressed();
        TestApp.idle();
        partnerRow(activity, "MW Watch").performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GPSWatchFragment));
        assertEquals(View.VISIBLE, shown(activity, R.id.fragGpsWatch_functionConfig));
        assertEquals(View.VISIBLE, shown(activity, R.id.fragGpsWatch_functionUpgrade));
    }

    @Test
    public void garminSyncPushOpensTheGarminConnectPage() {
        long uid = account();
        MWMainActivity signedIn = signedIn(uid);
        // The push names uid "0". The loaded URL must still carry the signed-in user's uid.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MWMainActivity.class)
                .putExtra(MyFcmListenerService.FCM_TYPE, String.valueOf(GCMNotification.GARMIN_SYNC))
                .putExtra(MyFcmListenerService.FCM_UID, "0");
        // A second activity built from the push intent. It shares the signed-in preferences with
        // the first.
        MWMainActivity activity = Robolectric.buildActivity(MWMainActivity.class, push).setup().get();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GarminConnectFragment));
        WebView page = TestApp.screen(activity).getView().findViewById(R.id.fragGarminConnect_webView);
        // The expected URL comes from the same helper and the same preferences, so the test does
        // not need to know the token.
        assertEquals(UtilsMgr.genUrlWithAuth(Consts.GARMIN_SYNCHRONIZE, signedIn.getPref()), shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("uid=" + uid));
    }

    @Test
    public void myRecordsTellHowManyTrainingsEpsonIsSyncing() {
        long uid = account();
        MWMainActivity activity = signedIn(uid);
        State st = TestApp.backend();
        // Both rows are added while holding the State's monitor. The title must later count
        // exactly these two.
        synchronized (st) {
            st.t("partner_trainings").add(Row.of("uid", uid, "partner", "epson"));
            st.t("partner_trainings").add(Row.of("uid", uid, "partner", "epson"));
        }
        moreTab(activity);
        activity.findViewById(R.id.fragMoreOptionNew_myDaily).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RecordSummaryNewFragment));
        TextView syncing = TestApp.screen(activity).getView().findViewById(R.id.fragRecordSummaryNew_title);
        // The count arrives after the screen opens, so the test polls rather than reading the
        // title once.
        assertTrue(TestApp.waitFor(() -> "Syncing with Epson: 2 records".equals(syncing.getText().toString())));
    }
}
