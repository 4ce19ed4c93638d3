/*
 * Robolectric tests that drive the app's race and training-plan screens by tapping views and
 * filling dialogs, then check the result in two places: the texts on screen and the rows of the
 * backend State returned by TestApp.backend(). Each test signs in, moves between fragments, and
 * gates every step on TestApp.waitFor over the current screen's class or texts, because loads and
 * uploads finish later than the tap that starts them. Dialogs are reached through the support
 * fragment manager under the tag "simple_dlg_tag" after TestApp.idle(). The helpers withText,
 * rowOf and click let a step find a view by the text it shows rather than by id. Backend rows are
 * checked by table name and field/value pairs through first and where.
 */
package com.miviria.hikingmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.backend.State;
import com.miviria.hikingmap.contents.MyTrainingPlanProviderUtilsImpl;
import com.miviria.hikingmap.frgs.EventsFragment;
import com.miviria.hikingmap.frgs.GoalEditFragment;
import com.miviria.hikingmap.frgs.HomeFragment;
import com.miviria.hikingmap.frgs.MyRaceListFragment;
import com.miviria.hikingmap.frgs.OnlineRaceListFragment;
import com.miviria.hikingmap.frgs.RaceConditionFragment;
import com.miviria.hikingmap.frgs.RaceDetailFragmentNew;
import com.miviria.hikingmap.frgs.RaceInfoMoreFragment;
import com.miviria.hikingmap.frgs.RaceListFragment;
import com.miviria.hikingmap.frgs.RaceListFragmentNew;
import com.miviria.hikingmap.frgs.RaceRatingFragmentNew;
import com.miviria.hikingmap.frgs.RaceRecordEditFragmentNew;
import com.miviria.hikingmap.frgs.RacewayFragment;
import com.miviria.hikingmap.frgs.RacewayRankingFragment;
import com.miviria.hikingmap.frgs.RatingFragment;
import com.miviria.hikingmap.frgs.RecordFragment;
import com.miviria.hikingmap.frgs.TrainingPlanDetailFragment;
import com.miviria.hikingmap.frgs.TrainingPlanFragment;
import com.miviria.hikingmap.frgs.TrainingPlanSetupFragment;
import com.miviria.hikingmap.frgs.WebFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.views.TimePickerView;
import com.miviria.hikingmap.views.numberPicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Races and events (the races home, a race's detail, plans, ratings, records,
 * more info, the race calendar, all races, preferences, my races, online races, a raceway and its
 * rankings) and training plans, from the app's start. A tall screen shows the lists whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class RaceJobsTest extends TestApp {

    /**
     * Plans a race from its detail screen, checks the stored plan row and the button label, then
     * cancels it and checks that both are undone. The signed-in account is uid 101, the uid the
     * plan rows are looked up by.
     */
    @Test
    public void racesHomeOpensARaceAndPlansIt() {
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        tap(activity.findViewById(R.id.activityMain_tabMore));
        activity.findViewById(R.id.fragMoreOptionNew_raceInfo).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceListFragmentNew));
        assertTrue(TestApp.waitFor(() -> TestApp.texts(TestApp.screen(activity).getView()).contains("Taipei Marathon")));
        click(TestApp.screen(activity).getView(), "Taipei Marathon");
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceDetailFragmentNew));
        View detail = TestApp.screen(activity).getView();
        assertTrue(TestApp.waitFor(() -> TestApp.texts(detail).contains("Organizer: Taipei Sports Office")));

        // plan to attend: the dialog's item and comment go to the server
        detail.findViewById(R.id.viewRaceInfo_attend).performClick();
        // Lets pending main-thread work run so the dialog opened by the attend tap has a view
        // before it is looked up by tag.
        TestApp.idle();
        View dlg = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("simple_dlg_tag")).getView();
        ((EditText) dlg.findViewById(R.id.dialogFragUpdateRacePlan_comment)).setText("First marathon");
        dlg.findViewById(R.id.action_btn).performClick();
        State st = TestApp.backend();
        // The row may not exist yet when the tap returns, so the test waits for it before reading
        // its fields on the next line.
        assertTrue(TestApp.waitFor(() -> st.first("race_plans", "race_id", 501L, "uid", 101L) != null));
        Row plan = st.first("race_plans", "race_id", 501L, "uid", 101L);
        // The stored item id comes from the dialog's preselected item, since the test only types a
        // comment.
        assertEquals("5011", plan.str("race_item_id"));
        assertEquals("First marathon", plan.text("comment"));
        Button attend = detail.findViewById(R.id.viewRaceInfo_attend);
        // The attend button becomes the cancel button only after the server accepts the plan; the
        // same button object is clicked again below to cancel.
        assertTrue(TestApp.waitFor(() -> attend.getText().toString().equals(activity.getString(R.string.cancel_attend))));

        // the plan shows on the plans tab once it reloads; cancelling removes it
        ((RadioGroup) detail.findViewById(R.id.viewRaceInfo_tabs)).check(R.id.viewRaceInfo_tabRecord);
        ((RadioGroup) detail.findViewById(R.id.viewRaceInfo_tabs)).check(R.id.viewRaceInfo_tabPlan);
        // Checking the record tab first makes the following check of the plan tab a real change;
        // RadioGroup.check with the id already checked notifies no listener, so the plans would
        // not reload.
        assertTrue(TestApp.waitFor(() -> TestApp.texts(detail).contains("First marathon")));
        attend.performClick();
        // Cancelling deletes the row, so first(...) returning null is the proof; the label then
        // returns to the will-attend text.
        assertTrue(TestApp.waitFor(() -> st.first("race_plans", "race_id", 501L, "uid", 101L) == null));
        assertTrue(TestApp.waitFor(() -> attend.getText().toString().equals(activity.getString(R.string.will_attend))));
    }

    /**
     * Starts from a planned race on the home screen, likes and comments on a plan shown in the
     * race detail, then opens the race's more-info page.
     */
    @Test
    public void plannedRaceOnHomeOpensItsPlansToLikeAndCommentAndItsMoreInfo() {
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        View home = TestApp.screen(activity).getView();
        // The home entry's text joins the race's month/day with its name, so the whole string is
        // matched.
        assertTrue(TestApp.waitFor(() -> withText(home, "03/14 Sun Moon Lake Trail Run") != null));
        click(home, "03/14 Sun Moon Lake Trail Run");
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceDetailFragmentNew));
        View detail = TestApp.screen(activity).getView();
        assertTrue(TestApp.waitFor(() -> TestApp.texts(detail).contains("Training for my first trail race")));
        State st = TestApp.backend();
        // Baseline counts are taken before acting so that the later checks hold however many likes
        // and comments the seed data has.
        int likes = st.where("likes", "target_id", 521L).size();
        int comments = st.where("comments", "target_id", 521L).size();
        // rowOf walks up from the comment's text to the list row, so the like and comment controls
        // found below belong to that plan.
        View row = rowOf(detail, "Training for my first trail race");
        // Bob likes it meanwhile: her like then shows him too, as the server counts both
        synchronized (st) {
            // The seeded like is by uid 102, someone other than the signed-in uid 101.
            st.t("likes").add(Row.of("target_id", 521L, "uid", 102L, "time", 1793869300L));
        }
        row.findViewById(R.id.viewLikeAndComment_likeFrame).performClick();
        // Expects two more likes than the baseline: the row the test inserted and the one the tap
        // sends.
        assertTrue(TestApp.waitFor(() -> st.where("likes", "target_id", 521L).size() == likes + 2));
        // Other people counted as 1: the signed-in user's own like is not counted among the
        // others, leaving only the inserted uid 102 like.
        assertTrue(TestApp.waitFor(() -> String.format(activity.getString(R.string.item_number_of_other_people), 1)
                .equals(((TextView) row.findViewById(R.id.viewLikeAndComment_likePeople)).getText().toString())));
        ((EditText) row.findViewById(R.id.viewLikeAndComment_message)).setText("Good luck!");
        row.findViewById(R.id.viewLikeAndComment_confirm).performClick();
        // One new comment row proves the confirm tap sent the message; the next check proves the
        // row redraws with it.
        assertTrue(TestApp.waitFor(() -> st.where("comments", "target_id", 521L).size() == comments + 1));
        assertTrue(TestApp.waitFor(() -> TestApp.texts(row).contains("Good luck!")));

        // The more button on the detail screen leads to the page listing organizer, area, race
        // items and the sign-up period.
        detail.findViewById(R.id.viewRaceInfo_more).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceInfoMoreFragment));
        // containsAll checks presence only, not order or how often each text appears.
        assertTrue(TestApp.texts(TestApp.screen(activity).getView()).containsAll(Arrays.asList(
                "Organizer", "Nantou County", "Race item", "Trail 25K", "2026-11-01 10:00 ~ 2027-02-28 23:59")));
    }

    /**
     * Opens a race from the events calendar for a chosen month, then edits the signed-in user's
     * existing rating of that race, checking the validation and the stored score and comment.
     */
    @Test
    public void raceCalendarMonthOpensARaceWhoseOwnRatingIsModified() {
        MWMainActivity activity = signedInAsBob();
        tap(activity.findViewById(R.id.activityMain_tabMore));
        activity.findViewById(R.id.fragMoreOptionNew_raceInfo).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceListFragmentNew));
        // The events screen is reached from the races home's options menu, which Robolectric's
        // shadow clicks directly.
        shadowOf(activity).clickMenuItem(R.id.fragRaces_events);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof EventsFragment));
        View events = TestApp.screen(activity).getView();
        events.findViewById(R.id.event_date_selector).performClick();
        TestApp.idle();
        // The month/year picker dialog: year 2026 and month 10 are set before confirming so that
        // the month's list holds the race.
        View dlg = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("simple_dlg_tag")).getView();
        ((NumberPicker) dlg.findViewById(R.id.year_picker)).setValue(2026);
        ((NumberPicker) dlg.findViewById(R.id.month_picker)).setValue(10);
        dlg.findViewById(R.id.action_btn).performClick();
        assertTrue(TestApp.waitFor(() -> withText(events, "Taichung Marathon") != null));
        click(events, "Taichung Marathon");
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceDetailFragmentNew));
        View detail = TestApp.screen(activity).getView();
        // Idle lets the detail screen finish its pending work before the rating button is tapped.
        TestApp.idle();
        detail.findViewById(R.id.viewRaceInfo_rating).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceRatingFragmentNew));
        View ratings = TestApp.screen(activity).getView();
        State st = TestApp.backend();
        // The comment is read from the backend rather than hard-coded, so the row can be found by
        // whatever text the seed data gives it.
        String own = st.first("race_ratings", "race_id", 503L, "uid", 102L).text("comment");
        assertTrue(TestApp.waitFor(() -> withText(ratings, own) != null));
        // The modify control of the user's own rating row opens the rating editor prefilled with
        // that comment, as the assertEquals below checks.
        rowOf(ratings, own).findViewById(R.id.viewLikeAndComment_modify).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RatingFragment));
        View rating = TestApp.screen(activity).getView();
        EditText desc = rating.findViewById(R.id.ratingFrag_desc);
        assertEquals(own, desc.getText().toString());

        // a score and a comment are both needed
        desc.setText(" ");
        // With only a space as description and no score picked, finish must refuse and set an
        // error on the description field.
        rating.findViewById(R.id.ratingFrag_finish).performClick();
        // String.valueOf turns a null error into "null", so the assertion also fails cleanly when
        // no error is set.
        assertEquals(activity.getString(R.string.please_give_score_and_comment), String.valueOf(desc.getError()));

        // Picking very good and a real comment lets finish go through; the stored score for very
        // good is 5, checked below.
        rating.findViewById(R.id.ratingFrag_veryGood).performClick();
        desc.setText("Great crowd support");
        rating.findViewById(R.id.ratingFrag_finish).performClick();
        // The comment is part of the lookup, so the wait ends only once the updated row is stored,
        // not the old one.
        assertTrue(TestApp.waitFor(() -> st.first("race_ratings", "race_id", 503L, "uid", 102L, "comment", "Great crowd support") != null));
        assertEquals(5, st.first("race_ratings", "race_id", 503L, "uid", 102L).lng("score"));
        // back on the ratings at once, while the change is still on its way
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceRatingFragmentNew));
    }

    /**
     * Covers the user's race records: home's race count, My races, adding a race record from a
     * race's detail, the record list without duplicates, and editing the record in the record
     * editor while it stays a race.
     */
    @Test
    public void myRacesAndARaceRecordAddedOnItsRaceListedOnceAndStillARaceWhenEdited() {
        MWMainActivity activity = signedInAsBob();
        View home = TestApp.screen(activity).getView();
        // The regex demands a count of at least 1 with no leading zero, so the wait ends only once
        // home shows a loaded, nonzero count.
        assertTrue(TestApp.waitFor(() -> TestApp.texts(home).stream().anyMatch(t -> t.matches("[1-9]\\d* races"))));
        // Parses the number before " races"; e.g. "3 races" splits into "3" and "races" and gives
        // 3, compared later with races + 1.
        int races = Integer.parseInt(TestApp.texts(home).stream().filter(t -> t.matches("\\d+ races")).findFirst().get().split(" ")[0]);
        home.findViewById(R.id.homeFrag_myRaces).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof MyRaceListFragment));
        View myRaces = TestApp.screen(activity).getView();
        assertTrue(TestApp.waitFor(() -> withText(myRaces, "Taichung Marathon") != null));
        click(myRaces, "Taichung Marathon");
        // A race in My races opens the record of that race, shown by its description.
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RecordFragment
                && TestApp.texts(TestApp.screen(activity).getView()).contains("First marathon!")));

        // the race's records, and a new race record of it
        tap(activity.findViewById(R.id.activityMain_tabMore));
        // Goes back to the races home through the More tab to open the same race's detail screen.
        activity.findViewById(R.id.fragMoreOptionNew_raceInfo).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceListFragmentNew
                && withText(TestApp.screen(activity).getView(), "Taichung Marathon") != null));
        click(TestApp.screen(activity).getView(), "Taichung Marathon");
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceDetailFragmentNew));
        View detail = TestApp.screen(activity).getView();
        // Idle before the tab switch lets the detail screen finish its own loading first.
        TestApp.idle();
        // the records page back from now, which android.text.format.Time reads from the
        // emulated clock: set it to the real time first
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ((RadioGroup) detail.findViewById(R.id.viewRaceInfo_tabs)).check(R.id.viewRaceInfo_tabRecord);
        // Waits for the record to appear under the record tab after the clock was reset.
        assertTrue(TestApp.waitFor(() -> TestApp.texts(detail).contains("First marathon!")));
        settle();
        // After settle(), a frequency of exactly 1 shows that the record list was not filled
        // twice.
        assertEquals(1, Collections.frequency(TestApp.texts(detail), "First marathon!"));
        detail.findViewById(R.id.viewRaceInfo_addRecord).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceRecordEditFragmentNew));
        View edit = TestApp.screen(activity).getView();
        // The official-time field opens an hour/minute/second picker dialog, set to 3:28:05.
        edit.findViewById(R.id.itemRaceRecordEdit_officialTime).performClick();
        TestApp.idle();
        View dlg = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("simple_dlg_tag")).getView();
        ((NumberPicker) dlg.findViewById(R.id.hour_picker)).setValue(3);
        ((NumberPicker) dlg.findViewById(R.id.min_picker)).setValue(28);
        ((NumberPicker) dlg.findViewById(R.id.sec_picker)).setValue(5);
        dlg.findViewById(R.id.action_btn).performClick();
        TestApp.idle();
        ((EditText) edit.findViewById(R.id.itemRaceRecordEdit_description)).setText("Second try");
        State st = TestApp.backend();
        // Send uploads the new race record; it is then looked up by uid 102 and the typed
        // description.
        edit.findViewById(R.id.mw_send_btn).performClick();
        assertTrue(TestApp.waitFor(() -> st.first("records", "uid", 102L, "description", "Second try") != null));
        Row rr = st.first("records", "uid", 102L, "description", "Second try");
        // Expects is_race 1, the race item and race ids, an official time of 3*3600 + 28*60 + 5 =
        // 10800 + 1680 + 5 = 12485 seconds, the race's date, and the marathon distance. The
        // datetime is in milliseconds: dividing by 86400000 gives whole days since the epoch, read
        // as a UTC date.
        assertEquals(Arrays.asList(1L, "5031", 503L, 3 * 3600 + 28 * 60 + 5L, "2026-10-19", 42.195), Arrays.asList(rr.lng("is_race"),
                rr.str("race_item_id"), rr.lng("race_id"), rr.lng("race_official_time"), LocalDate.ofEpochDay(rr.lng("datetime") / 86400000).toString(),
                rr.dbl("distance")));

        // back on the race, its records show, each once; home counts it and My races lists it
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceDetailFragmentNew));
        // Sending returns to the race detail; its view is taken fresh because this is a new
        // screen.
        View back = TestApp.screen(activity).getView();
        ((RadioGroup) back.findViewById(R.id.viewRaceInfo_tabs)).check(R.id.viewRaceInfo_tabRecord);
        assertTrue(TestApp.waitFor(() -> TestApp.texts(back).containsAll(Arrays.asList("Second try", "First marathon!"))));
        // settle() lets any late reload finish, so the frequency checks below catch a list filled
        // twice.
        settle();
        List<String> records = TestApp.texts(back);
        // as a marathon, with its official time and pace
        assertTrue(records.toString(), Collections.indexOfSubList(records, Arrays.asList("Marathon", "03:28:05", "04:55")) > 0);
        assertEquals(Arrays.asList(1, 1), Arrays.asList(Collections.frequency(records, "Second try"), Collections.frequency(records, "First marathon!")));
        // Home's race count must have grown by one to races + 1.
        tap(activity.findViewById(R.id.activityMain_tabMe));
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof HomeFragment
                && TestApp.texts(TestApp.screen(activity).getView()).contains((races + 1) + " races")));
        TestApp.screen(activity).getView().findViewById(R.id.homeFrag_myRaces).performClick();
        // The race now appears twice in My races, once for each of its two records.
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof MyRaceListFragment
                && Collections.frequency(TestApp.texts(TestApp.screen(activity).getView()), "Taichung Marathon") == 2));
        // both as marathons
        assertEquals(2, TestApp.texts(TestApp.screen(activity).getView()).stream().filter(t -> t.endsWith(" · Marathon")).count());

        // edited in the record editor, its official time and description, it stays a race
        activity.replaceFragment(FragUtils.FragID.RECORD, false, true, (int) rr.lng("id"));
        // Opens the new record by its id from the backend row, cast to int for replaceFragment.
        assertTrue(TestApp.waitFor(() -> TestApp.texts(TestApp.screen(activity).getView()).contains("Second try")));
        TestApp.screen(activity).getView().findViewById(R.id.recordFrag_editLayout).performClick();
        // Robolectric records started activities instead of running them, so the editor is built
        // here from the recorded intent and set up by hand.
        assertTrue(TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        RecordEditActivity editor = Robolectric.buildActivity(RecordEditActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TestApp.idle();
        editor.findViewById(R.id.itemRecordEdit_raceOfficialTime).performClick();
        TestApp.idle();
        View picker = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("simple_dlg_tag")).getView();
        ((TimePickerView) ((ViewGroup) picker.findViewById(R.id.child_layout)).getChildAt(0).getTag()).setTime(3, 20, 0);
        picker.findViewById(R.id.action_btn).performClick();
        ((EditText) editor.findViewById(R.id.itemRecordEdit_description)).setText("Second try, faster");
        editor.findViewById(R.id.recordEditFrag_ok).performClick();
        // rr is the row object read earlier, so this wait passes only if the backend updates that
        // same row in place.
        assertTrue(TestApp.waitFor(() -> "Second try, faster".equals(rr.text("description"))));
        // After the edit the row is still a race, with the new official time of 12000 seconds.
        assertEquals(Arrays.asList(1L, 12000L, "1"), Arrays.asList(rr.lng("is_race"), rr.lng("race_official_time"), rr.str("upload_type")));
    }

    /**
     * All races lists coming races; choosing the second kind in the filter and searching drops the
     * trail run and keeps the marathon.
     */
    @Test
    public void allRacesListsTheComingRacesOfTheChosenKind() {
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        tap(activity.findViewById(R.id.activityMain_tabMore));
        activity.findViewById(R.id.fragMoreOptionNew_raceInfo).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceListFragmentNew
                && withText(TestApp.screen(activity).getView(), "All races") != null));
        // The "All races" entry on the races home opens the full race list.
        click(TestApp.screen(activity).getView(), "All races");
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceListFragment));
        View list = TestApp.screen(activity).getView();
        assertTrue(TestApp.waitFor(() -> withText(list, "New Taipei Marathon") != null && withText(list, "Sun Moon Lake Trail Run") != null));
        ((Spinner) list.findViewById(R.id.fragRaceList_filterItem)).setSelection(1);
        list.findViewById(R.id.fragRaceList_search).performClick();
        // The trail run disappearing is waited for first, so the marathon's check runs on the
        // filtered list rather than on the one before the search.
        assertTrue(TestApp.waitFor(() -> withText(list, "Sun Moon Lake Trail Run") == null));
        assertTrue(TestApp.waitFor(() -> withText(list, "New Taipei Marathon") != null));
    }

    /**
     * Saves an area and race kinds as the user's race preferences and checks that the races home
     * then shows only the matching race.
     */
    @Test
    public void racePreferencesPickTheRacesForYou() {
        MWMainActivity activity = signedInAsBob();
        tap(activity.findViewById(R.id.activityMain_tabMore));
        activity.findViewById(R.id.fragMoreOptionNew_raceInfo).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceListFragmentNew
                && withText(TestApp.screen(activity).getView(), "Preferences") != null));
        click(TestApp.screen(activity).getView(), "Preferences");
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceConditionFragment));
        View prefs = TestApp.screen(activity).getView();
        Spinner area = prefs.findViewById(R.id.fragRaceCondition_areaSpinner);
        // The area spinner fills after a load; waiting for its 5 entries keeps setSelection(2)
        // from landing on an empty adapter.
        assertTrue(TestApp.waitFor(() -> area.getCount() == 5));
        area.setSelection(2);
        ((CheckBox) withText(prefs, "Trail")).setChecked(true);
        ((CheckBox) prefs.findViewById(R.id.fragRaceCondition_itemRun)).setChecked(true);
        // Complete uploads the preferences as a race_conditions row for uid 102.
        prefs.findViewById(R.id.fragRaceCondition_complete).performClick();
        State st = TestApp.backend();
        assertTrue(TestApp.waitFor(() -> st.first("race_conditions", "uid", 102L) != null));
        Row c = st.first("race_conditions", "uid", 102L);
        // The chosen spinner position 2 is stored as area id 2.
        assertEquals(2, c.lng("area_id"));
        assertEquals("[3]", String.valueOf(c.get("group_ids")));
        // back on the races home, the races for him are those of the central area's trail runs
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceListFragmentNew));
        View home = TestApp.screen(activity).getView();
        List<String> forYou = Arrays.asList("Sun Moon Lake Trail Run", "2027-03-14", "Sun Moon Lake");
        // Everything after the Preferences entry must equal exactly these three texts, so any
        // other race shown for the user fails the check.
        assertTrue(TestApp.waitFor(() -> {
            List<String> texts = TestApp.texts(home);
            return texts.subList(texts.indexOf("Preferences") + 1, texts.size()).equals(forYou);
        }));
    }

    /**
     * Online race list: tapping Sign up on a race the user has not joined opens its introduction
     * in a web screen.
     */
    @Test
    public void onlineRacesOpenTheirSignUpPage() {
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        View home = TestApp.screen(activity).getView();
        home.findViewById(R.id.homeFrag_onlineRace).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof OnlineRaceListFragment));
        View online = TestApp.screen(activity).getView();
        assertTrue(TestApp.waitFor(() -> withText(online, "Sign up") != null));
        // not signed up yet: its introduction page, with her credentials
        withText(online, "Sign up").performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof WebFragment));
        // The web screen's address comes from the fragment's arguments under "url".
        String url = TestApp.screen(activity).getArguments().getString("url");
        // The url must carry the race's introduction image and the user's uid 101; the url itself
        // is the failure message.
        assertTrue(url, url.contains("/img/race-502-introduction.png?") && url.contains("uid=101"));
    }

    /**
     * Opens raceway 381 directly, checks the ranking titles built from the user's gender and age,
     * the overall ranking, and that the ranking survives recreating the activity.
     */
    @Test
    public void racewayShowsItsRankings() {
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        activity.replaceFragment(FragUtils.FragID.RACE_WAY, false, true, 381L);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RacewayFragment
                && TestApp.texts(TestApp.screen(activity).getView()).contains("Yushan summit push")));
        View raceway = TestApp.screen(activity).getView();
        // her gender and age group name the rankings of her peers
        int age = LocalDate.now().getYear() - 1990;
        assertTrue(TestApp.texts(raceway).containsAll(Arrays.asList("Gender ranking(Female)",
                "Age group ranking(" + age / 10 * 10 + "-" + (age / 10 * 10 + 9) + ")")));
        // The rank-all control opens the ranking screen for this raceway.
        raceway.findViewById(R.id.fragRaceway_rankAll).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RacewayRankingFragment));
        View ranking = TestApp.screen(activity).getView();
        // Alice's Yushan hike climbed it from the start to the summit check point in 55 minutes
        assertTrue(TestApp.waitFor(() -> TestApp.texts(ranking).containsAll(Arrays.asList("Overall ranking", "1", "Alice Chen", "0:55:00"))));
        // turned, the rankings of the same raceway are built again
        MWMainActivity turned = TestApp.recreated();
        // The new activity must restore the ranking fragment and rebuild its rows for the same
        // raceway.
        assertTrue(TestApp.waitFor(() -> TestApp.screen(turned) instanceof RacewayRankingFragment
                && TestApp.texts(TestApp.screen(turned).getView()).containsAll(Arrays.asList("Overall ranking", "Alice Chen", "0:55:00"))));
    }

    /**
     * Walks through the training-plan setup steps with their validations, checks the stored plan
     * and its local copy, opens a workout, then shows that a second plan is refused until the
     * first is reset.
     */
    @Test
    public void trainingPlanIsSetUpStepByStepAndItsWorkoutsOpen() {
        MWMainActivity activity = signedInAsBob();
        // Removes any existing plans of uid 102 from the backend so the plan screen offers the add
        // entry.
        TestApp.backend().t("training_plans").removeIf(p -> p.lng("uid") == 102L);
        tap(activity.findViewById(R.id.activityMain_tabMore));
        activity.findViewById(R.id.fragMoreOptionNew_raceInfo).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof RaceListFragmentNew));
        shadowOf(activity).clickMenuItem(R.id.fragRaces_trainingPlan);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof TrainingPlanFragment));
        View plan = TestApp.screen(activity).getView();
        // The add entry appears only once the plan screen has loaded and found no plan.
        assertTrue(TestApp.waitFor(() -> plan.findViewById(R.id.itemAddTrainingPlan_add) != null));
        plan.findViewById(R.id.itemAddTrainingPlan_add).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof TrainingPlanSetupFragment));
        View setup = TestApp.screen(activity).getView();
        ListView options = setup.findViewById(R.id.fragTrainingPlanSetup_options);
        View next = setup.findViewById(R.id.fragTrainingPlanSetup_next);
        // performItemClick(view, position, id) selects the step's option by position; the same
        // ListView and next button are reused across all steps.
        options.performItemClick(null, 1, 1);          // 10 km
        next.performClick();
        options.performItemClick(null, 2, 2);          // from a 5 km result
        next.performClick();
        // Pressing next with no time entered stays on the step and toasts the step's subtitle as
        // the prompt.
        next.performClick();                           // no time yet
        assertEquals(activity.getString(R.string.training_plan_step_3_subtitle), ShadowToast.getTextOfLatestToast());
        ((EditText) setup.findViewById(R.id.fragTrainingPlanSetup_minute)).setText("25");
        next.performClick();
        // The race-day step is passed with its default date.
        next.performClick();                           // race day four weeks from now
        options.performItemClick(null, 0, 0);          // Monday
        options.performItemClick(null, 2, 2);          // Wednesday
        next.performClick();
        // Two training days are refused with a warning toast; adding a third lets setup go on.
        assertEquals(activity.getString(R.string.training_plan_days_warning_1), ShadowToast.getTextOfLatestToast());
        options.performItemClick(null, 5, 5);          // Saturday
        next.performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.texts(setup).toString().contains("Run level")));
        // the level follows from the entered result: 5 km in 25:00 is VDOT 38
        assertEquals("Run level: 38", ((TextView) setup.findViewById(R.id.fragTrainingPlanSetup_level)).getText().toString());
        // The grade text of this plan is kept to compare with the second plan's grade below.
        String expected = ((TextView) setup.findViewById(R.id.fragTrainingPlanSetup_grade)).getText().toString();
        // Next on the summary creates the plan, stored as a training_plans row for uid 102.
        next.performClick();
        State st = TestApp.backend();
        assertTrue(TestApp.waitFor(() -> st.first("training_plans", "uid", 102L) != null));
        Row made = st.first("training_plans", "uid", 102L);
        assertEquals(1, made.lng("target_type"));
        // The 25 minutes entered earlier are stored as the grade "00:25:00".
        assertEquals("00:25:00", made.text("grade"));

        // back on the plan, its workouts by phase and week; one opens with its sessions and paces
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof TrainingPlanFragment));
        View list = TestApp.screen(activity).getView();
        // The first workout of the stored plan supplies the description to find on the list and
        // the session to check on its detail screen.
        Row first = (Row) made.list("workouts").get(0);
        assertTrue(TestApp.waitFor(() -> withText(list, first.text("description")) != null));
        // stored on the phone, a row a session
        assertEquals(made.list("workouts").size(), new MyTrainingPlanProviderUtilsImpl(activity).getCountByUserId("102"));
        // the plan screen fetches the runner's paces in the background
        assertTrue(TestApp.waitFor(() -> activity.getSharedPreferences("trainingPlanSetupMisc", 0).getString("ePace", "-").matches("\\d+:\\d\\d")));
        // The easy pace saved in the setup preferences must appear on the workout's detail screen.
        String easyPace = activity.getSharedPreferences("trainingPlanSetupMisc", 0).getString("ePace", "-");
        click(list, first.text("description"));
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof TrainingPlanDetailFragment));
        View detail = TestApp.screen(activity).getView();
        assertTrue(TestApp.waitFor(() -> TestApp.texts(detail).containsAll(Arrays.asList(
                ((Row) first.list("sessions").get(0)).text("name"), ((Row) first.list("sessions").get(0)).text("duration"), easyPace))));

        // a second plan, from a slower result (10 km in 1:00:00, VDOT 32), needs the first one reset
        activity.onBackPressed();
        // Back from the workout detail to the plan, where the setup menu item starts a new setup.
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof TrainingPlanFragment));
        shadowOf(activity).clickMenuItem(R.id.trainingPlanSetting_setup);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof TrainingPlanSetupFragment));
        View setup2 = TestApp.screen(activity).getView();
        // Five passes drive the steps: i = 0 and 1 pick positions 1 and 3 (a 10 km race, from a 10
        // km result), i = 2 enters 1 hour, i = 3 keeps the race day, i = 4 picks days 0 to 2; each
        // pass ends with next.
        for (int i = 0; i < 5; i++) {
            if (i < 2) {                                // a 10 km race, from a 10 km result
                ((ListView) setup2.findViewById(R.id.fragTrainingPlanSetup_options)).performItemClick(null, 1 + 2 * i, 1 + 2 * i);
            }
            if (i == 2) {
                ((EditText) setup2.findViewById(R.id.fragTrainingPlanSetup_hour)).setText("1");
            }
            if (i == 4) {
                for (int day = 0; day < 3; day++) {
                    ((ListView) setup2.findViewById(R.id.fragTrainingPlanSetup_options)).performItemClick(null, day, day);
                }
            }
            setup2.findViewById(R.id.fragTrainingPlanSetup_next).performClick();
        }
        // The level follows the new result, 10 km in 1:00:00, and must read 32.
        assertTrue(TestApp.waitFor(() -> "Run level: 32".equals(((TextView) setup2.findViewById(R.id.fragTrainingPlanSetup_level)).getText().toString())));
        assertTrue(!expected.equals(((TextView) setup2.findViewById(R.id.fragTrainingPlanSetup_grade)).getText().toString()));
        setup2.findViewById(R.id.fragTrainingPlanSetup_next).performClick();
        // Creating while a plan exists is refused with the already-have toast.
        assertTrue(TestApp.waitFor(() -> activity.getString(R.string.training_plan_error_already_have).equals(ShadowToast.getTextOfLatestToast())));
        // The stored workouts must be those of the first plan, so the refused plan left the
        // backend row as it was.
        assertEquals(made.get("workouts"), st.first("training_plans", "uid", 102L).get("workouts"));
        activity.onBackPressed();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof TrainingPlanFragment));
        // Reset through the plan menu removes the backend row and, as checked last, the rows
        // stored on the phone for uid 102.
        shadowOf(activity).clickMenuItem(R.id.trainingPlanSetting_reset);
        assertTrue(TestApp.waitFor(() -> st.first("training_plans", "uid", 102L) == null));
        View list2 = TestApp.screen(activity).getView();
        assertTrue(TestApp.waitFor(() -> list2.findViewById(R.id.itemAddTrainingPlan_add) != null));
        assertEquals(0, new MyTrainingPlanProviderUtilsImpl(activity).getCountByUserId("102"));
    }

    /**
     * Bob, signed in through the login screens; without a goal for this month the app first asks
     * for one (GetUserGoalMsgTask), which he leaves with back.
     */
    private static MWMainActivity signedInAsBob() {
        // Starts the app, opens the email login, signs in, and waits for whichever of the goal
        // screen or home appears first; the goal screen is left with back, so every caller gets
        // home.
        MWMainActivity activity = TestApp.start();
        activity.findViewById(R.id.loginFrag_mwLoginButton).performClick();
        TestApp.idle();
        TestApp.signIn(activity, "bob@example.com", "bob456");
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GoalEditFragment
                || TestApp.screen(activity) instanceof HomeFragment));
        if (TestApp.screen(activity) instanceof GoalEditFragment) {
            activity.onBackPressed();
        }
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof HomeFragment));
        return activity;
    }

    /** The list row (a direct child of the list) that shows text. */
    private static View rowOf(View root, String text) {
        // Finds the view that shows the text and climbs parents until the parent is an
        // AdapterView, so the result is the list row itself. The text must sit inside a list, and
        // the assertion fails with the text when no view shows it.
        View v = withText(root, text);
        assertTrue("no view shows " + text, v != null);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Clicks the clickable view around the first text view that shows text. */
    private static void click(View root, String text) {
        // Climbs from the text view to the nearest clickable view, the view itself included, so
        // taps reach the row or button that handles them. The first assertion fails when no view
        // shows the text; the second fails when no clickable ancestor exists before the top of the
        // view tree.
        View v = withText(root, text);
        assertTrue("no view shows " + text, v != null);
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertTrue("nothing clickable holds " + text, v != null);
        v.performClick();
    }
}
