/*
 * Robolectric tests of the wall and the screens reached from it: likes, comments, gallery-photo
 * comments, new shares, activity feeds, record-event pop-ups, race ratings and the share dialog.
 * Each test signs in through Screens and moves by taps. It checks both the visible texts and the
 * backend State rows, waiting with TestApp.waitFor where a result comes after a request. wall
 * opens the tab and switches the ViewPager page, then returns that page's list through wallList,
 * which asks the pager's adapter for the current page fragment. Several tests first undo or count
 * what other tests left (a like, comment counts), so they pass whatever the backend already holds.
 */
package com.miviria.hikingmap.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.TestApp;
import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.backend.State;
import com.miviria.hikingmap.frgs.ActivityFeedSegment;
import com.miviria.hikingmap.frgs.CommentEditDlgFragment;
import com.miviria.hikingmap.frgs.EventShareFragment;
import com.miviria.hikingmap.frgs.LikeListFragment;
import com.miviria.hikingmap.frgs.NewShareFragment;
import com.miviria.hikingmap.frgs.RatingFragment;
import com.miviria.hikingmap.frgs.RecordEventFragment;
import com.miviria.hikingmap.frgs.RecordFragment;
import com.miviria.hikingmap.frgs.WallFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.utils.consts.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The wall, its likes and comments, feeds, shares, record events and ratings. */
@RunWith(RobolectricTestRunner.class)
public class WallJobsTest extends TestApp {

    /** Opens the wall from the tab bar, on the page given, and returns that page's list. */
    private static ListView wall(MWMainActivity a, int page) {
        // The tab is tapped first because the pager is looked up in the WallFragment view this tap
        // shows.
        TestApp.tap(a, R.id.activityMain_tabWall);
        assertTrue(TestApp.screen(a) instanceof WallFragment);
        ViewPager pager = TestApp.screen(a).getView().findViewById(R.id.wallFrag_pager);
        // idle after setCurrentItem runs pending work, so the chosen page's fragment and list
        // exist before wallList reads them.
        pager.setCurrentItem(page);
        TestApp.idle();
        return wallList(a);
    }

    private static ListView wallList(MWMainActivity a) {
        ViewPager pager = TestApp.screen(a).getView().findViewById(R.id.wallFrag_pager);
        // The fragment for the current position must already have a view, or getView() is null and
        // the lookup throws.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(R.id.wallRecordFrag_list);
    }

    /**
     * A like exists as a likes row with this target and uid. The result turns false again once
     * that row is removed.
     */
    private static boolean liked(State st, long target, long uid) {
        return st.first("likes", "target_id", target, "uid", uid) != null;
    }

    /**
     * The record row must show the rider's name, distance and speed. A like must become a likes
     * row, and a typed comment a comment row owned by uid 101. The like line must then open the
     * list of likers with the signed-in name in it.
     */
    @Test
    public void wallShowsRecordsWhoseLikesAndCommentsReachTheServer() {
        MWMainActivity a = Screens.alice();
        View row = Screens.row(wall(a, 0), "Riverside path");
        assertNotNull("Bob's ride on the latest page", row);
        // a ride shows its own distance and speed
        assertTrue(TestApp.texts(row).containsAll(Arrays.asList("Bob Lin", "42.00km", "28.05 km/h")));

        State st = TestApp.backend();
        // The like frame toggles, so a like another test left is taken back first. The tap after
        // that must always create a fresh like.
        if (liked(st, 203, 101)) {
            // liked in another test: a tap takes the like back
            TestApp.tap(row.findViewById(R.id.viewLikeAndComment_likeFrame));
            assertTrue(TestApp.waitFor(() -> !liked(st, 203, 101)));
        }
        TestApp.tap(row.findViewById(R.id.viewLikeAndComment_likeFrame));
        assertTrue(TestApp.waitFor(() -> liked(st, 203, 101)));

        String comment = "Great ride " + System.nanoTime();
        TestApp.tap(row.findViewById(R.id.viewLikeAndComment_comment));
        ((EditText) row.findViewById(R.id.viewLikeAndComment_message)).setText(comment);
        TestApp.tap(row.findViewById(R.id.viewLikeAndComment_confirm));
        // The comment is found by its unique text, and its uid must then be 101, the same uid the
        // like checks use.
        assertTrue(TestApp.waitFor(() -> st.first("comments", "target_id", 203L, "comment", comment) != null));
        assertEquals(101L, st.first("comments", "target_id", 203L, "comment", comment).lng("uid"));

        // the like line lists who likes the ride
        TestApp.tap(row.findViewById(R.id.viewLikeAndComment_likeInfoLayout));
        // Tapping the like line opens LikeListFragment, which must come to list the liker's
        // display name.
        assertTrue(TestApp.screen(a) instanceof LikeListFragment);
        assertTrue(TestApp.waitFor(() -> TestApp.texts(TestApp.screen(a).getView()).contains("Alice Chen")));
    }

