/*
 * Drives the sign-in screens of MWMainActivity under Robolectric and checks the result both in the
 * app's preferences and in the backend's tables. Every test starts the activity through TestApp,
 * types into fields with type and clicks buttons. It then polls with waitFor-based helpers such as
 * home and toast, because screen changes and server answers arrive after the click returns.
 * Addresses from newMail keep accounts made here apart from seeded ones. Rows added to the shared
 * backend are written under its lock, and the Facebook switch row is removed again afterwards.
 */
package com.miviria.hikingmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.backend.State;
import com.miviria.hikingmap.frgs.GoalEditFragment;
import com.miviria.hikingmap.frgs.HomeFragment;
import com.miviria.hikingmap.frgs.LoginFbFragment;
import com.miviria.hikingmap.frgs.LoginFragment;
import com.miviria.hikingmap.frgs.LoginMwFragment;
import com.miviria.hikingmap.frgs.LoginNewFragment;
import com.miviria.hikingmap.frgs.MoreOptionFragmentNew;
import com.miviria.hikingmap.frgs.SelectLoginUserFragment;
import com.miviria.hikingmap.frgs.SignUpFragment;
import com.miviria.hikingmap.frgs.VerifyCodeNewFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Signing in with an account (password, mailed code, several accounts), signing up and out, and Facebook. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends TestApp {

    private static String newMail(String who) {
        return who + System.nanoTime() + "@example.com";
    }

    /**
     * Looks the id up in the whole activity's view tree, so it must belong to the screen now
     * shown; setText replaces anything typed before.
     */
    private static void type(MWMainActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The caller must have made the field accessible; the checked IllegalAccessException becomes
     * an AssertionError so the read can sit inside the lambdas passed to waitFor.
     */
    private static Object get(Field field, Object of) {
        try {
            return field.get(of);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Signed in: the home screen, which for an account without this month's goal hands over to the goal prompt. */
    private static boolean home(MWMainActivity a) {
        // isLogin() signs out an account whose profile is not stored yet: asked only once it is
        return TestApp.waitFor(() -> (TestApp.screen(a) instanceof HomeFragment
                || TestApp.screen(a) instanceof GoalEditFragment) && a.getPref().getUserProfile() != null && a.getPref().isLogin());
    }

    /**
     * Polls until the latest toast shows exactly this text; a toast with the same text shown
     * earlier and still the latest would also satisfy it.
     */
    private static boolean toast(String text) {
        return TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpSignsInAndSignOutFromTheMoreTabReturnsToLogin() {
        MWMainActivity a = TestApp.start();
        // The repeat password is wrong on purpose first, so the form's own check is seen refusing
        // before any account exists.
        a.findViewById(R.id.loginFrag_signUpButton).performClick();
        assertTrue(shows(a, SignUpFragment.class));
        String mail = newMail("hiker");
        type(a, R.id.signUpFrag_email, mail);
        type(a, R.id.signUpFrag_password, "trail99");
        type(a, R.id.signUpFrag_repeatPassword, "trail98");
        a.findViewById(R.id.signUpFrag_signUp).performClick();
        assertTrue(toast(a.getString(R.string.dlg_msg_password_not_match)));
        type(a, R.id.signUpFrag_repeatPassword, "trail99");
        a.findViewById(R.id.signUpFrag_signUp).performClick();
        // a new account has no goal yet: its home hands over to the goal prompt
        assertTrue(TestApp.waitFor(() -> TestApp.screen(a) instanceof GoalEditFragment && a.getPref().getUserProfile() != null && a.getPref().isLogin()));
        // The server's users row for the new address gives the id the app must have stored as its
        // uid.
        Row user = TestApp.backend().first("users", "email", mail);
        assertNotNull(user);
        assertEquals(user.str("id"), a.getPref().getUid());
        assertTrue(a.getPref().isLogin());

        tap(a.findViewById(R.id.activityMain_tabMore));
        assertTrue(shows(a, MoreOptionFragmentNew.class));
        a.findViewById(R.id.fragMoreOptionNew_logout).performClick();
        TestApp.idle();
        // The logout button opens a confirmation dialog fragment under the tag
        // MoreOptionFragmentNew; its left button confirms.
        DialogFragment confirm = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MoreOptionFragmentNew");
        confirm.getDialog().findViewById(R.id.dialogFragSimpleConfirm_left).performClick();
        assertTrue(shows(a, LoginFragment.class));
        assertFalse(a.getPref().isLogin());
        // Signing out must also remove the account's sessions on the server, not only clear the
        // preferences.
        assertTrue(TestApp.backend().where("sessions", "uid", user.str("id")).isEmpty());

        // the same address again is refused with the server's text
        a.findViewById(R.id.loginFrag_signUpButton).performClick();
        assertTrue(shows(a, SignUpFragment.class));
        type(a, R.id.signUpFrag_email, mail);
        type(a, R.id.signUpFrag_password, "other1");
        type(a, R.id.signUpFrag_repeatPassword, "other1");
        a.findViewById(R.id.signUpFrag_signUp).performClick();
        assertTrue(toast("An account with " + mail + " exists already"));
        // After the refusal the app stays on the sign-up form.
        assertTrue(TestApp.screen(a) instanceof SignUpFragment);
    }

    @Test
    public void mailedCodeSignsInAndAWrongCodeShowsTheServersText() {
        MWMainActivity a = TestApp.start();
        a.findViewById(R.id.loginFrag_mwLoginButton).performClick();
        assertTrue(shows(a, LoginNewFragment.class));
        type(a, R.id.loginNewFrag_email, "not-a-mail");
        // An address without the mail form is refused with a toast before any code is sent.
        a.findViewById(R.id.loginNewFrag_sendCode).performClick();
        assertTrue(toast(a.getString(R.string.invalid_email)));
        type(a, R.id.loginNewFrag_email, "bob@example.com");
        a.findViewById(R.id.loginNewFrag_sendCode).performClick();
        assertTrue(shows(a, VerifyCodeNewFragment.class));
        // The code the server mailed is read from the backend's mails table for this address.
        String code = TestApp.backend().first("mails", "email", "bob@example.com").str("code");

        // Picks a code sure to differ from the mailed one: if the mail held 000000 the test types
        // 000001, otherwise it types 000000.
        type(a, R.id.verifyCodeNewFrag_code, code.equals("000000") ? "000001" : "000000");
        a.findViewById(R.id.verifyCodeNewFrag_confirm).performClick();
        assertTrue(toast("Wrong code"));
        assertFalse(a.getPref().isLogin());

        type(a, R.id.verifyCodeNewFrag_code, code);
        a.findViewById(R.id.verifyCodeNewFrag_confirm).performClick();
        assertTrue(home(a));
        assertEquals("102", a.getPref().getUid());
        assertEquals("Bob Lin", a.getPref().getUserProfile().name);
    }

    @Test
    public void aCodeForAnAddressOfSeveralAccountsSignsInAsThePickedOne() {
        String mail = newMail("family");
        // Two accounts share one address, with ids 900000 and 900001, kept apart from the seeded
        // users 101 and 102.
        long first = 900000;
        State st = TestApp.backend();
        for (long id : new long[]{first, first + 1}) {
            // Each row is added while holding the State's monitor, as the other writes to the
            // backend in these tests are.
            synchronized (st) {
                st.t("users").add(Row.of("id", id, "email", mail, "name", "Member " + id, "img_url", "",
                        "birth_year", 1990, "birth_month", 1, "birth_day", 1, "height", 170.0, "weight", 65.0,
                        "max_heart_rate", 190, "gender_id", 1, "country_id", 1, "city_id", 0, "unit", 1,
                        "language_id", 1, "privacy", 0, "sport_mode", 0));
            }
        }
        MWMainActivity a = TestApp.start();
        a.findViewById(R.id.loginFrag_mwLoginButton).performClick();
        // Lets the switch to the login screen finish before its fields are typed into.
        TestApp.idle();
        type(a, R.id.loginNewFrag_email, mail);
        a.findViewById(R.id.loginNewFrag_sendCode).performClick();
        assertTrue(shows(a, VerifyCodeNewFragment.class));
        type(a, R.id.verifyCodeNewFrag_code, TestApp.backend().first("mails", "email", mail).str("code"));
        a.findViewById(R.id.verifyCodeNewFrag_confirm).performClick();
        // A code for an address with several accounts leads to a chooser instead of straight to
        // home.
        assertTrue(shows(a, SelectLoginUserFragment.class));

        RecyclerView list = a.findViewById(R.id.fragSelectLoginUser_list);
        // Each row reads name@id, e.g. Member 900001@900001; the wait covers the list filling
        // after the screen opens.
        assertTrue(TestApp.waitFor(() -> TestApp.texts(list).contains("Member " + (first + 1) + "@" + (first + 1))));
        assertTrue(TestApp.texts(list).contains("Member " + first + "@" + first));
        View second = null;
        // Only the RecyclerView's current children are searched; from the matching row its
        // clickable item view is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.texts(list.getChildAt(i)).contains("Member " + (first + 1) + "@" + (first + 1))) {
                second = list.getChildAt(i).findViewById(R.id.viewUserInfo_item);
            }
        }
        second.performClick();
        assertTrue(home(a));
        // The stored profile can lag the uid, so its name is polled until it is the picked
        // account's.
        assertTrue(TestApp.waitFor(() -> ("Member " + (first + 1)).equals(a.getPref().getUserProfile().name)));
        assertEquals(String.valueOf(first + 1), a.getPref().getUid());
    }

    @Test
    public void theMiddlewareLoginScreenSignsInAndRefusesEmptyOrWrongInput() {
        MWMainActivity a = TestApp.start();
        // This screen is put in place directly instead of through the start screen's buttons.
        a.replaceFragment(FragID.LOGIN_MW, false, true, null);
        assertTrue(shows(a, LoginMwFragment.class));
        a.findViewById(R.id.loginMwFrag_loginButton).performClick();
        // Empty fields give the failure text with an S1 suffix; a wrong password gives the text
        // alone and leaves the app signed out.
        assertTrue(toast(a.getString(R.string.login_failed) + " S1"));
        type(a, R.id.loginMwFrag_emailEdit, "alice@example.com");
        type(a, R.id.loginMwFrag_passwordEdit, "wrong");
        a.findViewById(R.id.loginMwFrag_loginButton).performClick();
        assertTrue(toast(a.getString(R.string.login_failed)));
        assertFalse(a.getPref().isLogin());
        type(a, R.id.loginMwFrag_passwordEdit, "alice123");
        a.findViewById(R.id.loginMwFrag_loginButton).performClick();
        assertTrue(shows(a, HomeFragment.class));
        assertEquals("101", a.getPref().getUid());
    }

    @Test
    public void accountLoginRefusesEmptyFields() {
        MWMainActivity a = TestApp.start();
        a.findViewById(R.id.loginFrag_mwLoginButton).performClick();
        assertTrue(shows(a, LoginNewFragment.class));
        type(a, R.id.loginNewFrag_email, "alice@example.com");
        // Only the address is filled, so login must be refused with the empty-field message and no
        // sign-in.
        a.findViewById(R.id.loginNewFrag_login).performClick();
        assertTrue(toast(a.getString(R.string.error_message_shall_not_empty)));
        assertFalse(a.getPref().isLogin());
    }

    /** Facebook's sign-in screen is asked for the profile and e-mail; cancelling there leaves the app signed out. */
    @Test
    public void facebookSignInAsksFacebookForProfileAndMail() throws Exception {
        // as on a device, the SDK's start-up provider from the manifest runs before the app
        Robolectric.buildContentProvider(FacebookInitProvider.class).create();
        MWMainActivity a = TestApp.start();
        Fragment login = TestApp.screen(a);
        // LoginFragment keeps the server's answer in its private field fbEnable, read here through
        // reflection because no view shows it.
        Field enable = LoginFragment.class.getDeclaredField("fbEnable");
        enable.setAccessible(true);
        // the button acts on the server's answer to the Facebook check
        assertTrue(TestApp.waitFor(() -> Integer.valueOf(1).equals(get(enable, login))));
        View fb = a.findViewById(R.id.loginFrag_fbLoginButton);
        fb.performClick();
        // Robolectric records the intent the SDK starts instead of running FacebookActivity, so
        // the login request can be read from its extras.
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertNotNull(asked);
        assertEquals(FacebookActivity.class.getName(), asked.getComponent().getClassName());
        LoginClient.Request request = asked.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertTrue(request.getPermissions().containsAll(Arrays.asList("public_profile", "email")));
        // The loading layout stays shown while Facebook's screen is open.
        View loading = a.findViewById(R.id.loginFrag_loadLayout);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // A cancelled result hides the loading layout again and stores no sign-in.
        shadowOf(a).receiveResult(asked, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(a.getPref().isLogin());
    }

    /** With Facebook sign-in turned off on the server, its button shows the server's message and offers the account login. */
    @Test
    public void facebookTurnedOffShowsTheServersMessage() throws Exception {
        // The content entry fb_enable is switched off with a message; its value is itself a row of
        // enable and msg.
        Row off = Row.of("key", "fb_enable", "value", Row.of("enable", 0, "msg", "Facebook sign-in is paused"));
        State st = TestApp.backend();
        synchronized (st) {
            st.t("content").add(off);
        }
        // The finally block takes the entry out again, so the content table is as before for tests
        // that run after this one.
        try {
            MWMainActivity a = TestApp.start();
            Fragment login = TestApp.screen(a);
            Field msg = LoginFragment.class.getDeclaredField("fbMsg");
            msg.setAccessible(true);
            assertTrue(TestApp.waitFor(() -> "Facebook sign-in is paused".equals(get(msg, login))));
            a.findViewById(R.id.loginFrag_fbLoginButton).performClick();
            assertTrue(shows(a, LoginFbFragment.class));
            // No activity is started: the button opens LoginFbFragment, which shows the server's
            // message instead of asking Facebook.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertTrue(TestApp.texts(TestApp.screen(a).getView()).contains("Facebook sign-in is paused"));
            // Its new-login button leads on to the account login screen.
            a.findViewById(R.id.loginFBNewFrag_newLogin).performClick();
            assertTrue(shows(a, LoginNewFragment.class));
        } finally {
            synchronized (st) {
                st.t("content").remove(off);
            }
        }
    }
}
