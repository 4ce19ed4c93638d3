/*
 * Checks the notification tab and push handling: a listed notification opened by a tap, data
 * messages handed to MyFcmListenerService and the notifications it posts, and the screen
 * MWMainActivity shows when started from one. push and open form the usual path. push delivers a
 * JSON payload under the GCM_json key and finds the posted notification by its text through
 * Robolectric's notification manager shadow. open starts a new activity with the intent saved in
 * its content PendingIntent, as a tap would. The clock is set to wall time before each test.
 */
package com.miviria.hikingmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.firebase.messaging.RemoteMessage;
import com.miviria.hikingmap.frgs.MyMessageFragment;
import com.miviria.hikingmap.frgs.NotificationFragment;
import com.miviria.hikingmap.frgs.RecordEventFragment;
import com.miviria.hikingmap.frgs.RecordFragment;
import com.miviria.hikingmap.services.gcm.MyFcmListenerService;
import com.miviria.hikingmap.services.gcm.RegistrationIntentService;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** The notifications tab, pushes and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest extends TestApp {

    /**
     * android.text.format.Time.setToNow reads Robolectric's clock, which starts in 1970; the
     * notification list pages back from "now", as a device's clock tells it.
     */
    @Before
    public void clockAtWallTime() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @Test
    public void notificationsTabListsTheUsersNotificationsAndATapOpensTheRecordAndMarksItViewed() {
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        RadioButton tab = activity.findViewById(R.id.activityMain_tabNotification);
        tab.performClick();
        // Tapping the tab makes the notification list the current screen.
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof NotificationFragment));

        // the seed's comment from Bob on Alice's record 201
        ListView list = activity.findViewById(R.id.fragNotification_list);
        assertTrue(TestApp.waitFor(() -> TestApp.texts(list).contains("Bob Lin: Bob Lin commented on your record")));
        // Scans every position for the notification with id 251; the last match is kept, and -1
        // means none was found.
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.miviria.hikingmap.datas.Notification
                    && "251".equals(((com.miviria.hikingmap.datas.Notification) item)._id)) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // The click passes a view the adapter builds for that position, and the position again as
        // the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RecordFragment));
        // The viewed flag reaches the backend after the record opens, so it is waited for as well.
        assertTrue(TestApp.waitFor(() -> TestApp.backend().byId("notifications", 251).num("isViewed") == 1));
    }

    @Test
    public void aPushShowsANotificationThatOpensItsScreen() {
        TestApp.signedIn("alice@example.com", "alice123");
        // a comment on a record opens the record
        Notification comment = push("Bob Lin commented on your record",
                "{\"message\":\"Bob Lin commented on your record\",\"notification_type\":\"2\",\"link_id\":\"201\"}");
        // Type 2 with a link id opens the record screen.
        MWMainActivity opened = open(comment);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(opened) instanceof RecordFragment));

        // a club invitation opens the notifications tab
        Notification invite = push("Bob Lin invites you", "{\"message\":\"Bob Lin invites you\",\"notification_type\":\"4\",\"inviteId\":\"702\"}");
        MWMainActivity tab = open(invite);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(tab) instanceof NotificationFragment));
        // The tab's radio button is checked too, so the bottom bar matches the screen.
        assertTrue(((RadioButton) tab.findViewById(R.id.activityMain_tabNotification)).isChecked());
    }

    @Test
    public void aRecordEventPushOpensTheEventItNamesWithItsFigures() {
        TestApp.signedIn("alice@example.com", "alice123");
        // the push's type, the event it names, its duration, and what the event screen shows
        String[][] kinds = {{"24", "8000", "1529", "25:29", "Fastest 5K"}, {"25", "7001", "3059", "50:59", "Fastest 10K"},
                {"26", "8002", "6360", "01:46:00", "Fastest half marathon"}, {"27", "6003", "12600", "03:30:00", "Fastest marathon"},
                {"28", "8004", "3120", "10km", "Longest distance"}, {"29", "8005", "3120", "52:00", "Longest time"}};
        // The fourth value is the duration as the screen formats it: 1529 seconds is 25:29, 6360
        // seconds is 01:46:00, and 3120 seconds is 52:00. For longest distance the distance 10
        // shows as 10km instead.
        for (String[] k : kinds) {
            MWMainActivity opened = open(push("New best " + k[1], "{\"message\":\"New best " + k[1] + "\",\"notification_type\":\""
                    + k[0] + "\",\"link_id\":\"202\",\"event_num\":\"" + k[1] + "\",\"extra\":{\"distance\":10,\"duration\":"
                    + k[2] + ",\"year\":2026,\"month\":12}}"));
            assertTrue(TestApp.waitFor(() -> TestApp.screen(opened) instanceof RecordEventFragment));
            assertTrue(TestApp.texts(TestApp.screen(opened).getView()).containsAll(List.of(k[3], k[4])));
        }
    }

    @Test
    public void aPushWithoutAMessageShowsNothing() {
        int before = notifications().size();
        // The payload has no message key; the notification count is compared with the count taken
        // before.
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("hikingmap@fcm.googleapis.com")
                .addData("GCM_json", "{\"notification_type\":\"2\",\"link_id\":\"201\"}").build());
        assertEquals(before, notifications().size());
    }

    @Test
    public void messagePushesFromOneSenderStackUntilTheNotificationIsSwipedAwayAndOpenTheChat() throws Exception {
        TestApp.signedIn("alice@example.com", "alice123");
        String first = "{\"message\":\"Bob Lin: hello\",\"notification_type\":\"200\",\"receiver_type\":0,\"sender_id\":\"102\",\"name\":\"Bob Lin\"}";
        // the app in the background
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        // Marks the app's process cached, so it counts as in the background for these pushes.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(List.of(process));
        push("Bob Lin: hello", first);
        // The second push from the same sender is found by the expand hint text, and its number
        // shows two messages stacked.
        Notification both = push(RuntimeEnvironment.getApplication().getString(R.string.swipe_down_to_expand),
                first.replace("hello", "are you there"));
        assertEquals(2, both.number);

        // a swipe clears what was stacked for the sender: the next message stands alone
        both.deleteIntent.send();
        // Idles so whatever the delete intent triggers runs before the next push.
        TestApp.idle();
        Notification again = push("Bob Lin: hi again", first.replace("hello", "hi again"));

        // Type 200 from a sender opens the chat screen.
        MWMainActivity chat = open(again);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(chat) instanceof MyMessageFragment));
    }

    @Test
    public void theStartRegistersThePushChannelAndANewTokenIsKept() {
        MWMainActivity activity = TestApp.start();
        // The activity queues the registration service's start; the test runs that service by hand
        // with the same intent.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Creating the registration service sets up the message channel checked next.
        Robolectric.buildService(RegistrationIntentService.class, started).create();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(MyFcmListenerService.FCM_MESSAGE_CHANNEL_ID));

        // A new token is stored in the default shared preferences under the registration key.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(activity).getString(MwPref.GCM_REGISTRATION_ID, null));
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(nm);
        // Every notification posted so far, as the shadow records them.
        return shadow.getAllNotifications();
    }

    /** Delivers a data message to the app's FCM service and returns the notification it posts. */
    private static Notification push(String message, String json) {
        // Each call builds a new service instance; the payload is carried under the GCM_json key.
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("hikingmap@fcm.googleapis.com")
                .addData("GCM_json", json).build());
        for (Notification n : notifications()) {
            // Matched by the notification's main text; the first match in the shadow's list is
            // returned.
            if (message.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        throw new AssertionError("no notification " + message);
    }

    /** Starts MWMainActivity with the notification's content intent, as a tap on it does. */
    private static MWMainActivity open(Notification notification) {
        assertNotNull(notification.contentIntent);
        // The intent saved in the PendingIntent's shadow is the one a tap would start.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        MWMainActivity activity = Robolectric.buildActivity(MWMainActivity.class, intent).setup().get();
        // Idles so the screen chosen from the intent is in place before the caller waits on it.
        TestApp.idle();
        return activity;
    }
}
