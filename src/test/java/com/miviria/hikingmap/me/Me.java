package com.miviria.hikingmap.me;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.TestApp;
import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.frgs.HomeFragment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;

/**
 * What the "me" job tests share beside TestApp: the device clock set to today, accounts of their
 * own on the shared backend, and taps on what a screen shows.
 */
final class Me {
    private Me() {
    }

    /**
     * Robolectric starts the framework's clock at 1970, and the app takes "now" from it (Time,
     * SystemClock) for this month's goal and the like: set it to today before the app starts.
     */
    static void today() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * A new account signed up with the backend, with this month's goal unset when askForGoal,
     * else set to nothing (so the home does not ask for it). Returns its uid.
     */
    static long account(String email, String password, boolean askForGoal) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestApp.server()
                + "/api/mwapiv1/signUp.php").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        String body = "auth=" + MwBase.getAuth() + "&email=" + URLEncoder.encode(email, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().readAllBytes();
        long uid = TestApp.backend().first("users", "email", email).lng("id");
        if (!askForGoal) {
            LocalDate now = LocalDate.now(ZoneOffset.UTC);
            TestApp.backend().t("goals").add(Row.of("uid", uid, "year", now.getYear(), "month", now.getMonthValue(),
                    "goal_run_dist", 0, "goal_bike_dist", 0, "goal_swim_dist", 0));
        }
        return uid;
    }

    /**
     * Gives the user a finished record on the backend, as an upload leaves it: a workout type,
     * its start (epoch ms, UTC), km and seconds. Returns its id.
     */
    static long record(long uid, int workoutType, long start, double km, long seconds) {
        long id = 1_000_000_000L + System.nanoTime() % 1_000_000_000L;
        TestApp.backend().t("records").add(Row.of("id", id, "uid", uid, "workout_type", workoutType, "cond_type", 0,
                "datetime", start, "distance", km, "time_interval", seconds, "status", 2, "weather", "sunny",
                "place", "Park", "shoes_id", "", "bike_id", 0, "view_level", 0, "description", "", "is_race", 0,
                "race_item_id", "", "race_official_time", 0, "upload_type", "1", "multi_sport", 0, "has_map", 0,
                "cadence", 0, "time_diff", 0, "tr_timestamp", start, "create_time", start / 1000 + seconds));
        return id;
    }

    /** A new account, signed in through the login screens and on its home screen. */
    static MWMainActivity newAccountHome(String name) throws IOException {
        return home(newAccount(name));
    }

    /** A new account (with this month's goal set); returns its e-mail. */
    static String newAccount(String name) throws IOException {
        String email = name + System.nanoTime() + "@example.com";
        account(email, "secret1", false);
        return email;
    }

    /** Signs the account made by newAccount in through the login screens; on its home screen. */
    static MWMainActivity home(String email) {
        today();
        MWMainActivity activity = TestApp.signedIn(email, "secret1");
        homeLoaded(activity);
        return activity;
    }

    /**
     * Waits until the home on screen has loaded the account from the server: it then shows the
     * fitness status. (A later answer of its loader would redraw any home shown then.)
     */
    static void homeLoaded(MWMainActivity activity) {
        View home = screen(activity, HomeFragment.class).getView();
        if (!TestApp.waitFor(() -> ((ViewGroup) home.findViewById(R.id.homeFrag_gomoreStatus)).getChildCount() > 0)) {
            throw new AssertionError("the home did not load");
        }
    }

    /** Taps a tab of the tab bar (a touch presses it before the click). */
    static void tab(MWMainActivity activity, int id) {
        View tab = activity.findViewById(id);
        tab.setPressed(true);
        tab.performClick();
        tab.setPressed(false);
        TestApp.idle();
    }

    /** Waits for the screen of that class and returns it. */
    static <T extends Fragment> T screen(MWMainActivity activity, Class<T> type) {
        if (!TestApp.waitFor(() -> type.isInstance(TestApp.screen(activity)))) {
            throw new AssertionError("no " + type.getSimpleName() + " but " + TestApp.screen(activity));
        }
        return type.cast(TestApp.screen(activity));
    }

    /** Waits until the current screen shows the text; fails with what it shows instead. */
    static void shows(MWMainActivity activity, String text) {
        if (!TestApp.waitFor(() -> TestApp.screen(activity).getView() != null
                && TestApp.texts(TestApp.screen(activity).getView()).contains(text))) {
            Fragment screen = TestApp.screen(activity);
            throw new AssertionError("no \"" + text + "\" on " + screen + ": "
                    + (screen.getView() == null ? null : TestApp.texts(screen.getView())));
        }
    }

    /** Idles the main looper with its clock running (animations, delays) until the condition holds. */
    static boolean waitRunning(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Taps the text as a user does: its nearest clickable parent, or its row in a list. */
    static void tap(View root, String text) {
        View v = TestApp.withText(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + TestApp.texts(root));
        }
        while (!v.hasOnClickListeners()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                TestApp.idle();
                return;
            }
            if (!(v.getParent() instanceof View)) {
                throw new AssertionError("\"" + text + "\" can't be tapped");
            }
            v = (View) v.getParent();
        }
        v.performClick();
        TestApp.idle();
    }

    /** Taps the text on the current screen. */
    static void tap(MWMainActivity activity, String text) {
        tap(TestApp.screen(activity).getView(), text);
    }
}
