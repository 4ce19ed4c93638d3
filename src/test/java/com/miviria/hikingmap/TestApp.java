package com.miviria.hikingmap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.backend.Server;
import com.miviria.hikingmap.backend.State;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.frgs.HomeFragment;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its jobs do: the backend replacement in-process on a free port, MWMainActivity
 * under Robolectric, and the waits for its background threads and tasks.
 */
public abstract class TestApp {
    private static int port = -1;
    private static ActivityController<MWMainActivity> controller;

    /**
     * Starts the backend replacement once and points the app at it. The seed's must-read
     * announcement would open its page over whatever screen a test is on: tests start without it.
     */
    public static synchronized int server() {
        if (port < 0) {
            port = Server.start(0);
            Server.state(port).t("must_read").clear();
        }
        // a test with its own Robolectric sandbox starts its own server there; each app talks to its own
        System.setProperty(MwBase.SERVER_PROPERTY, "http://127.0.0.1:" + port);
        return port;
    }

    /** What the backend holds. */
    public static State backend() {
        return Server.state(server());
    }

    /**
     * The app's start, signed out, after the app's presentation was seen once. As on a device,
     * WorkManager is set up first (the manifest's start-up provider does it there).
     */
    public static MWMainActivity start() {
        server();
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        new MwPref(RuntimeEnvironment.getApplication()).setPrefPresentApp();
        // the app reads "now" from the wall clock, which Robolectric starts at 1970
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        controller = Robolectric.buildActivity(MWMainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** The activity built again with its screens from their saved state, as after a rotation. */
    public static MWMainActivity recreated() {
        controller.recreate();
        idle();
        return controller.get();
    }

    /**
     * A new account of its own, kind + id + "@example.com" with the password "pw" + id and the
     * name given, and this month's goal so that its home stays up.
     */
    public static void account(long id, String kind, String name) {
        State st = backend();
        LocalDate now = LocalDate.now(ZoneOffset.UTC);
        synchronized (st) {
            st.t("users").add(Row.of("id", id, "email", kind + id + "@example.com", "password", "pw" + id,
                    "name", name, "img_url", "", "birth_year", 1990, "birth_month", 1, "birth_day", 1,
                    "height", 170.0, "weight", 65.0, "max_heart_rate", 190, "gender_id", 1, "country_id", 1,
                    "city_id", 0, "unit", 1, "language_id", 1, "privacy", 0, "sport_mode", 0));
            st.t("goals").add(Row.of("id", id, "uid", id, "year", now.getYear(), "month", now.getMonthValue(),
                    "goal_run_dist", 50, "goal_bike_dist", 0, "goal_swim_dist", 0));
        }
    }

    /** The app's start, signed in through its login screens, showing the home screen. */
    public static MWMainActivity signedIn(String email, String password) {
        MWMainActivity activity = start();
        activity.findViewById(R.id.loginFrag_mwLoginButton).performClick();
        idle();
        signIn(activity, email, password);
        if (!waitFor(() -> screen(activity) instanceof HomeFragment)) {
            throw new AssertionError("no home screen after signing in as " + email);
        }
        return activity;
    }

    /** Fills in and sends the account login screen. */
    public static void signIn(MWMainActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.loginNewFrag_email)).setText(email);
        ((EditText) activity.findViewById(R.id.loginNewFrag_password)).setText(password);
        activity.findViewById(R.id.loginNewFrag_login).performClick();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most twenty seconds (a loaded CI machine is slow). */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Waits until no AsyncTask runs the app's code, and delivers their results: Robolectric keeps
     * one main looper for all tests, and a result that lands after a test ends breaks the next
     * one's start. (The Facebook SDK's tasks wait for a Google service that is not here: they
     * never end, and don't count.) Every job test extends this class for it.
     */
    @After
    public void settle() {
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey().getName().startsWith("AsyncTask")
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.miviria.hikingmap."))));
        idle();
    }

    /** A tap: pressed, clicked, released, as a finger makes it. */
    public static void tap(View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        idle();
    }

    public static void tap(MWMainActivity a, int id) {
        tap(a.findViewById(id));
    }

    /** Waits until the content frame shows a screen of this type. */
    public static boolean shows(MWMainActivity a, Class<? extends Fragment> screen) {
        return waitFor(() -> screen.isInstance(screen(a)));
    }

    /** The first visible view under root that shows exactly this text, or null. */
    public static TextView withText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen in the content frame. */
    public static Fragment screen(MWMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    /** The texts a view shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
