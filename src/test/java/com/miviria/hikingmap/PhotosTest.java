package com.miviria.hikingmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.startup.InitializationProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.backend.State;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.ClimbPhoto;
import com.miviria.hikingmap.datas.DBMyTrack;
import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.ClimbPhotoFragment;
import com.miviria.hikingmap.frgs.ClimbPhotoListFragment;
import com.miviria.hikingmap.frgs.HikingHomeFragment;
import com.miviria.hikingmap.frgs.MapFragment;
import com.miviria.hikingmap.frgs.MessageFragment;
import com.miviria.hikingmap.frgs.ShareSelectFragment;
import com.miviria.hikingmap.frgs.ShareSelectFragmentNew;
import com.miviria.hikingmap.frgs.ShareTextToFBFragment;
import com.miviria.hikingmap.frgs.TakePictureFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.services.TrackRecordingService;
import com.miviria.hikingmap.views.utils.CommentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Photos (the seed: alice's top shot of Yushan, photo 221 of record 201). */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest extends TestApp {

    @Test
    public void aTopShotFromTheWallIsLikedAndCommented() {
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        tap(activity.findViewById(R.id.activityMain_tabStart));
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof HikingHomeFragment));
        activity.findViewById(R.id.fragHikingHome_wall).performClick();
        assertTrue(TestApp.waitFor(() -> {
            RecyclerView wall = activity.findViewById(R.id.fragClimbPhotoWall_list);
            return wall != null && wall.getChildCount() > 0;
        }));
        RecyclerView wall = activity.findViewById(R.id.fragClimbPhotoWall_list);
        wall.getChildAt(0).findViewById(R.id.itemClimbPhoto_frame).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof ClimbPhotoListFragment));
        RecyclerView list = activity.findViewById(R.id.fragClimbPhotoList_list);
        // the shot of Yushan, with bob's like and comment
        View shot = shotWith(list, "Amazing view!");
        assertEquals("Alice Chen", TestApp.texts(shot).get(0));
        assertTrue(TestApp.texts(shot).contains("Bob Lin like this"));

        // a like goes to the photo's record, and the shot then counts the user among its likers
        shot.findViewById(R.id.climbPhotoFrag_like).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.texts(shotWith(list, "Amazing view!")).contains("You and 1 people like this")));
        assertTrue(TestApp.backend().first("likes", "target_id", 201L, "uid", 101L) != null);

        // the comments screen lists the record's comments and adds one on top
        shotWith(list, "Amazing view!").findViewById(R.id.climbPhotoFrag_comment).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof MessageFragment
                && TestApp.texts(activity.findViewById(R.id.fragClimbMsg_comments)).contains("Amazing view!")));
        ((EditText) activity.findViewById(R.id.fragClimbMsg_message)).setText("What a sunrise");
        activity.findViewById(R.id.fragClimbMsg_confirm).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.texts(activity.findViewById(R.id.fragClimbMsg_comments)).get(2).equals("What a sunrise")));
        assertEquals(201L, TestApp.backend().first("comments", "comment", "What a sunrise", "uid", 101L).lng("target_id"));
    }

    @Test
    public void aShotsOwnPageShowsItsOwnerAndLikersAndOpensItsComments() {
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        // nothing opens it now: the way FragUtils builds it, for the shot of Yushan
        ClimbPhoto yushan = null;
        for (ClimbPhoto p : ClimbPhoto.getInstances(new MwUser(activity.getPref()).getClimbPhotos(false).ret_str)) {
            if ("201".equals(p.getRaceRecordId())) {
                yushan = p;
            }
        }
        activity.replaceFragment(FragUtils.FragID.TOP_SHOT_DETAIL, false, true, yushan);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof ClimbPhotoFragment
                && text(activity, R.id.fragClimbPhoto_userName).equals("Alice Chen")));
        assertTrue(text(activity, R.id.fragClimbPhoto_likeText).endsWith(" like this"));
        activity.findViewById(R.id.fragClimbPhoto_comment).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof MessageFragment
                && TestApp.texts(activity.findViewById(R.id.fragClimbMsg_comments)).contains("Amazing view!")));

        // a comment is liked once: its heart then takes no second like
        View comment = TestApp.withText(activity.findViewById(R.id.fragClimbMsg_comments), "Amazing view!");
        while (!(comment instanceof CommentView)) {
            comment = (View) comment.getParent();
        }
        View like = comment.findViewById(R.id.commentItem_likeImage);
        TextView count = comment.findViewById(R.id.commentItem_likeText);
        tap(like);
        assertTrue(TestApp.waitFor(() -> "1".equals(count.getText().toString())));
        assertFalse(like.hasOnClickListeners());
        assertTrue(TestApp.backend().first("likes", "target_id", 231L, "uid", 101L) != null);
    }

    @Test
    public void onASummitATopShotIsFramedWithThePeakAndUploadedForIt() throws Exception {
        // as on a device, the start-up providers of the manifest (Facebook's SDK, WorkManager) run
        // first, in the app's own process
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        Robolectric.buildContentProvider(FacebookInitProvider.class).create();
        Robolectric.buildContentProvider(InitializationProvider.class).create();
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        LocationManager gps = activity.getSystemService(LocationManager.class);
        Location summit = new Location(LocationManager.GPS_PROVIDER);
        summit.setLatitude(25.1706);
        summit.setLongitude(121.552);
        summit.setTime(System.currentTimeMillis());
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, summit);

        // the map screen, with the offline map that knows the peaks, and the GPS on Qixing Shan's top
        tap(activity.findViewById(R.id.activityMain_tabMore));
        activity.findViewById(R.id.fragMoreOptionNew_updateMap).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof MapFragment
                && !new DBMyTrack(activity).searchMapByName("Qixing").isEmpty()));
        shadowOf(gps).simulateLocation(summit);
        TestApp.idle();

        // the camera button offers a top shot of the peak
        activity.findViewById(R.id.mapFrag_takePicture).performClick();
        TestApp.idle();
        View ask = dialog(activity, R.id.dialogFragSimpleConfirm_left);
        assertEquals("要拍攝 Qixing Shan 登頂照嗎?", TestApp.texts(ask).get(0));
        ask.findViewById(R.id.dialogFragSimpleConfirm_left).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof TakePictureFragment));

        // the second frame: the peak, its height and the temperature up there (17°C at the Taipei
        // station, 6° less at 1120 m)
        ((RecyclerView) activity.findViewById(R.id.takePictureFrag_frames)).getChildAt(1)
                .findViewById(R.id.itemRecycleFrame_frame).performClick();
        shadowOf(gps).simulateLocation(summit);
        ViewFlipper frame = activity.findViewById(R.id.takePictureFrag_viewFlipper);
        assertTrue(TestApp.waitFor(() -> TestApp.texts(frame.getCurrentView()).contains("11°C")));
        assertEquals(List.of("Qixing Shan", "1120M"), TestApp.texts(frame.getCurrentView()).subList(0, 2));

        // the shot, shared: saved framed, and recorded on the map as the peak's ascent
        Application system = activity.getApplication();
        TrackRecordingService recorder = Robolectric.buildService(TrackRecordingService.class).create().get();
        shadowOf(system).setComponentNameAndServiceForBindService(new ComponentName(system, TrackRecordingService.class),
                recorder.onBind(null));
        activity.findViewById(R.id.takePictureFrag_takeImage).performClick();
        activity.findViewById(R.id.takePictureFrag_shareImage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(TestApp.screen(activity) instanceof MapFragment);
        MyTracksProviderUtils utils = MyTracksProviderUtils.Factory.get(activity);
        Training ascent = utils.getTraining(utils.getLastTrainingId());
        assertEquals("Qixing Shan 登頂!", ascent.getPlace());
        PhotoItem shot = ascent.getPhotoItems().get(0);
        assertEquals(303L, shot.peakId);
        byte[] jpeg = Files.readAllBytes(new File(shot.urlThumbnail).toPath());
        assertEquals(0xFFD8, ((jpeg[0] & 0xff) << 8) | (jpeg[1] & 0xff));
        // Android ends the recording service once the map screen has stopped it and let it go
        recorder.onDestroy();

        // uploaded: the record, and the shot as its photo of the peak
        activity.checkUploadTr();
        State server = TestApp.backend();
        assertTrue(TestApp.waitFor(() -> server.first("records", "place", "Qixing Shan 登頂!", "uid", 101L) != null
                && server.first("photos", "rid", server.first("records", "place", "Qixing Shan 登頂!", "uid", 101L).lng("id")) != null));
        Row photo = server.first("photos", "rid", server.first("records", "place", "Qixing Shan 登頂!", "uid", 101L).lng("id"));
        assertEquals(303L, photo.lng("peak_id"));
        assertArrayEquals(jpeg, (byte[]) server.byId("files", Long.parseLong(photo.str("url").replaceAll(".*/", ""))).get("data"));
    }

    @Test
    public void aWorkoutCardAndARecordAreSharedToFacebook() {
        // as on a device, the Facebook SDK's start-up provider from the manifest runs first
        Robolectric.buildContentProvider(FacebookInitProvider.class).create();
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");

        // the share screens of a finished workout (nothing opens them now: the way FragUtils builds
        // them); the first only shows the share art, the new one the workout's card
        Training walk = new Training(1);
        walk.setDistance(10.2);
        walk.setInterval(3120);
        walk.setPlace("Xinyi");
        walk.setWeather("cloudy");
        walk.setStatus(2);
        activity.replaceFragment(FragUtils.FragID.SHARE_SELECT, false, true, walk);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof ShareSelectFragment));
        activity.replaceFragment(FragUtils.FragID.SHARE_SELECT_NEW, false, true, walk);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof ShareSelectFragmentNew));
        List<String> card = TestApp.texts(activity.findViewById(R.id.fragShareSelectNew));
        // who, how far, how long, the pace a km, the weather, the place and how it felt; no track
        assertEquals(List.of("Alice Chen"), card.subList(0, 1));
        assertEquals(List.of(activity.getString(R.string.no_data), "10.20", "0:52:00", "5'05\"", "/km", "cloudy", "Xinyi", "Good"),
                card.subList(card.size() - 8, card.size()));
        // shared as a photo through Facebook's share dialog
        activity.findViewById(R.id.fragShareSelectNew_share).performClick();
        TestApp.idle();
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a record, with the text written for it: Facebook is asked for leave to post
        TrainingRecord record = TrainingRecord.getInstance(new MwRecord(activity.getPref()).getTrainingRecord("201").ret_str);
        activity.replaceFragment(FragUtils.FragID.SHARE_TEXT_TO_FB, false, true, record);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof ShareTextToFBFragment));
        ((EditText) activity.findViewById(R.id.fragShareTextToFB_comment)).setText("Sunrise on Yushan");
        activity.findViewById(R.id.fragShareTextToFB_confirm).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), asked.getComponent().getClassName());
        LoginClient.Request request = asked.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertTrue(request.getPermissions().contains("publish_actions"));
        assertEquals("Sunrise on Yushan", record._fb_share_dsc);

        // back on the workout's card and turned: it is built again for the same workout
        MWMainActivity turned = TestApp.recreated();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(turned) instanceof ShareSelectFragmentNew));
        assertEquals(card, TestApp.texts(turned.findViewById(R.id.fragShareSelectNew)));
    }

    /** The shot of the list, once loaded, that shows the text (the list is scrolled to it). */
    private static View shotWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            TestApp.idle();
            int at = i;
            // loaded when the owner's name replaces the id
            assertTrue(TestApp.waitFor(() -> list.findViewHolderForAdapterPosition(at) != null
                    && !TestApp.texts(list.findViewHolderForAdapterPosition(at).itemView).get(0).matches("\\d+")));
            View shot = list.findViewHolderForAdapterPosition(i).itemView;
            if (TestApp.texts(shot).contains(text)) {
                return shot;
            }
        }
        throw new AssertionError("no shot shows " + text);
    }

    private static String text(MWMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view of the dialog on top that has the button. */
    private static View dialog(MWMainActivity activity, int button) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(button) != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no dialog with that button");
    }
}
