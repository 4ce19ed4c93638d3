package com.miviria.hikingmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start example: starts the backend replacement, launches MWMainActivity under
 * Robolectric, prints what the login screen shows, signs in with a seeded account and prints
 * what the home screen shows. Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends TestApp {

    @Test
    public void run() {
        System.out.println("backend replacement on port " + TestApp.server());
        MWMainActivity activity = TestApp.start();
        System.out.println("login screen: " + TestApp.texts(TestApp.screen(activity).getView()));
        activity = TestApp.signedIn("alice@example.com", "alice123");
        MWMainActivity home = activity;
        TestApp.waitFor(() -> TestApp.texts(TestApp.screen(home).getView()).contains("Alice Chen@101"));
        System.out.println("home screen: " + TestApp.texts(TestApp.screen(activity).getView()));
        System.out.println("tab bar: " + TestApp.texts(activity.findViewById(R.id.activityMain_radioGroup)));
    }
}
