/*
 * Builds the workout card from the given Training and the user's preferences, then adds the track
 * and temperature when background tasks return. The training is kept in the arguments and read
 * back in onAttach, so a re-created fragment still has it. onViewCreated finds the views, fills
 * the text, wires the buttons and places a SupportMapFragment, wrapped by GMapFragment, in the map
 * slot. showTrack loads the track through ShowMapTrackTask. With at least two points it draws the
 * line and starts GetWeatherTask at the first point, whose reply returns through
 * onGetWeatherTaskFinish.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.SupportMapFragment;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.datas.TrackData;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.GMapFragment;
import com.miviria.hikingmap.frgs.utils.GetWeatherTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.ShowMapTrackTask;
import com.miviria.hikingmap.frgs.utils.TaskResult;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.locations.MyLocation;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.Locale;

/**
 * The card of a finished workout: the user, its distance, time, pace, weather, place and how it
 * felt, with its track on a map. Share posts the card as a photo through Facebook's share dialog;
 * complete closes the screen.
 */
public class ShareSelectFragmentNew extends MWFragment implements GetWeatherTask.TaskCallback {
    private static final String TAG = "ShareSelectFragmentNew";
    /**
     * Key under which the Training is stored as a Serializable.
     */
    private static final String ARG_TRAINING = "training";

    private Context mContext;
    private MwPref mwPref;
    private Training training;

    /**
     * The card's root view. shareCard draws exactly this view, so only what lies inside it is
     * shared.
     */
    private View layoutCard;
    private ImageView imageViewUserIcon, imageViewStatusIcon;
    private TextView textViewUserName, textViewDistance, textViewTotalTime, textViewPace, textViewPaceUnit;
    private TextView textViewTemperature, textViewWeather, textViewLocation, textViewStatusText;
    private TextView textViewWithoutPoints, textViewShare, textViewComplete;

    /**
     * Wraps the child map fragment and draws the end marker and the track line.
     */
    private GMapFragment gMapFragment;

    public static ShareSelectFragmentNew newInstance(Training training) {
        ShareSelectFragmentNew f = new ShareSelectFragmentNew();
        // Set directly and also put in the arguments; onAttach reads the arguments back, which
        // also covers a re-created fragment.
        f.training = training;
        Bundle args = new Bundle();
        args.putSerializable(ARG_TRAINING, training);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The preferences supply the profile, the photo url and the distance unit.
        mwPref = ((MWMainActivity) activity).getPref();
        // When arguments exist, the training is read from them.
        if (getArguments() != null) {
            training = (Training) getArguments().getSerializable(ARG_TRAINING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_share_select_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // initViews needs every view found first.
        initViews();
    }

    private void findViews(View view) {
        layoutCard = view.findViewById(R.id.fragShareSelectNew);
        imageViewUserIcon = view.findViewById(R.id.fragShareSelectNew_userIcon);
        textViewUserName = view.findViewById(R.id.fragShareSelectNew_userName);
        textViewDistance = view.findViewById(R.id.fragShareSelectNew_distance);
        textViewTotalTime = view.findViewById(R.id.fragShareSelectNew_totalTime);
        textViewPace = view.findViewById(R.id.fragShareSelectNew_pace);
        textViewPaceUnit = view.findViewById(R.id.fragShareSelectNew_paceUnit);
        textViewTemperature = view.findViewById(R.id.fragShareSelectNew_temperature);
        textViewWeather = view.findViewById(R.id.fragShareSelectNew_weather);
        textViewLocation = view.findViewById(R.id.fragShareSelectNew_location);
        imageViewStatusIcon = view.findViewById(R.id.fragShareSelectNew_statusIcon);
        textViewStatusText = view.findViewById(R.id.fragShareSelectNew_statusText);
        textViewWithoutPoints = view.findViewById(R.id.fragShareSelectNew_withoutPoints);
        textViewShare = view.findViewById(R.id.fragShareSelectNew_share);
        textViewComplete = view.findViewById(R.id.fragShareSelectNew_complete);
    }

    private void initViews() {
        UserProfile profile = mwPref.getUserProfile();
        if (profile != null) {
            textViewUserName.setText(profile.name);
        }
        // With no photo url, the layout's own icon stays.
        String photoUrl = mwPref.getOwnerPhotoUrlStr();
        if (!TextUtils.isEmpty(photoUrl)) {
            Glide.with(mContext).load(photoUrl).placeholder(R.drawable.person_image_empty).into(imageViewUserIcon);
        }

        // Distance and pace follow the user's unit: 1 is km, anything else miles.
        boolean isMile = mwPref.getUserDistanceUnit() != 1;
        // The training's distance is taken as km: 10 becomes 6.21 when miles are chosen.
        double distance = isMile ? training.getDistance() * 0.621371192 : training.getDistance();
        long interval = training.getInterval();
        textViewDistance.setText(String.format(Locale.getDefault(), "%.2f", distance));
        // The interval is in whole seconds: 3725 shows as 1:02:05.
        textViewTotalTime.setText(String.format(Locale.getDefault(), "%d:%02d:%02d",
                interval / 3600, (interval % 3600) / 60, interval % 60));
        // Seconds per unit of distance, e.g. 3000 s over 10 km gives 5'00".
        long pace = distance > 0 ? (long) (interval / distance) : 0;
        // The pace is split into minutes and seconds: 330 shows as 5'30". A zero distance gives
        // 0'00" instead of an infinite pace.
        textViewPace.setText(String.format(Locale.getDefault(), "%d'%02d\"", pace / 60, pace % 60));
        // The unit label follows the same unit choice as the numbers.
        textViewPaceUnit.setText("/" + mContext.getString(isMile ? R.string.mi : R.string.km));

        // Weather and place text come from the training itself; only the temperature is fetched
        // later.
        textViewWeather.setText(training.getWeather());
        textViewLocation.setText(training.getPlace());

        // Statuses 1 to 6 pick their icon and name; 0 means none was given.
        int status = training.getStatus();
        if (status >= 1 && status <= 6) {
            TypedArray icons = mContext.getResources().obtainTypedArray(R.array.sport_status_icons);
            // Both arrays are indexed by status - 1, so they must list the six statuses in the
            // same order; a missing icon entry gives resource 0.
            imageViewStatusIcon.setImageResource(icons.getResourceId(status - 1, 0));
            // A TypedArray must be recycled once read.
            icons.recycle();
            textViewStatusText.setText(mContext.getResources().getStringArray(R.array.sport_states)[status - 1]);
        } else {
            // Any value outside 1..6 hides both the icon and its name.
            imageViewStatusIcon.setVisibility(View.GONE);
            textViewStatusText.setVisibility(View.GONE);
        }

        textViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCard();
            }
        });

