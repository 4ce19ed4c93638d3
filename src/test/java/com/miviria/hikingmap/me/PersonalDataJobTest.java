/*
 * Signs in fresh accounts through TestApp and Me, then edits profile, monthly goal, weight, shoes
 * and bikes on their screens. Each test checks both the backend rows the server saved and what the
 * screens show afterwards. Every test makes its own account with a unique e-mail, so rows are
 * looked up by that account's uid alone. Where saving finishes later, the tests wait with
 * TestApp.waitFor before reading the backend.
 */
package com.miviria.hikingmap.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.TestApp;
import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.frgs.BikesFragment;
import com.miviria.hikingmap.frgs.GoalEditFragment;
import com.miviria.hikingmap.frgs.HomeFragment;
import com.miviria.hikingmap.frgs.MoreOptionFragmentNew;
import com.miviria.hikingmap.frgs.PersonalEditFragment;
import com.miviria.hikingmap.frgs.SettingFragment;
import com.miviria.hikingmap.frgs.ShoesEditFragment;
import com.miviria.hikingmap.frgs.ShoesEditFragmentNew;
import com.miviria.hikingmap.frgs.ShoesFragment;
import com.miviria.hikingmap.frgs.WeightManageFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneOffset;

/** The user's personal data, each saved through the server and shown as saved. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataJobTest extends TestApp {

    @Test
    public void profileEditRefusesAnEmptyNameAndSavesTheProfileShownOnTheHome() throws Exception {
        MWMainActivity activity = Me.newAccountHome("erin");
        String uid = activity.getPref().getUid();
        TestApp.screen(activity).getView().findViewById(R.id.homeFrag_profileLayout).performClick();
        View edit = Me.screen(activity, PersonalEditFragment.class).getView();

        ((EditText) edit.findViewById(R.id.personalEditFrag_name)).setText(" ");
        // A name of only a space counts as empty: the complete button shows a toast and the edit
        // screen stays.
        edit.findViewById(R.id.personalEditFrag_complete).performClick();
        assertEquals("Please fill in every field.", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.screen(activity) instanceof PersonalEditFragment);

        ((EditText) edit.findViewById(R.id.personalEditFrag_name)).setText("Erin Wu");
        ((EditText) edit.findViewById(R.id.personalEditFrag_height)).setText("171");
        // The new name and height are entered in the fields before saving.
        edit.findViewById(R.id.personalEditFrag_complete).performClick();
        Me.screen(activity, HomeFragment.class);
        // After saving, the home shows the new name followed by "@" and the uid.
        Me.shows(activity, "Erin Wu@" + uid);
        Row user = TestApp.backend().user(Long.parseLong(uid));
        assertEquals("Erin Wu", user.text("name"));
        // Height entered as the text "171" is stored as the number 171.
        assertEquals(171.0, user.dbl("height"), 0.001);
    }

    @Test
    public void aUserWithoutThisMonthsGoalIsAskedForItAndTheGoalIsSaved() throws Exception {
        String email = "fay" + System.nanoTime() + "@example.com";
        // askForGoal true leaves no goals row for this month, so sign-in leads to the goal editor
        // instead of the home.
        long uid = Me.account(email, "secret1", true);
        // The clock is set after sign-up and before the app starts, so the app works in the
        // current month.
        Me.today();
        MWMainActivity activity = TestApp.start();
        activity.findViewById(R.id.loginFrag_mwLoginButton).performClick();
        TestApp.idle();
        TestApp.signIn(activity, email, "secret1");
        View goal = Me.screen(activity, GoalEditFragment.class).getView();
        LocalDate now = LocalDate.now(ZoneOffset.UTC);
        // The month name is in title case: the enum name's first letter, then the rest
        // lower-cased, so MARCH gives "March".
        Me.shows(activity, "Set your goal for " + now.getMonth().toString().charAt(0)
                + now.getMonth().toString().substring(1).toLowerCase() + " " + now.getYear());

        ((EditText) goal.findViewById(R.id.goalEditFrag_runGoalText)).setText("120");
        ((EditText) goal.findViewById(R.id.goalEditFrag_bikeGoalText)).setText("40");
        goal.findViewById(R.id.goalEditFrag_complete).performClick();
        Me.screen(activity, HomeFragment.class);
        // The goal is stored per uid, year and month, using the UTC month computed above.
        Row saved = TestApp.backend().first("goals", "uid", uid, "year", now.getYear(), "month", now.getMonthValue());
        assertNotNull(saved);
        assertEquals(120, saved.num("goal_run_dist"));
        assertEquals(40, saved.num("goal_bike_dist"));

        // once the home has loaded again, its goal editor shows the saved goal
        Me.homeLoaded(activity);
        TestApp.screen(activity).getView().findViewById(R.id.homeFrag_goalLayout).performClick();
        View again = Me.screen(activity, GoalEditFragment.class).getView();
        // The editor is filled from the saved goal, 120 and 40.
        assertEquals("120", ((EditText) again.findViewById(R.id.goalEditFrag_runGoalText)).getText().toString());
        assertEquals("40", ((EditText) again.findViewById(R.id.goalEditFrag_bikeGoalText)).getText().toString());
    }

    @Test
    public void weightOfTodayIsRequiredSavedAndShownForChange() throws Exception {
        MWMainActivity activity = Me.newAccountHome("gil");
        long uid = Long.parseLong(activity.getPref().getUid());
        // The weight row on the more tab is hidden but still takes a click, which opens the weight
        // page.
        Me.tab(activity, R.id.activityMain_tabMore);
        // the more tab's weight row (hidden there) opens the weight page
        Me.screen(activity, MoreOptionFragmentNew.class).getView().findViewById(R.id.fragMoreOptionNew_weightManage).performClick();
        View page = Me.screen(activity, WeightManageFragment.class).getView();
        EditText weight = page.findViewById(R.id.fragWeightManagement_weightEdit);
        Button add = page.findViewById(R.id.fragWeightManagement_weightAdd);

        // An empty weight is refused with an error on the field rather than a toast.
        add.performClick();
        assertEquals("Please fill in every field.", weight.getError().toString());

        weight.setText("61.5");
        add.performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("weights", "uid", uid) != null));
        assertEquals(61.5, TestApp.backend().first("weights", "uid", uid).dbl("weight"), 0.001);
        // After saving, the button reads "Change" and the field keeps 61.5, so the weight is
        // changed rather than added again.
        assertTrue(TestApp.waitFor(() -> "Change".equals(add.getText().toString())));
        assertEquals("61.5", weight.getText().toString());
    }

    @Test
    public void shoesAreAddedRetiredAndChosenAsDefault() throws Exception {
        MWMainActivity activity = Me.newAccountHome("hal");
        long uid = Long.parseLong(activity.getPref().getUid());
        // the home's shoes count opens the shoes list
        TestApp.screen(activity).getView().findViewById(R.id.homeFrag_myShoes).performClick();
        // The home's shoes count opens the shoes list, whose add button leads to the new editor.
        View list = Me.screen(activity, ShoesFragment.class).getView();
        list.findViewById(R.id.fragShoes_add).performClick();
        View edit = Me.screen(activity, ShoesEditFragmentNew.class).getView();
        ((EditText) edit.findViewById(R.id.fragShoesEditNew_brand)).setText("Summit");
        ((EditText) edit.findViewById(R.id.fragShoesEditNew_model)).setText("Ridge 2");
        // The brand and model entered above are saved by the complete button.
        edit.findViewById(R.id.fragShoesEditNew_complete).performClick();
        Me.screen(activity, ShoesFragment.class);
        // The list shows brand and model together, while the backend's name column holds only the
        // model.
        Me.shows(activity, "Summit Ridge 2");
        Row shoes = TestApp.backend().first("shoes", "uid", uid);
        assertEquals("Ridge 2", shoes.text("name"));

        // chosen as the default pair
        Me.tap(activity, "No default shoes");
        // Tapping "No default shoes" opens this choice list; item 1 is its second entry, which the
        // wait expects to be the new pair.
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(choice).clickOnItem(1);
        assertTrue(TestApp.waitFor(() -> shoes.str("id").equals(TestApp.backend().user(uid).str("default_shoes"))));

        // retired: out of the default place
        ListView rows = TestApp.screen(activity).getView().findViewById(R.id.fragShoes_list);
        // The second list row holds the pair, and its content view opens the editor for it.
        rows.getChildAt(1).findViewById(R.id.itemShoesView_content).performClick();
        edit = Me.screen(activity, ShoesEditFragmentNew.class).getView();
        ((CheckBox) edit.findViewById(R.id.fragShoesEditNew_status)).setChecked(false);
        // Unchecking the status box retires the pair.
        edit.findViewById(R.id.fragShoesEditNew_complete).performClick();
        Me.screen(activity, ShoesFragment.class);
        Me.shows(activity, "Retired");
        Me.shows(activity, "No default shoes");
        assertEquals(0, shoes.num("is_duty"));
        // Retiring the default pair clears it: the row read earlier now has is_duty 0, and
        // default_shoes becomes "-1".
        assertEquals("-1", TestApp.backend().user(uid).str("default_shoes"));
    }

    @Test
    public void theSettingsShoesPageAddsShoesThroughItsEditor() throws Exception {
        MWMainActivity activity = Me.newAccountHome("jay");
        long uid = Long.parseLong(activity.getPref().getUid());
        // as the mall's member page opens the settings
        activity.replaceFragment(FragID.SETTING, false, true, null);
        // Opens the settings directly, as the mall's member page does, and reaches the older shoes
        // editor from there.
        Me.screen(activity, SettingFragment.class).getView().findViewById(R.id.settingFrag_shoes).performClick();
        View page = Me.screen(activity, ShoesEditFragment.class).getView();
        page.findViewById(R.id.add_shoes_img).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.brand_edit)).setText("Summit");
        ((TextView) dialog.findViewById(R.id.model_edit)).setText("Peak 9");
        ((TextView) dialog.findViewById(R.id.user_shoes_init_dist_edit)).setText("42");
        // The positive button saves brand, model and initial distance, and init_dist is stored as
        // 42.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("shoes", "uid", uid) != null));
        Row shoes = TestApp.backend().first("shoes", "uid", uid);
        assertEquals("Peak 9", shoes.text("name"));
        assertEquals(42.0, shoes.dbl("init_dist"), 0.001);
        Me.shows(activity, "Summit Peak 9");
    }

    @Test
    public void bikesAreAddedAndTheDefaultIsChosenAndShown() throws Exception {
        MWMainActivity activity = Me.newAccountHome("ivy");
        long uid = Long.parseLong(activity.getPref().getUid());
        TestApp.screen(activity).getView().findViewById(R.id.homeFrag_myBikes).performClick();
        View list = Me.screen(activity, BikesFragment.class).getView();

        list.findViewById(R.id.fragBikes_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditBike_name)).setText("Gravel bike");
        // The name entered in the add dialog is saved and shown in the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Me.shows(activity, "Gravel bike");
        Row bike = TestApp.backend().first("bikes", "uid", uid);
        assertEquals("Gravel bike", bike.text("name"));

        Me.tap(activity, "Choose the default bike");
        // The default-bike chooser is a child fragment of BikesFragment, found by its tag.
        DialogFragment choice = (DialogFragment) ((BikesFragment) TestApp.screen(activity)).getChildFragmentManager()
                .findFragmentByTag("DialogFragmentBikes");
        ListView bikes = choice.getView().findViewById(R.id.dialogDefaultBike_list);
        // Checks the second list item, which the wait below expects to be the new bike.
        bikes.setItemChecked(1, true);
        choice.getView().findViewById(R.id.dialogDefaultBike_complete).performClick();
        // The user's default_bike takes the bike's id. indexOf below lastIndexOf then means
        // "Gravel bike" appears at least twice on the screen, both in the list and in the default
        // row.
        assertTrue(TestApp.waitFor(() -> bike.str("id").equals(TestApp.backend().user(uid).str("default_bike"))));
        // the default row names the bike now
        assertTrue(TestApp.waitFor(() -> TestApp.texts(TestApp.screen(activity).getView()).indexOf("Gravel bike")
                < TestApp.texts(TestApp.screen(activity).getView()).lastIndexOf("Gravel bike")));
    }
}
