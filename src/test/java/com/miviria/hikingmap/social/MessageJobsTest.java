/*
 * Robolectric tests that drive the chat screens by taps and check both what the screen shows and
 * which message or comment rows the backend State holds. Each chat test opens a one-to-one chat
 * through chatWithBob and counts the matching rows with sent. It then acts and asserts through
 * TestApp.waitFor that the count grew by exactly the expected amount. Pictures come either from
 * the in-app camera screen or from a gallery pick answered through a Robolectric shadow result.
 * One test signs out and signs in as the other account to read the messages as notifications.
 */
package com.miviria.hikingmap.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.TestApp;
import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.backend.State;
import com.miviria.hikingmap.frgs.ChatTakePictureFragment;
import com.miviria.hikingmap.frgs.MessageListFragment;
import com.miviria.hikingmap.frgs.MyMessageFragment;
import com.miviria.hikingmap.frgs.WallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Message channels and chats, with pictures. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends TestApp {

    /** Alice's chat with Bob, opened from the more tab's message list. */
    private static View chatWithBob(MWMainActivity a) {
        // The message list is reached from the more tab and its message frame. Each tap is
        // followed by a screen-type assertion, so a wrong screen fails here rather than as a null
        // view later.
        TestApp.tap(a, R.id.activityMain_tabMore);
        TestApp.tap(TestApp.screen(a).getView().findViewById(R.id.fragMoreOptionNew_frameMessage));
        assertTrue(TestApp.screen(a) instanceof MessageListFragment);
        ListView channels = TestApp.screen(a).getView().findViewById(R.id.fragMessage_list);
        // Screens.row scrolls the channel list until a row shows the contact's name and gives null
        // when none does, which the next assertion turns into a clear failure.
        View bob = Screens.row(channels, "Bob Lin");
        assertNotNull(bob);
        TestApp.tap(bob);
        assertTrue(TestApp.screen(a) instanceof MyMessageFragment);
        View chat = TestApp.screen(a).getView();
        // scrolled up to it: the chat opens on its newest messages, which other tests add to
        StickyListHeadersListView list = chat.findViewById(R.id.fragGroupMessages_list);
        // Screens.row takes an AbsListView or a RecyclerView, so the list wrapped inside the
        // sticky-header view is searched, not the wrapper.
        assertNotNull(Screens.row(list.getWrappedList(), "See you at the trailhead on Saturday"));
        return chat;
    }

    /**
     * These are message rows matched on all three key/value pairs at once. A chat send must grow
     * this list by one, and the tests compare its size before and after each send.
     */
    private static List<Row> sent(State st) {
        return st.where("messages", "from_uid", 101L, "target_id", 102L, "receiver_type", 0L);
    }

    /**
     * An empty send must add no row. A typed send must add exactly one row whose content is the
     * typed text, then empty the message bar and show the text in the chat.
     */
    @Test
    public void aChatShowsTheChannelsMessagesAndSendsTextToTheServer() {
        MWMainActivity a = Screens.alice();
        View chat = chatWithBob(a);
        assertEquals("Bob Lin", Screens.text(chat, R.id.fragGroupMessages_groupName));
        State st = TestApp.backend();
        int before = sent(st).size();

        // nothing to send: nothing goes
        TestApp.tap(chat.findViewById(R.id.fragGroupMessages_confirm));
        // idle lets queued work run, so a row from the empty tap, if one were made, would already
        // be counted when the sizes are compared.
        TestApp.idle();
        assertEquals(before, sent(st).size());

        // nanoTime makes the text unique, so the content check and the texts(chat) check cannot
        // match a message another test sent.
        String text = "On my way " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.fragGroupMessages_message)).setText(text);
        TestApp.tap(chat.findViewById(R.id.fragGroupMessages_confirm));
        assertTrue(TestApp.waitFor(() -> sent(st).size() == before + 1));
        // Index before is the first row past the earlier count, which is the row this send added.
        assertEquals(text, sent(st).get(before).text("content"));
        // sent: the bar empties and the chat shows it
        assertTrue(TestApp.waitFor(() -> Screens.text(chat, R.id.fragGroupMessages_message).isEmpty()));
        assertTrue(TestApp.texts(chat).contains(text));
    }

    /**
     * The camera path runs add, take picture, shutter, then Use once the after-shoot panel shows.
     * Back in the chat, the image sits in the message bar. One send must then store both the text
     * and an image path containing /files/.
     */
    @Test
    public void aCameraPictureGoesWithTheMessageText() {
        MWMainActivity a = Screens.alice();
        View chat = chatWithBob(a);
        TestApp.tap(chat.findViewById(R.id.fragGroupMessages_add));
        TestApp.tap(chat.findViewById(R.id.fragGroupMessages_takePicture));
        assertTrue(TestApp.screen(a) instanceof ChatTakePictureFragment);
        View camera = TestApp.screen(a).getView();
        TestApp.tap(camera.findViewById(R.id.fragChatTakePicture_button));
        assertTrue(TestApp.waitFor(() -> camera.findViewById(R.id.fragChatTakePicture_afterShoot).isShown()));
        TestApp.tap(camera.findViewById(R.id.fragChatTakePicture_use));
        assertTrue(TestApp.screen(a) instanceof MyMessageFragment);
        // The chat view from before the camera screen is checked again: returning with Use puts
        // the picture in its message bar.
        assertTrue(chat.findViewById(R.id.fragGroupMessages_imageFrame).isShown());

        State st = TestApp.backend();
        int before = sent(st).size();
        String text = "The view from here " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.fragGroupMessages_message)).setText(text);
        TestApp.tap(chat.findViewById(R.id.fragGroupMessages_confirm));
        assertTrue(TestApp.waitFor(() -> sent(st).size() == before + 1));
        Row message = sent(st).get(before);
        assertEquals(text, message.text("content"));
        // The stored image field must hold a path containing /files/, so a message saved without
        // its picture fails here.
        assertTrue(message.text("image").contains("/files/"));
        // the picture leaves the message bar, and the chat shows the picture with its text
        assertTrue(TestApp.waitFor(() -> !chat.findViewById(R.id.fragGroupMessages_imageFrame).isShown()));
        assertTrue(TestApp.texts(chat).contains(text));
        // Screens.all only collects visible views, so a non-empty result means at least one
        // own-picture view is on screen.
        assertTrue(!Screens.all(chat, R.id.itemMessageView_selfPicture).isEmpty());
    }

    /**
     * The test sends a text, then a picture with no text typed, and expects two new rows. It then
     * signs the first account out and opens the second account's notification tab, expecting one
     * line for each message.
     */
    @Test
    public void aTextAndAPictureReachTheOtherAccountAsNotificationsNamingTheSenderOnce() {
        MWMainActivity a = Screens.alice();
        View chat = chatWithBob(a);
        State st = TestApp.backend();
        int before = sent(st).size();
        String text = "Bringing my new trekking poles " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.fragGroupMessages_message)).setText(text);
        TestApp.tap(chat.findViewById(R.id.fragGroupMessages_confirm));
        assertTrue(TestApp.waitFor(() -> sent(st).size() == before + 1));
        // a picture alone
        TestApp.tap(chat.findViewById(R.id.fragGroupMessages_add));
        TestApp.tap(chat.findViewById(R.id.fragGroupMessages_takePicture));
        View camera = TestApp.screen(a).getView();
        TestApp.tap(camera.findViewById(R.id.fragChatTakePicture_button));
        assertTrue(TestApp.waitFor(() -> camera.findViewById(R.id.fragChatTakePicture_afterShoot).isShown()));
        TestApp.tap(camera.findViewById(R.id.fragChatTakePicture_use));
        TestApp.tap(chat.findViewById(R.id.fragGroupMessages_confirm));
        // before + 2 counts the text message and this picture-only message.
        assertTrue(TestApp.waitFor(() -> sent(st).size() == before + 2));

        a.getPref().setLogout();
        MWMainActivity b = Screens.bob();
        TestApp.tap(b, R.id.activityMain_tabNotification);
        ListView list = b.findViewById(R.id.fragNotification_list);
        // Each expected line must match exactly, so a name repeated in a line fails the check. The
        // picture-only message must read as the sender name followed by [Photo].
        assertTrue(TestApp.waitFor(() -> TestApp.texts(list).containsAll(List.of("Alice Chen: " + text, "Alice Chen: [Photo]"))));
    }

    /**
     * A wall record's comment bar opens the camera screen. Its gallery button starts an activity
     * for a result, which is answered with a PNG from Screens.picture. Once the preview shows, Use
     * must return to WallFragment and add one comment on target 203 from uid 101 with an image
     * path.
     */
    @Test
    public void aGalleryPictureFromThePictureScreenBecomesAWallComment() throws Exception {
        MWMainActivity a = Screens.alice();
        TestApp.tap(a, R.id.activityMain_tabWall);
        ViewPager pager = TestApp.screen(a).getView().findViewById(R.id.wallFrag_pager);
        // The adapter's instantiateItem gives the fragment for page 0, whose view holds the record
        // list.
        ListView list = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 0))
                .getView().findViewById(R.id.wallRecordFrag_list);
        View row = Screens.row(list, "Riverside path");
        TestApp.tap(row.findViewById(R.id.viewLikeAndComment_comment));
        TestApp.tap(row.findViewById(R.id.viewLikeAndComment_add));
        TestApp.tap(row.findViewById(R.id.viewLikeAndComment_takePicture));
        assertTrue(TestApp.screen(a) instanceof ChatTakePictureFragment);
        View camera = TestApp.screen(a).getView();
        TestApp.tap(camera.findViewById(R.id.fragChatTakePicture_gallery));
        // getNextStartedActivityForResult takes the intent the gallery button started.
        // receiveResult then answers it with RESULT_OK and a file Uri, as a gallery app would.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Screens.picture(a)));
        // idle lets the result be handled before the preview panel is checked.
        TestApp.idle();
        assertTrue(camera.findViewById(R.id.fragChatTakePicture_pre).isShown());

        State st = TestApp.backend();
        // The comment count is read before Use, so the wait below can demand exactly one new
        // comment.
        int before = st.where("comments", "target_id", 203L, "uid", 101L).size();
        TestApp.tap(camera.findViewById(R.id.fragChatTakePicture_use));
        assertTrue(TestApp.screen(a) instanceof WallFragment);
        assertTrue(TestApp.waitFor(() -> st.where("comments", "target_id", 203L, "uid", 101L).size() == before + 1));
        List<Row> mine = st.where("comments", "target_id", 203L, "uid", 101L);
        // The last of this account's comments on the record is taken as the new one, and its image
        // path must contain /files/.
        assertTrue(mine.get(mine.size() - 1).text("image").contains("/files/"));
    }
}
