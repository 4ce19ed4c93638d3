/*
 * Checks the app's start through TestApp.start, which marks the presentation as seen, so the
 * signed-out start lands on LoginFragment. Its button opens the account login screen, where
 * alice's right password reaches HomeFragment with her name and uid. A wrong password leaves that
 * screen in place with a toast and no login flag.
 */
package com.miviria.hikingmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miviria.hikingmap.frgs.HomeFragment;
import com.miviria.hikingmap.frgs.LoginFragment;
import com.miviria.hikingmap.frgs.LoginNewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start, signed out and signed in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestApp {

    @Test
    public void signedOutStartShowsLoginAndSignInShowsTheAccountsHome() {
        MWMainActivity activity = TestApp.start();
        assertTrue(TestApp.screen(activity) instanceof LoginFragment);

        // Opens the account login screen; the idle lets it be built before signIn looks up its
        // fields.
        activity.findViewById(R.id.loginFrag_mwLoginButton).performClick();
        TestApp.idle();
        TestApp.signIn(activity, "alice@example.com", "alice123");
        // Sign-in answers arrive off the main thread, so the home screen is waited for.
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof HomeFragment));
        assertTrue(activity.getPref().isLogin());
        // the account's name and uid, as the server holds them
        assertTrue(TestApp.waitFor(() -> TestApp.texts(TestApp.screen(activity).getView()).contains("Alice Chen@101")));
    }

    @Test
    public void wrongPasswordStaysOnLoginWithItsMessage() {
        MWMainActivity activity = TestApp.start();
        activity.findViewById(R.id.loginFrag_mwLoginButton).performClick();
        TestApp.idle();
        TestApp.signIn(activity, "alice@example.com", "wrong");
        // The toast appears only once the failed answer arrives.
        assertTrue(TestApp.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        // A failed sign-in stays on the account login screen rather than going back to
        // LoginFragment.
        assertTrue(TestApp.screen(activity) instanceof LoginNewFragment);
        assertTrue(!activity.getPref().isLogin());
    }
}