    /**
     * choosePhoto skips the camera screen. The picker intent is answered with RESULT_OK and a file
     * Uri, which must add exactly one comment with an image path on the record.
     */
    @Test
    public void aGalleryPhotoBecomesACommentOfTheRecordThatAskedForIt() throws Exception {
        MWMainActivity a = Screens.alice();
        View row = Screens.row(wall(a, 0), "Riverside path");
        TestApp.tap(row.findViewById(R.id.viewLikeAndComment_comment));
        TestApp.tap(row.findViewById(R.id.viewLikeAndComment_add));
        TestApp.tap(row.findViewById(R.id.viewLikeAndComment_choosePhoto));

        // The picker intent is taken and the count is read before the result is delivered, so the
        // wait cannot miss a comment posted as the result arrives.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        State st = TestApp.backend();
        int before = st.where("comments", "target_id", 203L, "uid", 101L).size();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Screens.picture(a)));
        assertTrue(TestApp.waitFor(() -> st.where("comments", "target_id", 203L, "uid", 101L).size() == before + 1));
        List<Row> mine = st.where("comments", "target_id", 203L, "uid", 101L);
        assertTrue(mine.get(mine.size() - 1).text("image").contains("/files/"));
    }

    /**
     * The share must be refused with a toast while its description is empty. With text and spinner
     * position 2, it must save with share_type 2 and uid 101 and then show on the shares page with
     * a like/comment bar. Its detail must list it alone, and a like there must land on the share's
     * own id.
     */
    @Test
    public void aNewShareGoesOnTheSharesPageAndOpensOnItsOwn() {
        MWMainActivity a = Screens.alice();
        // Pager index 3 holds the shares list that this test works on.
        ListView shares = wall(a, 3);
        // the page's header offers a new share
        assertTrue(TestApp.waitFor(() -> !Screens.all(shares, R.id.viewWallAction_frame).isEmpty()));
        // Screens.all only returns visible views, and the first action frame found is the header's
        // new-share entry tapped here.
        TestApp.tap(Screens.all(shares, R.id.viewWallAction_frame).get(0));
        assertTrue(TestApp.screen(a) instanceof NewShareFragment);
        View v = TestApp.screen(a).getView();
        TestApp.tap(v.findViewById(R.id.fragNewShare_share));
        // ShadowToast gives the text of the latest toast, which must be the empty-description
        // message.
        assertEquals("Please enter a description.", ShadowToast.getTextOfLatestToast());

        String content = "Trail tip " + System.nanoTime();
        ((EditText) v.findViewById(R.id.fragNewShare_shareContent)).setText(content);
        ((Spinner) v.findViewById(R.id.fragNewShare_shareType)).setSelection(2);
        TestApp.tap(v.findViewById(R.id.fragNewShare_share));
        State st = TestApp.backend();
        // The share row is read only after the screen has returned to WallFragment. If it were
        // missing, share.lng would throw.
        assertTrue(TestApp.waitFor(() -> TestApp.screen(a) instanceof WallFragment));
        Row share = st.first("shares", "content", content);
        assertEquals(101L, share.lng("uid"));
        // The spinner position 2 must arrive unchanged as share_type 2.
        assertEquals(2, share.num("share_type"));

        // back on the shares page, as a share (not a sport record), and on its own from there
        View row = Screens.row(wallList(a), content);
        // The like/comment frame of an event record item marks the row as a share item and not a
        // sport record.
        assertNotNull(row.findViewById(R.id.eventRecordItem_actionLikeComment));
        TestApp.tap(row.findViewById(R.id.viewLikeAndComment_moreDetail));
        assertTrue(TestApp.screen(a) instanceof EventShareFragment);
        ListView one = TestApp.screen(a).getView().findViewById(R.id.wallRecordFrag_list);
        assertTrue(TestApp.waitFor(() -> TestApp.texts(one).contains(content)));
        View alone = Screens.row(one, content);
        TestApp.tap(alone.findViewById(R.id.viewLikeAndComment_likeFrame));
        // The like is looked up under the share row's own id, so it proves the like went to this
        // share.
        assertTrue(TestApp.waitFor(() -> liked(st, share.lng("id"), 101)));
    }

    /** How many rows of the list show the text. */
    private static int rows(RecyclerView list, String text) {
        int n = 0;
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            // Each position is scrolled to and laid out so findViewByPosition can give its view. A
            // position whose view is still null adds nothing, and a text shown by two rows counts
            // 2.
            list.scrollToPosition(pos);
            Screens.layout(list);
            View row = list.getLayoutManager().findViewByPosition(pos);
            n += row != null && TestApp.texts(row).contains(text) ? 1 : 0;
        }
        return n;
    }

    /**
     * The feed segment is opened directly with replaceFragment. It must show the other account's
     * ride and exactly one entry for the own run, still exactly one after a refresh. Tapping the
     * photo tab must move the pager to page 1 and mark the tab selected.
     */
    @Test
    public void activityFeedsListTheRecordsOfTheUserAndFollowedUsers() {
        MWMainActivity a = Screens.alice();
        a.replaceFragment(FragID.ACTIVITY_FEEDS_SEGMENT, false, true, null);
        TestApp.idle();
        assertTrue(TestApp.screen(a) instanceof ActivityFeedSegment);
        View v = TestApp.screen(a).getView();
        RecyclerView feeds = v.findViewById(R.id.activityFeedsRecyclerView);
        assertNotNull(Screens.row(feeds, "Bob Lin: 42.00 km - Windy ride"));
        assertEquals(1, rows(feeds, "Alice Chen: 10.20 km - Easy morning 10k"));
        // a pull to refresh
        SwipeRefreshLayout swipe = v.findViewById(R.id.activityFeedsSwipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The refresh above was started by calling the layout's private mListener as a swipe
        // would. The loading indicator turning GONE is taken as the end of that refresh.
        assertTrue(TestApp.waitFor(() -> v.findViewById(R.id.loadingIndicator).getVisibility() == View.GONE));
        // Exactly 1 again after the refresh: reloading must not list the same record twice.
        assertEquals(1, rows(feeds, "Alice Chen: 10.20 km - Easy morning 10k"));
        TestApp.tap(v.findViewById(R.id.fragActivityFeedSegment_photo));
        assertEquals(1, ((ViewPager) v.findViewById(R.id.fragActivityFeedSegment_viewPager)).getCurrentItem());
        assertTrue(v.findViewById(R.id.fragActivityFeedSegment_photo).isSelected());
    }

    /**
     * The longest run-type record is wrapped in a local Training that points at its record id.
     * That Training is marked as the last upload, and the pop-up broadcast is sent. Every
     * RecordEventFragment shown is read and popped in turn, and the events must include longest
     * distance, fastest 5K and fastest 10K.
     */
    @Test
    public void theLastUploadedRecordsEventsPopUpWithDistancesInKilometres() {
        MWMainActivity a = Screens.alice();
        // Alice's longest run (hikes count as runs) is her longest distance of all time
        Row longest = null;
        for (Row r : TestApp.backend().where("records", "uid", 101L)) {
            boolean run = r.num("workout_type") <= 6 || r.num("workout_type") == 12;
            // Only a strictly greater distance replaces the current pick, so ties keep the earlier
            // record. If no record is run-type, longest stays null and setRid below throws.
            longest = run && (longest == null || r.dbl("distance") > longest.dbl("distance")) ? r : longest;
        }
        // it was the record uploaded last, and home's totals changed
        Training uploaded = new Training(0);
        uploaded.setRid(longest.str("id"));
        // insertTraining returns the new row's Uri, and ContentUris.parseId takes its last segment
        // as the local id that the preference then names.
        long id = ContentUris.parseId(MyTracksProviderUtils.Factory.get(a).insertTraining(uploaded));
        a.getPref().setLastUploadTrainingId(id);
        a.sendBroadcast(new Intent(Consts.BC_ACTION_DO_POP_UP_EVENT));
        assertTrue(TestApp.waitFor(() -> TestApp.screen(a) instanceof RecordEventFragment));
        List<List<String>> shown = new ArrayList<>();
        // The pop-ups are read one fragment at a time, popping the back stack until some other
        // screen shows, so every event shown is collected in order.
        while (TestApp.screen(a) instanceof RecordEventFragment) {
            shown.add(TestApp.texts(TestApp.screen(a).getView()));
            a.getSupportFragmentManager().popBackStackImmediate();
            TestApp.idle();
        }
        // The distance is cast to long, so it shows truncated to whole km: a 21.7 km run would
        // read 21km.
        assertTrue(shown.toString(), shown.contains(Arrays.asList((long) longest.dbl("distance") + "km", "Longest distance")));
        // its fastest 5K and 10K are those distances within the run, at its pace
        long time = longest.lng("time_interval");
        // The fastest 5K and 10K are the run's time scaled at its average pace and rounded. For a
        // 3000 s run over 10 km, 3000*5/10 gives 1500 s and 3000*10/10 gives 3000 s, each
        // formatted by Consts.strTime.
        assertTrue(shown.toString(), shown.contains(Arrays.asList(Consts.strTime(Math.round(time * 5 / longest.dbl("distance"))), "Fastest 5K"))
                && shown.contains(Arrays.asList(Consts.strTime(Math.round(time * 10 / longest.dbl("distance"))), "Fastest 10K")));
    }

    /**
     * The record row must show the account's existing rating comment for race 503, and the edit
     * screen must open with it filled in. A comment of only a space must be refused on the field.
     * A very-good choice with a new comment must then store score 5, still as the only rating row
     * for that race and uid.
     */
    @Test
    public void aRaceRatingNeedsAScoreAndACommentAndReplacesTheOldOne() {
        MWMainActivity a = Screens.bob();
        View row = Screens.row(wall(a, 0), "Taichung Marathon");
        State st = TestApp.backend();
        // The existing comment is read from the backend first, and both the wall row and the edit
        // field must show that same text.
        String old = st.first("race_ratings", "race_id", 503L, "uid", 102L).text("comment");
        // the race record shows Bob's rating of the race, which he may edit
        assertTrue(TestApp.texts(row).contains(old));
        TestApp.tap(row.findViewById(R.id.dailyRecordItem_ratingCommentModify));
        assertTrue(TestApp.screen(a) instanceof RatingFragment);
        View v = TestApp.screen(a).getView();
        EditText desc = v.findViewById(R.id.ratingFrag_desc);
        assertEquals(old, desc.getText().toString());

        desc.setText(" ");
        TestApp.tap(v.findViewById(R.id.ratingFrag_finish));
        // The error must be set on the description field itself, and the next assertion requires
        // the rating screen to stay open.
        assertEquals("Please give a score and a comment", String.valueOf(desc.getError()));
        assertTrue(TestApp.screen(a) instanceof RatingFragment);

        String comment = "Great crowd " + System.nanoTime();
        // The very-good choice is the one that must come back as score 5.
        TestApp.tap(v.findViewById(R.id.ratingFrag_veryGood));
        desc.setText(comment);
        TestApp.tap(v.findViewById(R.id.ratingFrag_finish));
        assertTrue(TestApp.waitFor(() -> st.first("race_ratings", "race_id", 503L, "uid", 102L, "comment", comment) != null));
        assertEquals(5, st.first("race_ratings", "race_id", 503L, "uid", 102L).num("score"));
        // One row must remain, so the new rating replaces the old one instead of adding to it.
        assertEquals(1, st.where("race_ratings", "race_id", 503L, "uid", 102L).size());
    }

    /**
     * The own record's detail must show the share layout. Tapping it must show a
     * CommentEditDlgFragment offering both share choices, and Cancel must remove that fragment and
     * leave RecordFragment on screen.
     */
    @Test
    public void theShareDialogOfOnesOwnRecordOpensAndCloses() {
        MWMainActivity a = Screens.alice();
        View row = Screens.row(wall(a, 0), "Easy morning 10k");
        TestApp.tap(row.findViewById(R.id.viewLikeAndComment_moreDetail));
        assertTrue(TestApp.screen(a) instanceof RecordFragment);
        View share = TestApp.screen(a).getView().findViewById(R.id.recordFrag_shareLayout);
        // The share layout is waited on until it shows, so the tap below cannot hit a hidden view.
        assertTrue(TestApp.waitFor(share::isShown));
        TestApp.tap(share);
        // The dialog is found by the tag it is shown with, and the cast fails if another fragment
        // holds that tag.
        CommentEditDlgFragment dlg = (CommentEditDlgFragment) a.getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        assertTrue(dlg.getDialog().isShowing());
        // title and OK/Cancel bar hidden: the dialog is the share choice itself
        assertTrue(TestApp.texts(dlg.getView()).containsAll(Arrays.asList(
                a.getString(R.string.share_sport_picture), a.getString(R.string.plain_text_share))));
        // Cancel lives in the dialog's child view, since the dialog's own title and button bar are
        // hidden.
        TestApp.tap(dlg.getChildView().findViewById(R.id.shareDlg_cancel));
        // isAdded being false means the dialog fragment has left the fragment manager, not merely
        // been hidden.
        assertTrue(!dlg.isAdded());
        assertTrue(TestApp.screen(a) instanceof RecordFragment);
    }
}
