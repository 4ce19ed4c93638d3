/*
 * Shows the summary of a finished hike: the track's name, start time, distance, ascent and maximum
 * altitude, a map with the recorded track, and a background image. The summary comes either
 * straight from newInstance or, after the fragment is recreated, from the JSON in its arguments;
 * onViewCreated restores it, then findViews fills the view fields that initViews relies on.
 * initViews loads a remote background image, and the outcome of that load decides whether the logo
 * and photo picker are shown. A picked gallery photo reaches onActivityResult and is drawn by
 * preparePickImage. The track itself is loaded asynchronously by ShowMapTrackTask and drawn
 * through GMapFragment, and the fragment registers itself with the host MWMainActivity only while
 * it is resumed.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.datas.HikingTrackSummary;
import com.miviria.hikingmap.datas.TrackData;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GMapFragment;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.ShowMapTrackTask;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.IOException;
import java.time.Instant;
import java.util.Locale;

public class TrackSummaryFragment extends MWFragment {
    private final static String TAG = "TrackSummaryFragment";
    private final static Boolean DEBUG = Boolean.TRUE;

    /**
     * Set in onAttach and later cast to MWMainActivity for the confirm button, so the host
     * activity must be an MWMainActivity.
     */
    private Context mContext;
    /**
     * If this stays null, the text views keep their layout defaults and no track is loaded.
     */
    private HikingTrackSummary hikingTrackSummary;

    private TextView  textViewName, textViewStartTime, textViewTotalDist, textViewAscentAdd, textViewAltMax, textViewConfirm;
    private ImageView imageViewBg, imageLogo;
    private LinearLayout layoutPhoto;
    private MwPref mwPref;

    private SupportMapFragment supportMapFragment;
    private GMapFragment gMapFragment;

    /**
     * The summary is both stored in the field and serialised as JSON under "hikingTrackSummary",
     * so it can be rebuilt when the system recreates the fragment without running this method. A
     * null summary leaves the arguments unset.
     */
    public static TrackSummaryFragment newInstance(HikingTrackSummary hikingTrackSummary) {
        TrackSummaryFragment fragment = new TrackSummaryFragment();

        if (hikingTrackSummary != null) {
            fragment.hikingTrackSummary = hikingTrackSummary;
            Bundle args = new Bundle();
            args.putString("hikingTrackSummary", new Gson().toJson(hikingTrackSummary));
            fragment.setArguments(args);
        }

        return fragment;
    }


    /**
     * This call is paired with removeFrag in onPause, so the activity holds this fragment only
     * while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public int msgId() { return 0; }

    /**
     * An empty path does nothing; onActivityResult passes one when no file path could be resolved.
     * If the EXIF read throws, orientation stays 0 and the image is still scaled and shown. The
     * result is set as the view's background, separate from the drawable Glide puts into the same
     * view.
     */
    private void preparePickImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            int orientation = 0;

            try {
                ExifInterface exifInterface = new ExifInterface(path);
                orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Bitmap sampleSize = Consts.getSampleSize(path);
            Bitmap bitmap = Consts.scaleBitmap(sampleSize, orientation, 0);

            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

            imageViewBg.setBackground(drawable);

            System.gc();
        }
    }

    @Override
    public void msgDispatch(Message message) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_track_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The JSON is parsed only when the field is empty, which happens after recreation; a
        // fragment built by newInstance already holds the object.
        if (hikingTrackSummary == null && getArguments() != null)
            hikingTrackSummary = new Gson().fromJson(getArguments().getString("hikingTrackSummary"), HikingTrackSummary.class);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        textViewName = view.findViewById(R.id.fragTrackSummary_trackName);
        textViewStartTime = view.findViewById(R.id.fragTrackSummary_startTime);
        textViewTotalDist = view.findViewById(R.id.fragTrackSummary_totalDist);
        textViewAscentAdd = view.findViewById(R.id.fragTrackSummary_ascentAdd);
        textViewAltMax = view.findViewById(R.id.fragTrackSummary_altMax);
        textViewConfirm = view.findViewById(R.id.fragTrackSummary_confirm);

        imageViewBg = view.findViewById(R.id.fragTrackSummary_img);
        imageLogo = view.findViewById(R.id.fragTrackSummary_logo);
        layoutPhoto = view.findViewById(R.id.fragTrackSummary_photo);
    }
    private void initViews() {
        // timestamp query parameter keeps the image from being served from cache
        String uimg = "https://assets.example/Marathon/upload_photos/9/2025/workout_done.png?t=" + Instant.now().getEpochSecond();

        Glide.with(imageViewBg.getContext())
                .load(uimg)
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {
                    // A failed load shows the logo and the photo picker so the user can choose a
                    // background. Returning false leaves Glide's own failure handling in place.
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        imageLogo.setVisibility(View.VISIBLE);
                        layoutPhoto.setVisibility(View.VISIBLE);
                        return false;
                    }

                    // Returning false lets Glide still place the drawable into imageViewBg after
                    // the overlays are hidden.
                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        //Successfully loaded.
                        imageLogo.setVisibility(View.GONE);
                        layoutPhoto.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageViewBg);

        FragmentManager manager = getChildFragmentManager();

        // An existing child map fragment, such as one restored after recreation, is reused so that
        // a second map is not stacked in the container. The commit is asynchronous.
        supportMapFragment = (SupportMapFragment) manager.findFragmentById(R.id.fragTrackSummary_map);
        if (supportMapFragment == null) {
            supportMapFragment = new SupportMapFragment();
            manager.beginTransaction().replace(R.id.fragTrackSummary_map, supportMapFragment).commit();
        }

        // The wrapper is configured here, before showMyTracks can hand it a track to draw.
        gMapFragment = new GMapFragment(getActivity(), supportMapFragment);
        gMapFragment.createEndMarker(true);
        gMapFragment.setFrom(2);

        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MAP, false, true, null);
            }
        });

        Gson gson = new Gson();

        Log.e(TAG, "track summary: "  + gson.toJson(hikingTrackSummary));

        if (hikingTrackSummary != null) {
            textViewName.setText(hikingTrackSummary.name);
            textViewStartTime.setText(hikingTrackSummary.startTime);

            // For example, totalDist 12.345 gives "12.3km" and ascentAdd 845.6 gives "846m". The
            // default locale can change the decimal separator, for example to "12,3km".
            textViewTotalDist.setText(String.format(Locale.getDefault(), "%.1fkm", hikingTrackSummary.totalDist));
            textViewAscentAdd.setText(String.format(Locale.getDefault(), "%.0fm", hikingTrackSummary.ascentAdd));
            textViewAltMax.setText(String.format(Locale.getDefault(), "%.0fm", hikingTrackSummary.altMax));

            // The track is drawn only when a summary exists, so a fragment without one shows an
            // empty map.
            showMyTracks();
        }

        // The picked image returns through onActivityResult under REQ_CODE_PICK_IMAGE.
        layoutPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, Consts.REQ_CODE_PICK_IMAGE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "requestCode>> " + requestCode + " resultCode>> " + resultCode + ", Intent>> " + data);

        // A cancelled pick, or another request code, leaves the current background as it is.
        // imgPath starts empty, so a URI that cannot be resolved makes preparePickImage do
        // nothing.
        if (requestCode == Consts.REQ_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            Uri imgUri = data.getData();

            String imgPath = "";

            if (imgUri != null) {
                // From API 30 on, the picked URI first goes through Consts.getImageUri before a
                // path is looked up; older versions look up the path from it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Uri uri = Consts.getImageUri(mContext, imgUri);

                    String path = Consts.getPath(mContext, uri);

                    if (path != null)
                        imgPath = path;
                } else {
                    String path = Consts.getPath(mContext, imgUri);

                    if (path != null)
                        imgPath = path;
                }
            }

            preparePickImage(imgPath);
        }
    }

    /**
     * Loads the current track off the UI flow. Consts.getTrackData supplies the data and the
     * provider utilities supply the stored track; the callback then draws the track and centres
     * the camera.
     */
    private void showMyTracks() {
        Log.e(TAG, "showMyTracks");

        MyTracksProviderUtils myTracksProviderUtils = MyTracksProviderUtils.Factory.get(mContext);
        TrackData trackData = Consts.getTrackData();

        ShowMapTrackTask showMapTrackTask = new ShowMapTrackTask(mContext, myTracksProviderUtils, trackData);
        showMapTrackTask.setupShowMapTrackCallback(new ShowMapTrackTask.ShowMapTrackCallback() {
            @Override
            public void onFinish(Track track) {
                Log.e(TAG, "ShowMapTrackTask>> " + track);
                gMapFragment.showTrack(track, true);

                // If there is no track data or no last location, the camera stays where showTrack
                // left it.
                if (trackData != null && trackData._last_loc != null) {
                    LatLng ll = new LatLng(trackData._last_loc.getLatitude(), trackData._last_loc.getLongitude());
                    gMapFragment.moveCameraToLatlng(ll, TAG);
                }
            }
        });

        // The map is drawn only once the task calls onFinish, not when this call returns.
        showMapTrackTask.execute();

    }

}