        // Complete pops the activity's back stack, leaving this card.
        textViewComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).getSupportFragmentManager().popBackStack();
            }
        });

        FragmentManager manager = getChildFragmentManager();
        // After re-creation the map may already exist as a child, so a new one is added only when
        // none is found.
        SupportMapFragment supportMapFragment = (SupportMapFragment) manager.findFragmentById(R.id.fragShareSelectNew_map);
        if (supportMapFragment == null) {
            supportMapFragment = new SupportMapFragment();
            // commit is asynchronous, so the map fragment isn't attached yet when GMapFragment
            // wraps it below.
            manager.beginTransaction().replace(R.id.fragShareSelectNew_map, supportMapFragment).commit();
        }
        gMapFragment = new GMapFragment(getActivity(), supportMapFragment);
        // The end marker is set up before any track arrives.
        gMapFragment.createEndMarker(true);

        // Runs last, after the map wrapper exists, because its callback draws into gMapFragment.
        showTrack();
    }

    /**
     * Loads the training's track points; a training without a track or with fewer than two
     * points shows the without-points note instead of a line.
     */
    private void showTrack() {
        // The same provider is passed on to ShowMapTrackTask.
        MyTracksProviderUtils providerUtils = MyTracksProviderUtils.Factory.get(mContext);
        // A negative track id means no track, and a null lookup result is handled the same way.
        Track track = training.getTrackId() >= 0 ? providerUtils.getTrack(training.getTrackId()) : null;
        if (track == null) {
            textViewWithoutPoints.setVisibility(View.VISIBLE);
            return;
        }
        TrackData trackData = new TrackData();
        // The track is handed to the task inside a TrackData.
        trackData._selected_track = track;
        ShowMapTrackTask task = new ShowMapTrackTask(mContext, providerUtils, trackData);
        task.setupShowMapTrackCallback(new ShowMapTrackTask.ShowMapTrackCallback() {
            @Override
            public void onFinish(Track track) {
                // A single point can't draw a line, so it gets the same note as no track.
                if (track == null || track.getLocations().size() < 2) {
                    textViewWithoutPoints.setVisibility(View.VISIBLE);
                    return;
                }
                textViewWithoutPoints.setVisibility(View.GONE);
                // The track returned by the task is drawn, not the one passed in.
                gMapFragment.showTrack(track, true);

                // The temperature is the one at the start of the track.
                MyLocation first = track.getLocations().get(0);
                GetWeatherTask weatherTask = new GetWeatherTask(mContext, first.getLatitude(), first.getLongitude());
                // This fragment is the weather callback, so the reply lands in
                // onGetWeatherTaskFinish.
                weatherTask.hook(ShareSelectFragmentNew.this);
                weatherTask.execute();
            }
        });
        task.execute();
    }

    @Override
    public void onGetWeatherTaskFinish(TaskResult result, String weather, String weatherSymbol, String temperature, String temperatureUnit) {
        // Only a successful reply is shown, and only once the views exist. A null unit is left
        // off, so 18 with °C shows as 18°C.
        if (result == TaskResult.OK && textViewTemperature != null) {
            textViewTemperature.setText(temperature + (temperatureUnit != null ? temperatureUnit : ""));
        }
    }

    /**
     * Draws the card into a bitmap and offers it to Facebook's share dialog as a photo.
     */
    private void shareCard() {
        // The card must be laid out already, because createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(layoutCard.getWidth(), layoutCard.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the view onto a canvas backed by the bitmap copies what the card shows.
        layoutCard.draw(new Canvas(bitmap));

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        Log.e(TAG, "shareCard " + bitmap.getWidth() + "x" + bitmap.getHeight());
        ShareDialog shareDialog = new ShareDialog(this);
        // AUTOMATIC lets the share SDK choose how the dialog is presented.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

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
    public int msgId() {
        return PageConsts.PAGE_ID_SHARE_SELECT_NEW;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
