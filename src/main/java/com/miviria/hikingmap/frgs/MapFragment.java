/*
 * Runs the hiking map screen: a Google map that shows peaks and tracks from the local database, a
 * name search over that data, and a workout recorder that talks to TrackRecordingService. On first
 * show it checks whether the offline map data needs updating; if so it downloads and parses an OSM
 * file with a progress bar, then centers the map and syncs uploaded tracks. Starting a workout
 * resets counters, binds the service, and once connected a 500 ms timer polls the tracks provider
 * to refresh time, distance and ascent. Stopping asks for a name, ends the service track, then
 * writes a Training row with any photos. Location, nearest peak, temporary center and selected
 * route are shared with other screens through static fields on Consts.
 */
package com.miviria.hikingmap.frgs;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miviria.hikingmap.MWApplication;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.contents.TracksColumns;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.AdapterOsmMap;
import com.miviria.hikingmap.datas.DBMyTrack;
import com.miviria.hikingmap.datas.HikingTrackSummary;
import com.miviria.hikingmap.datas.MwMap;
import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.datas.TrackData;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.ChangeStateRecLog;
import com.miviria.hikingmap.frgs.utils.FileDownloader;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GMapFragment;
import com.miviria.hikingmap.frgs.utils.GetOsmFileTask;
import com.miviria.hikingmap.frgs.utils.GetUploadTrackTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.ParseOsmTask;
import com.miviria.hikingmap.frgs.utils.ShowMyTracks;
import com.miviria.hikingmap.frgs.utils.TrMapTask;
import com.miviria.hikingmap.frgs.utils.TrMapTrackTask;
import com.miviria.hikingmap.services.ITrackRecordingService;
import com.miviria.hikingmap.services.TrackRecordingService;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.internets.GdInternet;
import com.miviria.hikingmap.utils.locations.GdLocation;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.StatView;
import com.miviria.hikingmap.views.utils.CustomEditText;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to GdLocation, which onCreate sets up with this fragment as listener. Of its callbacks
 * only onLocationChanged does anything; the provider, status, GPS and message callbacks are left
 * empty.
 */
public class MapFragment extends MWFragment implements GdLocation.Event{
    private final static String TAG = MapFragment.class.getSimpleName();

    private RelativeLayout markerDistanceLayout;
    private RelativeLayout markerPaceLayout;
    private LinearLayout changeMarkerLayout;
    private LinearLayout loadingFrame;
    private ProgressBar progressBar;
    private TextView textViewStatus;
    private TextView textViewTip;
    private LinearLayout layoutWaiting;
    private ImageView layoutChangeMapType;
    private TextView textViewZoomStatus;
    private LinearLayout layoutSearchResultFrame;
    private TextView textViewClearSearchResult;
    private CustomEditText searchEditText;
    private RecyclerView searchResultList;
    private TextView textViewMsg;
    private LinearLayout layoutBottomBar;
    private ImageButton buttonWorkout;
    private ImageButton imageButtonTakePicture;
    private ImageButton imageButtonMyLocation;
    private LinearLayout layoutWorkoutInfo;
    private TextView textViewWorkoutTime;
    private TextView textViewWorkoutDist;
    private TextView textViewWorkoutAscent;
    private TextView textViewWorkoutAscentAdd;
    private LinearLayout layoutRecordingBar;
    private TextView textViewRecordResume;
    private TextView textViewRecordStop;
    private LinearLayout layoutRouteInfo;
    private TextView textViewRouteDist;
    private TextView textViewRouteAscent;
    private SupportMapFragment supportMapFragment;
    /**
     * Wrapper around the child SupportMapFragment through which all drawing and camera moves go;
     * onActivityCreated or initViews creates it, and code posted to the main looper uses it
     * without a null check.
     */
    GMapFragment _mygmap_frg = null;
    private AdapterOsmMap adapterOsmMap;
    /**
     * Record passed to newInstance(TrainingRecord); while it is null, onActivityCreated schedules
     * the database and map-data check instead of drawing a record.
     */
    TrainingRecord trainingRecord;
    /**
     * Map data for the record, filled by the TrMapTask callback and redrawn each time the marker
     * style is cycled.
     */
    TrainingRecord.Map _map = null;
    /**
     * Only one of mwMap, mapRoute and latLngPeak is set, by the matching newInstance factory, and
     * initViews checks them in that order to pick the screen mode.
     */
    MwMap mwMap = null;
    TrainingRecord.Map mapRoute = null;
    TrainingRecord _tr;
    Training _training;
    /**
     * When set, the default mode copies it into Consts.tempLatlng so checkTempLatlng centers there
     * without following the user.
     */
    private LatLng latLngPeak = null;
    private Handler mHandler;
    private View currentView;
    private static final int UPDATE_MAP_TIME = 10000;
    private int showMapCount = 0;
    // Database
    private DBMyTrack dbMyTrack = null;
    private boolean isWorkoutStart = false;
    private boolean needRefreshMap = false;
    private boolean pauseOn = false;
    private static final int DIST_MAX = 100000;
    private static final int DIST_GAP_1 = 10000;
    private static final int DIST_GAP_2 = 5000;
    private static final int DIST_GAP_3 = 50000;
    private static final int CHECK_DIF = 60000;
    /**
     * Cycles 1, 2, 3 and back to 1 on each tap of changeMarkerLayout; it decides which of the
     * distance and pace marker legends are visible.
     */
    int markerStyle = 1;
    private Context mContext;
    private MwPref mwPref;
    private int syncCount = 0;
    private int drawCount = 0;
    private int totalTracks = 0;
    private static final int SYNC_LIMIT = 1000;
    private long totalOsm = 0;
    /**
     * Parsed from the stored user profile in onViewCreated and passed to ParseOsmTask and to
     * dbMyTrack.bulkMaps so imported rows belong to this user.
     */
    private long uid = 0;
    private int osmType = 2;
    private long lastRid = 0;
    private InputMethodManager inputMethodManager;
    private IntentFilter intentFilterPermission;
    private PermissionReceiver permissionReceiver;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // uiHandler is built once on the main looper, so any thread can post view and map updates
        // through it.
        super.onCreate(savedInstanceState);
        if(uiHandler == null)
            uiHandler = new Handler(Looper.getMainLooper());
        // Location updates may arrive before the view and map wrapper exist, which is why
        // onLocationChanged checks _mygmap_frg.
        _gd_location = new GdLocation(getActivity(), this);
    }

    @Override
    public void onLocationChanged(int what, Location location) {
        boolean active = MWApplication.isActivityVisible();
        Log.e(TAG, "onLocationChanged mode: " + what + ", location: " + location);
        Log.e(TAG, "\t>> " + active);
        if(location != null){
            locationChangeDistance(location);
            if (_mygmap_frg != null){
                if(location != null){
                    final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            _mygmap_frg.updateLocation(latLng);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onProviderDisabled(int where) {

    }

    @Override
    public void onProviderEnabled(int where) {

    }

    @Override
    public void onStatusChanged(int what, int state, Bundle bundle) {

    }

    @Override
    public void onGPSStatusEvent(int event) {
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }

    /**
     * Registered in onResume and unregistered in onPause, so the permission reply, summit shot and
     * pref-removal broadcasts are only handled while the screen is in front.
     */
    public class PermissionReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "action>> " + action);
            switch (action){
                case "BC_ACTION_PERMISSION":
                    int requestCode = intent.getIntExtra("requestCode", 0);
                    boolean requestResult = intent.getBooleanExtra("requestResult",false);
                    int grantResult = intent.getIntExtra("grantResult", 0);
                    Log.e(TAG, "requestCode: " + requestCode + ", requestResult: " + requestResult + ", grantResult: " + grantResult);
                    // A reply to this request starts the workout whatever the grant result;
                    // requestResult and grantResult are only logged.
                    if(requestCode == Consts.REQUEST_PERMISSION_BACKGROUND_LOCATION){
                        startWorkout();
                    }
                    break;
                // The picture screen sends back the saved summit photo path; shotHandle turns it
                // into a one-point summit record when no workout is running.
                case("BC_TOP_SHOT"):
                    String imagePath = intent.getStringExtra("BC_TOP_SHOT");
                    Log.e(TAG, "BC_TOP_SHOT>> " + imagePath);
                    shotHandle(imagePath);
                    break;
                // Clears the guard in checkPeak so the summit question can be asked again after
                // the other screen closes.
                case("PREF_FRAG_REMOVE"):
                    checkNow = false;
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // ButterKnife binding, preferences and uid must come before findViews and initViews,
        // because initViews reads mwPref and the views found here.
        ButterKnife.bind(this, view);
        mwPref = ((MWMainActivity)getActivity()).getPref();
        uid = Long.valueOf(mwPref.getUserProfile().uid);
        currentView = view;
        findViews(view);
        initViews();
    }

    /**
     * Each cast must match the widget type in frag_map; a mismatch throws ClassCastException when
     * the view is created.
     */
    private void findViews(View rootView) {
        markerDistanceLayout = (RelativeLayout) rootView.findViewById(R.id.mapFrag_markerDistanceLayout);
        markerPaceLayout = (RelativeLayout) rootView.findViewById(R.id.mapFrag_markerPaceLayout);
        changeMarkerLayout = (LinearLayout) rootView.findViewById(R.id.mapFrag_changeMarkerLayout);
        loadingFrame = (LinearLayout) rootView.findViewById(R.id.mapFrag_loadingFrame);
        progressBar = (ProgressBar) rootView.findViewById(R.id.mapFrag_loadingBar);
        textViewStatus = (TextView) rootView.findViewById(R.id.mapFrag_loadingStatus);
        textViewTip = (TextView) rootView.findViewById(R.id.mapFrag_loadingFirst);
        layoutWaiting = (LinearLayout) rootView.findViewById(R.id.mapFrag_waiting);
        layoutChangeMapType = (ImageView) rootView.findViewById(R.id.mapFrag_changeMapType);
        textViewZoomStatus = (TextView) rootView.findViewById(R.id.mapFrag_zoomStatus);
        layoutSearchResultFrame = (LinearLayout) rootView.findViewById(R.id.mapFrag_searchResultFrame);
        textViewClearSearchResult = (TextView) rootView.findViewById(R.id.mapFrag_searchClear);
        searchEditText = (CustomEditText) rootView.findViewById(R.id.mapFrag_search);
        searchResultList = (RecyclerView) rootView.findViewById(R.id.mapFrag_searchResult);
        textViewMsg = (TextView) rootView.findViewById(R.id.mapFrag_msg);
        layoutBottomBar = (LinearLayout) rootView.findViewById(R.id.mapFrag_barBottom);
        buttonWorkout = (ImageButton) rootView.findViewById(R.id.mapFrag_workoutButton);
        imageButtonTakePicture = (ImageButton) rootView.findViewById(R.id.mapFrag_takePicture);
        imageButtonMyLocation = (ImageButton) rootView.findViewById(R.id.mapFrag_myLocation);
        layoutWorkoutInfo = (LinearLayout) rootView.findViewById(R.id.mapFrag_workoutInfo);
        textViewWorkoutTime = (TextView) rootView.findViewById(R.id.mapFrag_workoutTime);
        textViewWorkoutDist = (TextView) rootView.findViewById(R.id.mapFrag_workoutDistance);
        textViewWorkoutAscent = (TextView) rootView.findViewById(R.id.mapFrag_workoutAscent);
        textViewWorkoutAscentAdd = (TextView) rootView.findViewById(R.id.mapFrag_workoutAscentAdd);
        layoutRecordingBar = (LinearLayout) rootView.findViewById(R.id.mapFrag_recordingBar);
        textViewRecordResume = (TextView) rootView.findViewById(R.id.mapFrag_recordingResume);
        textViewRecordStop = (TextView) rootView.findViewById(R.id.mapFrag_recordingStop);
        layoutRouteInfo = (LinearLayout) rootView.findViewById(R.id.mapFrag_routeInfo);
        textViewRouteDist = (TextView) rootView.findViewById(R.id.mapFrag_routeDist);
        textViewRouteAscent = (TextView) rootView.findViewById(R.id.mapFrag_routeAscent);
    }

    private void initViews(){
        // The small info label shows app version, OS release and the stored OSM data version
        // together.
        String ver = mwPref.getAppVersion();
        String os_ver = Build.VERSION.RELEASE;
        String osm_ver = String.valueOf(mwPref.getOsmVer());
        String msg = "ver: " + ver + "\nos: "  + os_ver + "\nosm: " + osm_ver;
        textViewMsg.setText(msg);

        // The receiver and filter are created here so that onResume, which runs after
        // onViewCreated, has something to register.
        initReceiver();
        layoutSearchResultFrame.setVisibility(View.GONE);
        layoutWorkoutInfo.setVisibility(View.GONE);
        searchEditText.setVisibility(View.GONE);
        changeMarkerLayout.setVisibility(View.GONE);
        // Map-object mode: reuse the child SupportMapFragment if the layout already holds one,
        // otherwise add a new one, then draw the MwMap with retries until the map is ready.
        if(mwMap != null){
            Log.e(TAG, "initViews_2");
            FragmentManager fm = getChildFragmentManager();
            supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mapFrag_map);
            if (supportMapFragment == null) {
                supportMapFragment = new SupportMapFragment();
                fm.beginTransaction().
                        replace(R.id.mapFrag_map, supportMapFragment).commit();
            }

            _mygmap_frg = new GMapFragment(getActivity(), supportMapFragment);
            _mygmap_frg.createEndMarker(true);
            _mygmap_frg.setFrom(2);
            showGMap(mwMap);
        }else if (mapRoute != null) {
            Log.e(TAG, "initViews_3");
            FragmentManager fm = getChildFragmentManager();
            supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mapFrag_map);
            if (supportMapFragment == null) {
                supportMapFragment = new SupportMapFragment();
                fm.beginTransaction().
                        replace(R.id.mapFrag_map, supportMapFragment).commit();
            }

            _mygmap_frg = new GMapFragment(getActivity(), supportMapFragment);
            _mygmap_frg.createEndMarker(true);
            _mygmap_frg.clearMap();
            _mygmap_frg.setFrom(4);
            showRouteMap(mapRoute);
        }else{
            Log.e(TAG, "initViews_1");
            // Default browse mode; a peak location only presets the camera target, otherwise the
            // marker-style toggle is wired.
            if(latLngPeak != null){
                Log.e(TAG, ">> latLngPeak");
                Consts.tempLatlng = latLngPeak;
            }else{
                changeMarkerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(_mygmap_frg != null){
                            // Example: at style 3 a tap makes 4, which wraps to 1; the map is
                            // cleared and redrawn from _map with the new style before the legends
                            // change.
                            markerStyle++;
                            if(markerStyle > 3){
                                markerStyle = 1;
                            }
                            _mygmap_frg.setMarkerStyle(markerStyle);
                            _mygmap_frg.clearMap();
                            _mygmap_frg.showMap(_map, false, trainingRecord);
                            switch (markerStyle){
                                case(1):
                                    markerPaceLayout.setVisibility(View.INVISIBLE);
                                    markerDistanceLayout.setVisibility(View.VISIBLE);
                                    break;
                                case(2):
                                    markerPaceLayout.setVisibility(View.VISIBLE);
                                    markerDistanceLayout.setVisibility(View.VISIBLE);
                                    break;
                                case(3):
                                    markerPaceLayout.setVisibility(View.INVISIBLE);
                                    markerDistanceLayout.setVisibility(View.INVISIBLE);
                                    break;
                            }
                        }
                    }
                });
            }
        }
        searchEditText.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        getSearchName();
                        break;
                }
            }
        });
        // Returning true consumes every touch, so the edit text's own focus handling is skipped;
        // on finger-up the keyboard is shown by hand and past searches are listed.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.e(TAG, "onTouch: " + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showKeyBoard();
                    checkSearchHistory();
                }
                return true;
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.e(TAG, "keyCode: " + keyCode + ", getAction: " + event.getAction());
                // Enter is acted on only on key-down, so the search does not run twice for one
                // press.
                if( keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN ){
                    inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                    getSearchName();
                    return true;
                }else if(keyCode == KeyEvent.KEYCODE_DEL && !hasSearchKey()) {
                    checkSearchHistory();
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                layoutSearchResultFrame.setVisibility(View.VISIBLE);
            }
            @Override
            public void afterTextChanged(Editable s) {
                getSearchName();
            }
        });
        searchResultList.setHasFixedSize(true);
        // mContext is already set because onAttach runs before onViewCreated.
        adapterOsmMap = new AdapterOsmMap(mContext);
        searchResultList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        searchResultList.setAdapter(adapterOsmMap);
        adapterOsmMap.setAdapterListener(new AdapterOsmMap.AdapterOsmMapListener() {
            @Override
            public void onSelectOsm(TrainingRecord.Map map) {
                // The keyword is saved to history before the field is cleared; clearing fires the
                // text watcher, which ignores the empty text.
                tempSelectKey();
                inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                searchEditText.setText("");
                // Following the user is turned off first, otherwise the next location fix would
                // pull the camera away from the chosen place.
                monitorPosition(false, "onSelectOsm");
                LatLng latLng = map.getLatLngMarker();
                moveToLatlngNew(latLng);
            }

            @Override
            public void onSelectKey(String keyword) {
                if (!keyword.equals("")) {
                    // Setting the text fires the text watcher, which runs the search for the
                    // chosen history keyword; the cursor is moved to the end.
                    searchEditText.setText(keyword);
                    searchEditText.setSelection(keyword.length());
                }
            }
        });
        // Start chain: GPS must be on, then the location permission. On API levels above Q it also
        // needs the background location permission, which is asked for through a tip dialog, and
        // the receiver starts the workout once the reply arrives. While recording, this button
        // toggles pause instead.
        buttonWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isWorkoutStart) {
                    // The delayed toast shows whatever stage startSportDebug has reached three
                    // seconds later, not the value at click time.
                    sportDebug();
                    startSportDebug = "GPS x";
                    if(_gd_location != null && !_gd_location.isGPSEnable()){
                        _gd_location.createGpsDisabledAlert();
                    }else{
                        startSportDebug = "GPS enable";
                        if(!UtilsMgr.checkPermissions(mContext, Consts.REQUEST_PERMISSION_LOCATION)){
                            startSportDebug = "requestPermissions>> L";
                            UtilsMgr.requestPermissions(mContext, Consts.REQUEST_PERMISSION_LOCATION);
                        }else {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                if (!UtilsMgr.checkPermissions(mContext, Consts.REQUEST_PERMISSION_BACKGROUND_LOCATION)) {
                                    startSportDebug = "requestPermissions>> BL";
                                    showBackgroundLocationTip(true);
                                    return;
                                }
                            }
                            startSportDebug = "Permissions ok";
                            startWorkout();
                        }
                    }
                } else {
                    // While recording, the same button toggles pause; pausing hides it and shows
                    // the resume/stop bar.
                    pauseRecord(!pauseOn);
                }
            }
        });
        imageButtonMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMyLocation();
            }
        });
        imageButtonTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePictureCheck();
            }
        });
        // Resume only leaves pause; stopping goes through the name dialog so a record is never
        // saved without a name.
        textViewRecordResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseRecord(false);
            }
        });
        textViewRecordStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterTrackName();
            }
        });
        textViewClearSearchResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchHistory();
            }
        });
    }

    private String startSportDebug = "";
    /**
     * Posts a toast three seconds ahead that reads startSportDebug only when it runs, reporting
     * the last start stage reached.
     */
    private void sportDebug(){
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, startSportDebug, Toast.LENGTH_LONG).show();
                    }
                }, 3000);
    }

    boolean checkNow = false;
    long lastCheckTime = 0;
    /**
     * checkNow lets only one summit prompt through; it is cleared by the PREF_FRAG_REMOVE
     * broadcast and after a camera result.
     */
    private void checkPeak(){
        if(!checkNow){
            checkNow = true;
            String name = nearPeak();
            if(name != null){
                askUser(name);
            }
        }
    }

    /**
     * Before a workout it shows the location explanation dialog, whose turnOn starts the workout;
     * during one, startWorkout toggles pause.
     */
    private void requestLocationPermission(){
        if(!isWorkoutStart){
            requestBackgroundLocation();
        }else{
            startWorkout();
        }
    }

    /**
     * The first call switches the UI into recording and starts it; any later call while recording
     * only toggles pause.
     */
    private void startWorkout(){
        Log.e(TAG, "workout: " + isWorkoutStart);
        if (!isWorkoutStart) {
            isWorkoutStart = true;
            MWMainActivity act = (MWMainActivity) getActivity();
            if(act != null) act.isRecording = true;
            searchEditText.setVisibility(View.GONE);
            buttonWorkout.setBackgroundResource(R.drawable.ic_workout_pause);
            layoutWorkoutInfo.setVisibility(View.VISIBLE);
            startRecording();
        } else {
            pauseRecord(!pauseOn);
        }
    }

    /**
     * Builds a summit record without walking: recording starts, the photo is stored with the
     * peak's record id, and two seconds later the peak's own coordinates are written as a point
     * and the workout is stopped with the peak name plus a summit suffix and no summary screen.
     */
    private void fakeRecord(TrainingRecord.Map map, String imagePath){
        startRecording();
        String fakeName = map.getOsmName() + " 登頂!";
        nearPeakId = map.getRecord_id();
        Log.e(TAG, "fakeRecord nearPeakId>> " + nearPeakId);
        tempPic(imagePath);
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        insertMapLatLng(map.getLatLngMarker());
                        stopWorkout(fakeName, false);
                    }
                }, 2000);
    }

    /**
     * Clearing insertL stops startTimer from also inserting a first location, so the peak point is
     * the one written; total distance 0.0001 keeps it from being zero.
     */
    private void insertMapLatLng(LatLng latLng){
        insertL = false;
        Location loc = new Location("mw_provider");
        loc.setLatitude(latLng.latitude);
        loc.setLongitude(latLng.longitude);
        loc.setTime(System.currentTimeMillis());
        Log.d(TAG, "insertMapLatLng>> " + loc);

        insertLocation(loc, _recording_track_id, false, 0.0001);
    }

    private void requestBackgroundLocation(){
        FragmentTransaction ft
                = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentRequestLocation frag = new DialogFragmentRequestLocation();
        frag.setupLocationListener(new DialogFragmentRequestLocation.LocationListener() {
            @Override
            public void turnOn() {
                startWorkout();
            }

            @Override
            public void cancel() {

            }
        });
        frag.show(ft, TAG);
    }

    /**
     * Gets the input manager lazily if onAttach did not, and waits 100 ms so the field can take
     * focus before the keyboard is asked for.
     */
    private void showKeyBoard() {
        Log.e(TAG, "showKeyBoard inputMethodManager1: " + inputMethodManager);
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.e(TAG, "showKeyBoard inputMethodManager2: " + inputMethodManager);
        if (inputMethodManager != null) {
            Log.e(TAG, "showSoftInput");
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchEditText.requestFocus();
                    inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    }

    /**
     * Saves the current keyword into search history only when the field is not empty.
     */
    private void tempSelectKey() {
        if (hasSearchKey()) {
            String keyTemp = searchEditText.getText().toString();
            if (mwPref != null) {
                mwPref.tempSearchHistory(keyTemp);
            }
        }
    }

    private boolean hasSearchKey() {
        String keyword = searchEditText.getText().toString();
        return !TextUtils.isEmpty(keyword);
    }

    /**
     * An empty string clears the stored history and the adapter is given an empty list so the
     * panel empties at once.
     */
    private void clearSearchHistory() {
        mwPref.tempSearchHistory("");
        if(adapterOsmMap != null) {
            ArrayList<String> historys = new ArrayList<>();
            adapterOsmMap.add2(historys, true);
        }
    }

    /**
     * Updates the bar and button first, then pause time. _pause_now holds the pause start and
     * _pause_time the total; for example a pause at 1000 ms ended at 6000 ms adds 5000. A second
     * pause while one is open keeps the first start, and without a bound service both counters go
     * back to 0.
     */
    void pauseRecord(boolean pause){
        Log.e(TAG, "pauseRecord: " + pause);
        if(pause) {
            layoutRecordingBar.setVisibility(View.VISIBLE);
            buttonWorkout.setVisibility(View.INVISIBLE);
        }else {
            layoutRecordingBar.setVisibility(View.GONE);
            buttonWorkout.setVisibility(View.VISIBLE);
        }
        pauseOn = pause;
        if(_track_recording_service == null){
            _pause_now = _pause_time = 0;
            return;
        }
        if(pause){
            if(_pause_now == 0) {
                _pause_now = System.currentTimeMillis();
                try {
                    _track_recording_service.pauseOn();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }else{
            if(_pause_now > 0) {
                try {
                    _track_recording_service.pauseOff();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                _pause_time += System.currentTimeMillis() - _pause_now;
                _pause_now = 0;
            }
        }
    }

    /**
     * History is shown only while the field is empty, so it never replaces live search results.
     */
    private void checkSearchHistory(){
        if(hasSearchKey()){
            Log.e(TAG, "has search key, return");
            return;
        }
        ArrayList<String> historys = new ArrayList<>();
        if (mwPref != null) {
            historys = mwPref.getSearchHistory();
        }
        adapterOsmMap.add2(historys, true);
        layoutSearchResultFrame.setVisibility(View.VISIBLE);
    }

    /**
     * The workout is stopped only when a name is confirmed; cancel leaves recording and the pause
     * bar as they were.
     */
    private void enterTrackName(){
        FragmentTransaction ft
                = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentEditText frag = new DialogFragmentEditText();
        frag.setContentText("紀錄名稱:");
        frag.setEnterListener(new DialogFragmentEditText.EnterListener() {
            @Override
            public void enterFinished(String trackName) {
                isWorkoutStart = false;
                MWMainActivity act = (MWMainActivity) getActivity();
                if(act != null) act.isRecording = false;
                buttonWorkout.setBackgroundResource(R.drawable.ic_workout_start);
                layoutRecordingBar.setVisibility(View.GONE);
                stopWorkout(trackName, true);
            }

            @Override
            public void cancel() {

            }
        });
        frag.show(ft, TAG);
    }

    /**
     * Near a peak the user is asked about a summit shot; otherwise an ordinary photo is tried.
     */
    private void takePictureCheck(){
        String name = nearPeak();
        if(name != null){
            askUser(name);
        }else{
            takePicture(false);
        }
    }


    Uri fileUri;
    /**
     * A summit shot opens the picture screen for Consts.nearMap. An ordinary photo needs a running
     * workout, clears nearPeakId so the photo is tied to no peak, and hands the camera a
     * FileProvider URI whose authority has to match the app's provider entry.
     */
    private void takePicture(boolean isTop){
        Log.e(TAG, "topShot>> " + isTop);
        if (isTop) {
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.PICTURE, true, true, Consts.nearMap);
        } else {
            nearPeakId = 0;
            if (isWorkoutStart) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Uri photoURI = FileProvider.getUriForFile(mContext,
                            "com.miviria.hikingmap.fileprovider",
                            photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                }else{
                    Log.e(TAG, "createImageFile null");
                }
            } else {
                Toast.makeText(mContext, "尚未開始運動/附近無山頭", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only a confirm opens the summit picture screen; declining does nothing, and checkNow stays
     * set.
     */
    private void askUser(String name){
        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment simpleConfirmDialogFragment = new SimpleConfirmDialogFragment();
        String msg = String.format("要拍攝 %s 登頂照嗎?", name);
        simpleConfirmDialogFragment.setDisplayContent(msg, null, null);
        simpleConfirmDialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean confirm) {
                if(confirm){
                    takePicture(true);
                }
            }
        });
        simpleConfirmDialogFragment.show(ft, TAG);
    }

    /**
     * With a known fix the map follows the user and centers there; without one it goes through the
     * permission and location request path.
     */
    private void showMyLocation() {
        Log.e(TAG, "showMyLocation>> " + Consts.lastLocation);
        if(Consts.lastLocation != null){
            monitorPosition(true, "showMyLocation 1");
            LatLng currentLatLng = new LatLng(Consts.lastLocation.getLatitude(), Consts.lastLocation.getLongitude());
            updateLatlng(currentLatLng);
            moveToLatlngNew(currentLatLng);
        }else{
            requestMyLocation();
        }
    }

    /**
     * Called at the end of every data-check path. It centers on the stored camera target,
     * following the user only when not opened for a peak, else on the current location; then it
     * shows the bottom bar and radio group and starts the upload sync.
     */
    private void checkTempLatlng(){
        if (Consts.tempLatlng != null){
            new Handler(Looper.getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean follow = latLngPeak == null;
                            monitorPosition(follow, "checkTempLatlng");
                            updateLatlng(Consts.tempLatlng);
                            moveToLatlngNew(Consts.tempLatlng);
                        }
                    }, 100);
        }else{
            showMyLocation();
        }
        layoutBottomBar.setVisibility(View.VISIBLE);
        ((MWMainActivity)mContext).viewRadioGroup(true);
        checkUploadTracks();
    }

    /**
     * Everything per workout goes back to its start value. tempAltitude 0.001 means no altitude
     * has been seen yet, and insertL true lets startTimer insert the first point.
     */
    private void resetVar(){
        workoutName = "";
        insertL = true;
        pauseOn = false;
        _tr = null;
        _training = null;
        _total_sport_time = 0;
        _start_time = 0;
        _pause_time = 0;
        _pause_now = 0;
        _last_time_interval = 0;
        workoutPic = new ArrayList<>();
        peakIds = new ArrayList<>();
        tempDist = 0;
        tempAltitude = 0.001;
        ascentAdd = 0;
        ascentSub = 0;
        hikingTrackSummary = null;
    }

    /**
     * Order matters: counters are reset before binding, and the observer exists before the service
     * connects and startTimer registers it with the provider.
     */
    private void startRecording(){
        resetVar();
        showMyLocation();
        initObserver();
        // Firing the observer once marks the track UI dirty so the first timer tick refreshes it.
        if(observer != null) observer.onChange(false);
        tryBindTrackRecordingService();
        Intent _intent = new Intent();
        _intent.setAction("PREF_RECORDING_START");
        mContext.sendBroadcast(_intent);
    }

    /**
     * The first point comes from the nearest peak if one was picked, else the last known fix, else
     * a fixed coordinate with no time set. Only the peak point is given distance 0.0001.
     */
    private void insertFirstLocation(){
        Log.d(TAG, "insertFirstLocation");
        if(Consts.nearMap != null){
            Location loc = new Location("mw_provider");
            loc.setLatitude(Consts.nearMap.getLatLngMarker().latitude);
            loc.setLongitude(Consts.nearMap.getLatLngMarker().longitude);
            loc.setTime(System.currentTimeMillis());
            Log.d(TAG, "insertLocation>> " + loc);
            insertLocation(loc, _recording_track_id, false, 0.0001);
        }else {
            Log.d(TAG, "nearMap null");
            if (Consts.lastLocation != null) {
                insertLocation(Consts.lastLocation, _recording_track_id, false, 0);
            } else {
                Log.d(TAG, "lastLocation null");
                Location loc = new Location("mw_provider");
                loc.setLatitude(24.825435);
                loc.setLongitude(121.009165);
                insertLocation(loc, _recording_track_id, false, 0);
            }
        }
    }

    /**
     * The observer only sets _update_trackui; the timer thread reads that flag and posts
     * ui_updateTrack, so bursts of provider changes become one refresh per tick.
     */
    private void initObserver() {
        if (observer == null) {
            observer = new ContentObserver(uiHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    _update_trackui = true;
                    super.onChange(selfChange);
                }
            };
        }
    }

    /**
     * Inserts the point, reads its row id from the last segment of the returned URI, then writes
     * that id, the current time and the given distance into the track row. Only SQLiteException is
     * caught and reported as false; a non-numeric id would throw NumberFormatException.
     */
    private boolean insertLocation(Location loc, long trackId, boolean is_lap_start, double total_dist){
        Log.e(TAG, "insertLocation>> " + loc + ", trackId: " + trackId + ", is_lap_start: " + is_lap_start + ", dist: " + total_dist);
        try {
            int idx = Integer.parseInt(_provider_util.insertTrackPoint(loc, trackId, 0, 0, is_lap_start).getLastPathSegment());

            ContentValues values = new ContentValues();
            values.put("stopid", idx);
            values.put("stoptime", System.currentTimeMillis());
            values.put("totaldistance", total_dist);
            ContentResolver cr = this.mContext.getContentResolver();
            cr.update(TracksColumns.CONTENT_URI, values, "_id=" + trackId, null);
            return true;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Broadcasts the stop, ends the track in the service, unbinds and stops the service;
     * _recording_track_id goes back to -1 so the next connection can adopt a new track.
     */
    private void stopRecording(){
        Log.e(TAG, "stopRecording");
        Intent _intent = new Intent();
        _intent.setAction("PREF_RECORDING_STOP");
        mContext.sendBroadcast(_intent);
        if(_track_recording_service != null) {
            try {
                _track_recording_service.endCurrentTrack();
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to stop recording.", e);
            }
        }
        tryUnbindTrackRecordingService();

        Activity activity = getActivity();
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, TrackRecordingService.class);
                activity.stopService(intent);
            } catch (SecurityException e) {
                Log.e(TAG, "Encountered a security exception when trying to stop service.", e);
            }
        }else{
            Log.e(TAG, "stopRecording -- getActivity() = null");
        }

        _track_recording_service = null;
        _recording_track_id = -1;
    }

    int workoutType = 12;
    String workoutName = "";
    /**
     * The track id is read before stopRecording resets it to -1. The map data is cleared and the
     * timer stopped, then the stored track is read back and given the foreground-measured sport
     * time.
     */
    private void stopWorkout(String workoutName, boolean showSummary) {
        Consts.selectRouteInfo = null;
        long id = _recording_track_id;
        Log.e(TAG,  "stopWorkout: " + id + ", trackName: " + workoutName);
        this.workoutName = workoutName;
        if(hikingTrackSummary == null)
            hikingTrackSummary = new HikingTrackSummary();
        hikingTrackSummary.name = workoutName;
        _mygmap_frg.clearMapData();
        stopRecording();
        stopTimer();
        _sport_track = _provider_util.getTrack(id);
        Log.e(TAG, "_sport_track>> " + _sport_track);
        if(_sport_track != null) {
            _tr_time_stamp = _sport_track.getCkTimeStamp();
            _sport_track.setTotalTime(_total_sport_time);
            if (mwPref != null) {
                // The track's check timestamp is passed to ChangeStateRecLog together with the
                // number 20.
                new ChangeStateRecLog(mwPref, _tr_time_stamp, 20).execute();
            }
        }else {
            // Without a stored track the timestamp falls back to the current time in seconds,
            // matching the seconds the track timestamp is passed in.
            _tr_time_stamp = System.currentTimeMillis()/1000;
        }
        trackData.isIndoor = false;
        Consts.tempTrackData(trackData);
        // The Training row is built after the track is read, since createTrainingRecord uses
        // _sport_track and hikingTrackSummary.
        createTrainingRecord(id);
        hideWorkoutInfo();
        observer = null;
        searchEditText.setVisibility(View.VISIBLE);
        buttonWorkout.setVisibility(View.VISIBLE);
        if(showSummary){
            showTrackSummary();
        }
    }

    private void showTrackSummary() {
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.TRACK_SUMMARY, true, true, hikingTrackSummary);
    }

    /**
     * The workout panel stays visible for three seconds after stopping before it is hidden.
     */
    private void hideWorkoutInfo() {
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                layoutWorkoutInfo.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * On connect, a track already running in the service is adopted only when none is known yet
     * (-1); its id selects the track for drawing, and the timer starts only for a positive id.
     */
    private final ServiceConnection serviceConnect =  new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "MyTracks: Service now connected.");
            _track_recording_service = ITrackRecordingService.Stub.asInterface(service);
            try {
                Log.d(TAG, "_recording_track_id: " + _recording_track_id);
                if(_recording_track_id == -1 && _track_recording_service != null && _track_recording_service.isRecording()) {
                    _recording_track_id = _track_recording_service.getRecordingTrackId();
                    setSelectedTrack(_recording_track_id);
                    if(_recording_track_id > 0) {
                        startTimer();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "MyTracks: Service now disconnected.");
            _track_recording_service = null;
        }
    };

    /**
     * Flag value 1 is passed as the bind flags; getActivity is not checked here, so this must only
     * run while attached.
     */
    private void tryBindTrackRecordingService() {
        Log.e(TAG, "tryBindTrackRecordingService");
        Activity activity = getActivity();
        activity.bindService(new Intent(activity, TrackRecordingService.class), serviceConnect, 1);
    }

    /**
     * Unbinding a connection that was never registered throws IllegalArgumentException, which is
     * caught and logged.
     */
    private void tryUnbindTrackRecordingService() {
        Log.d(TAG, "tryUnbindTrackRecordingService");
        Activity activity = getActivity();
        if(activity != null) {
            try {
                activity.unbindService(serviceConnect);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "MyTracks: Tried unbinding, but service was not registered.", e);
            }
        }else{
            Log.e(TAG, "getActivity() = null");
        }
    }

    private void monitorPosition(boolean monitor, String from){
        Log.e(TAG, "monitorPosition: " + monitor + ", from>> " + from + ", _mygmap_frg: " + _mygmap_frg);
        if(_mygmap_frg != null){
            _mygmap_frg.setMonitorCurrentLoc(monitor);
        }
    }

    /**
     * Hides the result panel, then moves and zooms the camera on the main looper.
     */
    private void moveToLatlngNew(LatLng latLng){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                layoutSearchResultFrame.setVisibility(View.GONE);
                _mygmap_frg.moveCameraToLatlng(latLng, "L: 905");
                _mygmap_frg.zoomCamera(Consts.ZOOM_LOCATION);
            }
        });
    }

    private void updateLatlng(LatLng latLng){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                _mygmap_frg.updateLocation(latLng);
            }
        });
    }

    /**
     * The peaks and tracks inside the visible bounds at this zoom come from the local database and
     * go to refreshMap without clearing; nothing happens before the database is opened.
     */
    private void updateMapByBounds(LatLngBounds bounds, Float zoomLevel) {
        Log.d(TAG, "updateMapByBounds: " + bounds);
        if(dbMyTrack != null) {
            ArrayList<TrainingRecord.Map> maps = dbMyTrack.searchOsmNew(bounds, zoomLevel);
            refreshMap(maps, false, false, zoomLevel);
            dbMyTrack.searchPeak(bounds);
        }
    }

    /**
     * Searches the local data by name; an empty keyword or no match leaves the current list
     * untouched.
     */
    private void getSearchName() {
        String keyword = searchEditText.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            Log.e(TAG, "getSearchName: " + keyword);
            ArrayList<TrainingRecord.Map> maps = dbMyTrack.searchMapByName(keyword);
            if(maps.size() > 0){
                if (adapterOsmMap != null){
                    adapterOsmMap.add(maps, true);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // mContext, the provider helper and the input manager are set here because the view and
        // lifecycle code that follows all use them.
        super.onAttach(activity);
        mContext = activity;
        _provider_util = MyTracksProviderUtils.Factory.get(mContext);
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh browse screen checks the map data 100 ms later, after the view and child map
        // fragment are in place.
        if(trainingRecord == null) {
            new Handler(Looper.getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkTrackDb();
                        }
                    }, 100);
        }
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mapFrag_map);
        // When no child map exists one is added, but then no wrapper is built here, so the record
        // drawing and zoom listener below only run when the layout already held a map.
        if (supportMapFragment == null) {
            supportMapFragment  = new SupportMapFragment();
            fm.beginTransaction()
                    .replace(R.id.mapFrag_map, supportMapFragment)
                    .commit();
        } else {
            _mygmap_frg = new GMapFragment(getActivity(), supportMapFragment);
            _mygmap_frg.createEndMarker(true);
            // A record with a start point is drawn by TrMapTask; the marker toggle appears only
            // when per-km lap times exist.
            if(trainingRecord != null && trainingRecord._ana != null && trainingRecord._ana.hasStartPoint()){
                if (trainingRecord._ana.lap_time_km != null)
                    changeMarkerLayout.setVisibility(View.VISIBLE);
                TrMapTask tmt = new TrMapTask(getActivity(), trainingRecord, _mygmap_frg);
                tmt.setupTaskCallback(new TrMapTask.TaskCallback() {
                    @Override
                    public void getMapData(TrainingRecord.Map map) {
                        _map = map;
                    }
                });
                tmt.execute();
            }else{
                if(_mygmap_frg != null) {
                    // Browse mode: each camera move reports zoom, target and bounds, which
                    // updateZoomStatus turns into a database query.
                    _mygmap_frg.keepLayout(layoutWaiting);
                    _mygmap_frg.turnOnZoomListener(true);
                }
                _mygmap_frg.setMapListener(new GMapFragment.GMapListener() {
                    @Override
                    public void zoomUpdate(Float zoomLv, CameraPosition cameraPosition, LatLngBounds bounds) {
                        Log.e(TAG, "zoomUpdate");
                        updateZoomStatus(zoomLv, cameraPosition, bounds);
                    }

                    @Override
                    public void updateZoomUpdate(Float zoomLv) {
                        Log.e(TAG, "updateZoomUpdate");
                    }

                    @Override
                    public void onZoomChange(ArrayList<Long> ids) {
                        Log.e(TAG, "onZoomChange");
                    }

                    @Override
                    public void onMarkerClickPeak(String recordId) {
                        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.PEAK_PAGE, false, true, Long.parseLong(recordId));
                    }

                    @Override
                    public void onMarkerClickMedal(String recordId) {
                    }
                });
                changeMarkerLayout.setVisibility(View.GONE);
                layoutChangeMapType.setVisibility(View.VISIBLE);
                layoutChangeMapType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _mygmap_frg.changeMapType();
                    }
                });
            }
        }
        // A route picked on another screen is overlaid last, after the map wrapper is ready.
        checkRoute();
    }

    /**
     * Opens the track database once. Offline, it only ends the progress display. Online, update
     * flag 1 starts the OSM download; any other value centers the map at once.
     */
    private void checkTrackDb() {
        Log.e(TAG, "checkTrackDb");
        Context context = getContext();
        if (context == null) {
            Log.e(TAG, "Could not initialize: Context is null");
            return;
        }
        if(dbMyTrack == null)
            dbMyTrack = new DBMyTrack(context.getApplicationContext());

        if(!GdInternet.isConnect(context)){
            updateProgressBar(100, true, false);
            return;
        }

        if(mwPref != null) {
            int needUpdateMap = mwPref.needUpdateMap();
            if(needUpdateMap == 1 ) {
                // The update flag is cleared before the download starts; a failed download sets
                // it again so the update is retried.
                mwPref.updateMapStatus(0);
                downloadOsmFile();
            }else {
                updateProgressBar(100, true, false);
                checkTempLatlng();
            }
        }
    }

    /**
     * Sends the local track ids to the server task. On success the returned maps are drawn and
     * stored for this user, and every returned track id is deleted from the local database.
     */
    private void checkUploadTracks(){
        ArrayList<String> trackIds = dbMyTrack.getTrackIds();
        GetUploadTrackTask uploadTrackTask = new GetUploadTrackTask(mContext, trackIds);
        uploadTrackTask.setupTaskCallback(new GetUploadTrackTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<TrainingRecord.Map> maps, ArrayList<String> trackIds) {
                if(success){
                    Log.e(TAG, "getUploadTracks maps: " + maps.size() + ", trackIds: " + trackIds);
                    if(dbMyTrack != null){
                        if(!maps.isEmpty()){
                            _mygmap_frg.showUploadTracks(maps);
                            dbMyTrack.bulkMaps(uid, maps);
                        }
                        if(!trackIds.isEmpty()){
                            String trackId = "";
                            for (int i=0 ; i<trackIds.size() ; i++){
                                trackId = trackIds.get(i);
                                Log.e(TAG, "prepare delete track>> " + trackId);
                                dbMyTrack.deleteTrack(trackId);
                            }
                        }
                    }
                }
            }
        });
        uploadTrackTask.execute();
    }

    /**
     * Step one asks the server for the current OSM file URL and file count; failure is shown as
     * already up to date and the map is centered as usual.
     */
    private void downloadOsmFile() {
        layoutBottomBar.setVisibility(View.GONE);
        ((MWMainActivity)mContext).viewRadioGroup(false);
        updateProgressBar(0, false, false);
        GetOsmFileTask getOsmFileTask = new GetOsmFileTask(mContext);
        getOsmFileTask.setTaskCallback(new GetOsmFileTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, String filePath, long totalOsmFiles) {
                if(success) {
                    totalOsm = totalOsmFiles;
                    downloadOsmFile(filePath);
                }else{
                    updateProgressBar(100, true, false);
                    FragmentTransaction ft
                            = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
                    DialogFragmentMessage frag = new DialogFragmentMessage();
                    frag.setDisplayContent("目前為最新版");
                    frag.show(ft, TAG);
                    checkTempLatlng();
                }
            }
        });
        getOsmFileTask.execute();
    }

    /**
     * An older file with the same name is removed first, then the new one is downloaded into the
     * app's download folder with progress shown. An error sets the update flag back to 1 so the
     * next start retries.
     */
    private void downloadOsmFile(final String osmFile){
        String fileName = URLUtil.guessFileName(osmFile, null, null);
        Log.e(TAG, "guessFileName: " + fileName);
        if(Consts.isDownloadFileExists(mContext, fileName)) {
            Consts.deleteFile(mwPref, fileName);
        }
        String path = mwPref.getDownloadFolder() + File.separator + fileName;
        FileDownloader fileDownloader = new FileDownloader();
        fileDownloader.downloadFile(osmFile, path, new FileDownloader.DownloadCallback() {
            @Override
            public void onProgressUpdate(int process) {
                updateProgressBarNew(process);
            }

            @Override
            public void onDownloadComplete() {
                Log.e(TAG, "onDownloadComplete");
                parseOsmData(osmFile);
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(mContext, mContext.getString(R.string.training_plan_error_general_failed), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                if(mwPref != null)
                    mwPref.updateMapStatus(1);
                updateProgressBar(100, true, false);
                checkTempLatlng();
            }
        });
    }

    /**
     * The parse writes OSM rows into dbMyTrack with progress; success or failure both end with the
     * progress bar closed and the map centered.
     */
    private void parseOsmData(final String osmFile) {
        String fileName = URLUtil.guessFileName(osmFile, null, null);
        ParseOsmTask parseOsmTask
                = new ParseOsmTask(mContext, fileName, dbMyTrack, true, totalOsm, uid);
        parseOsmTask.setTaskCallback(new ParseOsmTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                updateProgressBar(100, true, false);
                checkTempLatlng();
            }

            @Override
            public void updateProcess(int process) {
                boolean finish = false;
                if(process >= 100)
                    finish = true;
                updateProgressBar(process, finish, false);
            }
        });
        parseOsmTask.execute();
    }

    /**
     * If the map is not ready the draw is retried one second later, up to three times;
     * showMapCount is shared with showGMap, so for example counts 1, 2 and 3 retry and the fourth
     * call logs the failure.
     */
    private void showRouteMap(TrainingRecord.Map map){
        if(map != null) {
            if(_mygmap_frg != null) {
                if(_mygmap_frg.isMapReady()) {
                    View view = _mygmap_frg.getView();
                    if(view != null){
                        _mygmap_frg.getView().setVisibility(View.VISIBLE);
                        _mygmap_frg.showRouteMap(map);
                    }
                }else{
                    showMapCount++;
                    if(showMapCount <= 3) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showRouteMap(mapRoute);
                            }
                        }, 1000);
                    }else{
                        Log.e(TAG, "showMap retry 3 times failed!");
                    }
                }
            }
        }
    }

    /**
     * Same retry rule as showRouteMap, redrawing from the field rather than the argument.
     */
    private void showGMap(MwMap mwMap){
        if(mwMap != null) {
            if(_mygmap_frg != null) {
                if(_mygmap_frg.isMapReady()) {
                    View view = _mygmap_frg.getView();
                    if(view != null){
                        _mygmap_frg.getView().setVisibility(View.VISIBLE);
                        _mygmap_frg.showMwMap(mwMap, true);
                    }
                }else{
                    showMapCount++;
                    if(showMapCount <= 3) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showGMap(MapFragment.this.mwMap);
                            }
                        }, 1000);
                    }else{
                        Log.e(TAG, "showMap retry 3 times failed!");
                    }
                }
            }
        }
    }

    /**
     * Sensors, location updates and the broadcast receiver run only while resumed; onPause undoes
     * all three.
     */
    @Override
    public void onResume(){
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
        if(_mygmap_frg != null)
            _mygmap_frg.registerSensor();
        if(_gd_location != null)
            _gd_location.requestUpdateLoc();
        registerPermissionReceiver();
    }

    /**
     * Shows the chosen route's distance and ascent and draws its map on the main looper;
     * uiUpdateInfo later overwrites these labels with what is left.
     */
    private void checkRoute() {
        if(Consts.selectRouteInfo != null) {
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            layoutRouteInfo.setVisibility(View.VISIBLE);
                            textViewRouteDist.setText(String.format("%.1f km", Consts.selectRouteInfo.getDist()));
                            textViewRouteAscent.setText(Consts.selectRouteInfo.getAscent() + "m");
                            if (_mygmap_frg != null) {
                                _mygmap_frg.setFrom(4);
                                _mygmap_frg.showRouteMap(Consts.selectRouteInfo.getMap());
                            }
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        if(_mygmap_frg != null)
            _mygmap_frg.unregisterSensor();
        if(_gd_location != null)
            _gd_location.onPause();
        unregisterPermissionReceiver();
        // The selected route is cleared on pause, so it shows only during the visit it was chosen
        // for.
        Consts.selectRouteInfo = null;
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    public static MapFragment newInstanceNew() {
        return new MapFragment();
    }

    /**
     * Each factory sets one mode field and ignores null, leaving a plain browse screen.
     */
    public static MapFragment newInstance(TrainingRecord trainingRecord) {
        MapFragment frg = new MapFragment();
        if(trainingRecord != null)
            frg.trainingRecord = trainingRecord;
        return frg;
    }

    public static MapFragment newInstance(MwMap mwMap) {
        MapFragment frg = new MapFragment();
        if(mwMap != null)
            frg.mwMap = mwMap;
        return frg;
    }

    public static MapFragment newInstance(TrainingRecord.Map map) {
        MapFragment frg = new MapFragment();
        if(map != null)
            frg.mapRoute = map;
        return frg;
    }

    public static MapFragment newInstance(LatLng latlng) {
        MapFragment frg = new MapFragment();
        if(latlng != null)
            frg.latLngPeak = latlng;
        return frg;
    }

    /**
     * Above zoom 8 the camera center becomes the stored target unless a coordinate is exactly 0.
     * After 100 ms, zoom below ZOOMF_SHOW clears the drawn data and anything higher queries the
     * database for the bounds.
     */
    private void updateZoomStatus(final Float zoomLevel, CameraPosition cameraPosition, LatLngBounds bounds) {
        if (zoomLevel > 8.0f) {
            if (cameraPosition.target.latitude != 0.0 && cameraPosition.target.longitude != 0.0) {
                Consts.tempLatlng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
            }
        }
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (zoomLevel < Consts.ZOOMF_SHOW){
                            refreshMap(new ArrayList<TrainingRecord.Map>(), true, false, zoomLevel);
                        }else{
                            updateMapByBounds(bounds, zoomLevel);
                        }
                    }
                }, 100);
    }

    /**
     * Progress is capped at 100 and the label says download or map update. While below 100 and not
     * finished, search is hidden behind the loading frame; otherwise the frame goes, search
     * returns, and a location is fetched if none is known.
     */
    private void updateProgressBar(int process, boolean finish, boolean download){
        Log.e(TAG, "updateProgressBar percent: " + process + ", finish: " + finish);
        if(uiHandler != null){
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    int percent = process;
                    if(percent >= 100)
                        percent = 100;
                    progressBar.setProgress(percent, true);
                    if(download)
                        textViewStatus.setText(mContext.getString(R.string.item_osm_download) + "..." + percent + "%");
                    else
                        textViewStatus.setText(mContext.getString(R.string.item_update_map) + "..." + percent + "%");
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.custom_progressbar));
                    if(percent < 100 && !finish) {
                        searchEditText.setVisibility(View.GONE);
                        loadingFrame.setVisibility(View.VISIBLE);
                    } else {
                        searchEditText.setVisibility(View.VISIBLE);
                        loadingFrame.setVisibility(View.GONE);
                        if(Consts.lastLocation == null)
                            requestUpdateLocationM();
                    }
                }
            });
        }
    }

    private void updateProgressBarNew(int process){
        boolean finish = false;
        // The download counts as finished from 99 percent.
        if(process >= 99){
            finish = true;
        }
        updateProgressBar(process, finish, true);
    }

    /**
     * Animates the bar from its current value to the new one over 500 ms with a decelerating
     * curve.
     */
    private void setProgressAnimate(ProgressBar pb, int process)
    {
        ObjectAnimator animation = ObjectAnimator.ofInt (pb, "progress", pb.getProgress(), process);
        animation.setDuration (500);
        animation.setInterpolator (new DecelerateInterpolator());
        animation.start ();
    }

    /**
     * An empty list without clean changes nothing, so empty queries do not wipe the map; with
     * clean the ShowMyTracks task clears it.
     */
    private void refreshMap(ArrayList<TrainingRecord.Map> maps, boolean clean, boolean withAnimateCamera, Float zoomLevel) {
        if(maps.size() == 0 && !clean)
            return;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                new ShowMyTracks(getActivity(), _mygmap_frg, maps, clean, withAnimateCamera)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private void closeDB(){
        if(dbMyTrack != null)
            dbMyTrack.closeDB();
    }

    @Override
    public void onDestroy() {
        // The timer and provider observer are dropped before the fragment goes away; the database
        // closes after.
        stopTimer();
        super.onDestroy();
        closeDB();
    }

    /**
     * Time of the last track redraw; uiUpdateInfo redraws at most once every 10 seconds.
     */
    public long _last_update_track_time = 0;
    TrackData trackData = new TrackData();
    /**
     * After the info refresh, a pause started in the service that the fragment has no record of
     * (_pause_now 0) is copied in from the service.
     */
    public Runnable ui_updateTrack = new Runnable() {
        @Override
        public void run() {
            uiUpdateInfo();
            try {
                if(_track_recording_service != null && _track_recording_service.isPause() && _pause_now == 0)
                    restorePause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A negative id clears the selection; otherwise the track is loaded and drawn once.
     */
    public void setSelectedTrack(long trackId){
        Log.d(TAG, "setSelectedTrack: " + trackId);
        if(trackId < 0){
            trackData._selected_track = null;
            return;
        }
        trackData._selected_track = _provider_util.getTrack(trackId);
        Log.e(TAG, "_selected_track: " + trackData._selected_track);
        if(trackData._selected_track != null) {
            uiShowTrack(trackData._selected_track);
        }
    }

    /**
     * A track is drawn only with at least two locations, since a line needs two points.
     */
    public void uiShowTrack(Track track){
        Log.e(TAG, "uiShowTrack: " + track + ", _mygmap_frg: " + _mygmap_frg + ", loc.size: " + track.getLocations().size());
        if(track == null || _mygmap_frg == null || track.getLocations().size() < 2)
            return;
        _mygmap_frg.showTrack(track, false);
    }

    Timer _timer = null;
    private Handler uiHandler = null;
    boolean _register_cr = false;
    Track _sport_track = null;
    long _tr_time_stamp = 0;
    /**
     * -1 means no recording track; stopRecording sets it back and onServiceConnected only adopts a
     * track while it is -1.
     */
    long _recording_track_id = -1;
    long _recording_training_id = 0;
    long _total_sport_time = 0;
    long _start_time = 0;
    long _pause_time = 0;
    long _pause_now = 0;
    long _last_time_interval = 0;
    double _weight = 60;
    boolean _update_trackui = false;
    ITrackRecordingService _track_recording_service;
    MyTracksProviderUtils _provider_util;
    StatView _stat_view;
    GdLocation _gd_location = null;
    private boolean insertL = true;

    /**
     * Runs on the Timer thread every 500 ms. It registers the provider observer once after
     * startTimer, then posts the clock update and, if the observer fired, the track refresh to the
     * main looper.
     */
    public class updateTimeTask extends TimerTask {
        public void run() {
            if(_register_cr){
                Activity act = getActivity();
                if(act != null){
                    ContentResolver cr = act.getContentResolver();
                    if(cr != null){
                        _register_cr = false;
                        cr.registerContentObserver(TracksColumns.CONTENT_URI, false, observer);
                    }
                }
            }
            uiHandler.post(ui_updateTime);
            if(_update_trackui) {
                _update_trackui = false;
                uiHandler.post(ui_updateTrack);
            }
        }
    }

    /**
     * The timer is created only once per run; the first location is inserted only when insertL is
     * still true, which fakeRecord turns off.
     */
    private void startTimer(){
        Log.d(TAG, "startTimer");
        _register_cr = true;
        if(_timer == null) {
            _timer = new Timer(true);
            _timer.schedule(new updateTimeTask(), 500, 500);
        }
        if(insertL) {
            insertL = false;
            insertFirstLocation();
        }
    }

    /**
     * Unregisters the observer and cancels the timer only while attached; detached, both stay as
     * they are.
     */
    private void stopTimer(){
        Activity act = getActivity();
        if(act != null) {
            ContentResolver cr = act.getContentResolver();
            if (cr != null) {
                if (observer != null) {
                    cr.unregisterContentObserver(observer);
                    observer = null;
                }
            }
            _register_cr = false;
            if (_timer != null) {
                _timer.cancel();
                _timer = null;
            }
        }
    }
    ContentObserver observer = null;
    /**
     * Copies the open pause start and the total pause from the service so later resume accounting
     * matches it.
     */
    void restorePause(){
        if(_track_recording_service != null){
            try {
                _pause_now = _track_recording_service.getPauseStartTime();
                _pause_time = _track_recording_service.getPauseTotalTime();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    private Runnable ui_updateTime = new Runnable() {
        @Override
        public void run() {
            uiUpdateTime();
        }
    };

    /**
     * Elapsed seconds since start minus paused seconds, never going backwards. Example: 1800 s
     * since start with 120000 ms paused gives 1680 s, shown as 00:28:00. The service's autoPause
     * check also runs once per tick.
     */
    void uiUpdateTime(){
        if(_start_time > 0) {
            long now = System.currentTimeMillis();
            long interval = (now - _start_time)/1000;
            if(_track_recording_service != null) {
                try {
                    _track_recording_service.autoPause();
                    interval -= _track_recording_service.getPauseTotalTime()/1000;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if(_last_time_interval > interval) {
                interval = _last_time_interval;
            }else{
                _last_time_interval = interval;
            }
            String _player_time = String.format("%1$02d:%2$02d:%3$02d", (int) (interval / 3600), (int) (interval / 60 % 60), (int) (interval % 60));
            textViewWorkoutTime.setText(_player_time);
            _total_sport_time = interval*1000;
        }
    }

    ArrayList<String> workoutPic = new ArrayList<>();
    ArrayList<Long> peakIds = new ArrayList<>();
    private float distSum = 0;
    private double tempDist = 0;
    private double tempAltitude = 0.001;
    private double ascentAdd = 0;
    private double ascentSub = 0;
    private HikingTrackSummary hikingTrackSummary = null;
    /**
     * Reads the recording track row once per refresh and updates start time, beacons, distance,
     * altitude, ascent and the route remainders; the cursor is always closed in finally.
     */
    void uiUpdateInfo() {
        Log.d(TAG, "uiUpdateInfo");
        if(getActivity() == null){
            Log.e(TAG, "uiUpdateInfo getActivity null");
            return;
        }
        ContentResolver cr = getActivity().getContentResolver();
        if(cr == null){
            Log.e(TAG, "uiUpdateInfo cr null");
            return;
        }
        if (hikingTrackSummary == null)
            hikingTrackSummary = new HikingTrackSummary();
        Cursor trackCursor = null;
        try {
            Log.e(TAG, "uiUpdateInfo _id= " + _recording_track_id);
            trackCursor = cr.query(TracksColumns.CONTENT_URI, Consts.PROJECTION_COLUMNS, "_id=" + _recording_track_id, null, "_id LIMIT 1");
            Log.e(TAG, "cursor: " + trackCursor);
            if (trackCursor != null && trackCursor.moveToFirst()) {
                int index = trackCursor.getColumnIndexOrThrow("starttime");
                int totalDistance = trackCursor.getColumnIndexOrThrow("totaldistance");
                int beacon1Lat = trackCursor.getColumnIndexOrThrow("beacon1Lat");
                int beacon1Lng = trackCursor.getColumnIndexOrThrow("beacon1Lon");
                int beacon2Lat = trackCursor.getColumnIndexOrThrow("beacon2Lat");
                int beacon2Lng = trackCursor.getColumnIndexOrThrow("beacon2Lon");
                Log.e(TAG, "uiUpdateInfo 1_start_time= " + _start_time);
                // The start time is taken from the row only once, then the clock is drawn at once
                // instead of waiting for the next tick.
                if(_start_time <= 0) {
                    _start_time = trackCursor.getLong(index);
                    Log.e(TAG, "uiUpdateInfo 2_start_time= " + _start_time);
                    uiUpdateTime();
                }
                if(trackData._selected_track != null && !trackCursor.isNull(beacon1Lat) &&
                        !trackCursor.isNull(beacon1Lng) &&
                        !trackCursor.isNull(beacon2Lat) &&
                        !trackCursor.isNull(beacon2Lng)) {
                    trackData._selected_track.setBeacon1(trackCursor.getInt(beacon1Lat), trackCursor.getInt(beacon1Lng));
                    trackData._selected_track.setBeacon2(trackCursor.getInt(beacon2Lat), trackCursor.getInt(beacon2Lng));
                }
                boolean update_ui = false;
                // Distance is stored in metres and shown in km; ascent is updated only after at
                // least 5 m more distance. Example: 1.230 km to 1.234 km is 0.004, so no ascent
                // step.
                double dist = (double) trackCursor.getFloat(totalDistance)/1000;
                if((dist - tempDist) > 0.005){
                    update_ui = true;
                    tempDist = dist;
                }
                // The pattern pads to two integer and two decimal digits, for example 1.5 becomes
                // 01.50.
                DecimalFormat decimalFormat = new DecimalFormat("00.00");
                String distText = decimalFormat.format(dist);
                textViewWorkoutDist.setText(distText);
                if(Consts.selectRouteInfo != null){
                    double distLeft = Consts.selectRouteInfo.getDist() - dist;
                    String distLeftText = decimalFormat.format(distLeft) + "km";
                    textViewRouteDist.setText(distLeftText);
                }
                String msgAscent = "--";
                String addAscent = "0m";
                Location location = _provider_util.getLastLocation();
                if(location != null) {
                    if (location.hasAltitude()) {
                        double altVal = location.getAltitude();
                        msgAscent = String.format("%.1fm", altVal);
                        if(update_ui){
                            if(tempAltitude != 0.0){
                                // The first altitude only sets the base (the 0.001 marker gives a
                                // zero diff). Example: 100 m then 105 m adds 5 to ascentAdd; then
                                // 102 m adds 3 to ascentSub.
                                double altDiff = tempAltitude == 0.001 ? 0 : altVal - tempAltitude;
                                if(altDiff > 0){
                                    ascentAdd += altDiff;
                                }else{
                                    ascentSub -= altDiff;
                                }
                                tempAltitude = altVal;
                                hikingTrackSummary.ascentAdd = ascentAdd;
                                hikingTrackSummary.ascentSub = ascentSub;
                            }
                        }
                        // Altitude max and min are kept on every refresh that has an altitude, not
                        // only after a distance step.
                        hikingTrackSummary.updateAltMaxMin(altVal);
                    }
                }
                textViewWorkoutAscent.setText(msgAscent);
                if(ascentAdd > 0){
                    addAscent = String.format("%.1fm", ascentAdd);
                    if(Consts.selectRouteInfo != null){
                        double altLeft = Consts.selectRouteInfo.getAscent() - ascentAdd;
                        String altAddText = altLeft + "m";
                        textViewRouteAscent.setText(altAddText);
                    }
                }
                textViewWorkoutAscentAdd.setText(addAscent);
            }
        } finally {
            if(trackCursor != null) trackCursor.close();
        }
        // With a selected track, the map line is redrawn in the background at most every 10
        // seconds.
        if(trackData._selected_track != null) {
            Time now = new Time();
            now.setToNow();
            long current_time = now.toMillis(true);
            if(current_time - _last_update_track_time > 10*1000) {
                new TrMapTrackTask(getActivity(), _provider_util, trackData, _mygmap_frg, _stat_view).execute();
                _last_update_track_time = current_time;
            }
        }
    }

    /**
     * Builds the record from the stored track: time at least 1 second, distance in km rounded to
     * two places, for example 12345 m gives 12.35, and 0 becomes 0.001 so it is never zero. Photos
     * pair with peak ids by index, which tempPic keeps in step.
     */
    public void createTrainingRecord(long id) {
        Log.e(TAG, "createTrainingRecord: " + id);
        if (_tr == null)
            _tr = new TrainingRecord();
        if (_sport_track != null) {
            _provider_util.getTrackPoints(_sport_track, -1);
            _tr._workout_type = workoutType;
            _tr._cond_type = mwPref.getWorkoutCondType();
            _tr._date_time_utc = _sport_track.getStartTime();
            _tr._time_interval = _sport_track.getTotalTime()/1000;
            if(_tr._time_interval == 0)
                _tr._time_interval = 1;
            if(hikingTrackSummary != null) {
                hikingTrackSummary.startTime
                        = Consts.getDateFormatWithType(_tr._date_time_utc / 1000, 1);
                hikingTrackSummary.finishTime
                        = Consts.getDateFormatWithType((_tr._date_time_utc / 1000) + _tr._time_interval, 1);
            }
            double dis = Math.round(_sport_track.getTotalDistance()/1000.0*100.0)/100.0;
            if(dis == 0) dis = 0.001;
            _tr._distance_km = dis;
            _tr._place = workoutName;
            for(int i=0 ; i<workoutPic.size() ; i++){
                PhotoItem photoItem = new PhotoItem();
                photoItem.urlThumbnail = workoutPic.get(i);
                photoItem.peakId = peakIds.get(i);
                Log.e(TAG, "urlThumbnail>> " + photoItem.urlThumbnail + ", peakId>> " + photoItem.peakId);
                _tr.addPhoto(photoItem);
            }
            if(hikingTrackSummary != null) {
                hikingTrackSummary.totalTime = _tr._time_interval;
                hikingTrackSummary.totalDist = dis;
            }
        }else {
            Log.e(TAG, "_sport_track null");
            _tr._date_time_utc = _tr_time_stamp;
            _tr._time_interval = 1;
        }
        doCreateTraining(id);
    }

    /**
     * Inserts one Training per workout, since _training stays set until resetVar. Status is 1 when
     * a timestamp exists. The new row id is read back from the provider, stored as indoor false,
     * and used to save the summit peak for that training.
     */
    void doCreateTraining(long trackid){
        Log.e(TAG, "doCreateTraining>> " + trackid);
        if(_training == null) {
            _training = new Training(0);
            Log.e(TAG, "_tr_time_stamp>> " + _tr_time_stamp);
            if(_tr_time_stamp > 0) {
                _training.setTrStatus(1);
            }else{
                _training.setTrStatus(0);
            }
            _training.setWorkoutType(_tr._workout_type);
            _training.setCondType(_tr._cond_type);
            _training.setTimeDiff(Consts.getCurrentTimeDiff());
            _training.setCadence(_tr.cadence);
            _training.setDateTime(_tr._date_time_utc);
            _training.setDistance(_tr._distance_km);
            _training.setInterval(_tr._time_interval);
            _training.setStatus(_tr._status);
            _training.setWeather(_tr._weather);
            _training.setPlace(_tr._place);
            _training.setViewLevel(mwPref.getUserPrivacy());
            _training.setShoesId(_tr._shoed_id);
            _training.setDescription(_tr._description);
            if(trackid >= 0)
                _training.setTrackId(trackid);

            if(_tr._photos != null && _tr._photos.size() > 0) {
                _training.setPhotoItems(_tr._photos);
                for(PhotoItem pi : _tr._photos){
                    Log.e(TAG, "setPhotoItems>> " + pi.urlThumbnail + ", peakId>> " + pi.peakId);
                }
            }
            _training.setTrTimeStamp(_tr_time_stamp);
            Log.e(TAG, "insertTraining");
            _provider_util.insertTraining(_training);
            long train_id = _provider_util.getLastTrainingId();
            Log.e(TAG, "getLastTrainingId 1>> " + train_id);
            if (mwPref != null) {
                mwPref.setTrainingIndoorStatus(train_id, false);
            }
            _training.setId(train_id);
            _recording_training_id = _provider_util.getLastTrainingId();
            Log.e(TAG, "getLastTrainingId 2>> " + _recording_training_id);
            tempMap(_recording_training_id);
        }else{
            Log.e(TAG, "training != null");
        }
    }

    /**
     * The peak is kept against the training only when one was picked near the user.
     */
    private void tempMap(long trainId){
        Log.e(TAG, "tempMap>> " + trainId);
        if(Consts.nearMap != null){
            mwPref.tempMap(trainId, Consts.nearMap);
        }
    }

    /**
     * Does nothing before onAttach has set the input manager.
     */
    public void hideSearchList() {
        if(inputMethodManager != null){
            inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
            searchEditText.setText("");
            layoutSearchResultFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                Log.e(TAG, "onActivityResult, fileUri>> " + fileUri + ", tempFilePath>> " + tempFilePath);
                if(fileUri != null) {
                    String imagePath = fileUri.getPath();
                    tempPic(imagePath);
                }
                if(tempFilePath != null){
                    tempPic(tempFilePath);
                }
                checkNow = false;
            }
        }
    }

    /**
     * Paths and peak ids are added together so createTrainingRecord can pair them by index.
     */
    private void tempPic(String imagePath){
        workoutPic.add(imagePath);
        peakIds.add(nearPeakId);
        Log.e(TAG, "workoutPic>> " + workoutPic.size() + ", peakIds>> " + peakIds.size());
    }

    /** Create a file Uri for saving an image or video */
    private Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a File for saving an image or video */
    private File getOutputMediaFile(int type){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                "HikingMap"), "Pictures");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.e(TAG, "Failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }
    String tempFilePath;
    /**
     * createTempFile adds a unique part between prefix and suffix; the path is kept in
     * tempFilePath because the camera result does not return it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        String imageFilePath = image.getAbsolutePath();
        tempFilePath = imageFilePath;
        Log.e(TAG, "createImageFile imageFilePath: " + imageFilePath);
        return image;
    }

    long nearPeakId = 0;
    boolean testTopShot = false;
    /**
     * Searches the local peaks in a small box around the last fix and returns the nearest name by
     * straight-line distance. It also sets Consts.nearMap and nearPeakId, clearing nearMap first;
     * with no fix, database, match or name it returns null.
     */
    private String nearPeak(){
        if(Consts.lastLocation != null){
            if(dbMyTrack != null) {
                Consts.nearMap = null;
                double lat = Consts.lastLocation.getLatitude();
                double lng = Consts.lastLocation.getLongitude();
                if(testTopShot){
                    lat = 24.7665291;
                    lng = 121.1189650;
                }
                LatLng latLng = new LatLng(lat, lng);
                double range = 0.0005;
                LatLngBounds latLngBounds = Consts.generateBounds(latLng, range);
                ArrayList<TrainingRecord.Map> maps = dbMyTrack.searchPeak(latLngBounds);
                String peakName = "";
                float minDist = 0;
                for(TrainingRecord.Map map : maps) {
                    String name = map.getOsmName();
                    LatLng targetLatLng = map.getLatLngMarker();
                    float[] results = new float[1];
                    Location.distanceBetween(lat, lng, targetLatLng.latitude, targetLatLng.longitude, results);
                    float dist = results[0];
                    Log.e(TAG, "和 " + name + " 距離 " + dist);
                    // minDist 0 marks that no candidate has been taken yet, so the first peak is
                    // always kept.
                    if (minDist == 0) {
                        minDist = dist;
                        peakName = name;
                        Consts.nearMap = map;
                        nearPeakId = map.getRecord_id();
                    } else {
                        if (dist < minDist) {
                            minDist = dist;
                            peakName = name;
                            Consts.nearMap = map;
                            nearPeakId = map.getRecord_id();
                        }
                    }
                }
                if(!TextUtils.isEmpty(peakName)){
                    return peakName;
                }
            }
        }
        return null;
    }

    /**
     * Without location permission it only asks for it; with permission it requests fresh updates
     * and makes the map follow the user.
     */
    private void requestMyLocation() {
        if(!UtilsMgr.checkPermissions(mContext, Consts.REQUEST_PERMISSION_LOCATION)){
            UtilsMgr.requestPermissions(mContext, Consts.REQUEST_PERMISSION_LOCATION);
        }else{
            if(_gd_location != null) {
                _gd_location.requestUpdateLoc();
                monitorPosition(true, "requestMyLocation");
            }
        }
    }

    /**
     * Uses GdLocation's current fix as if it had just arrived; it dereferences _gd_location, set
     * in onCreate.
     */
    private void requestUpdateLocationM(){
        Location location = _gd_location.getLocation();
        if(location != null) {
            locationChangeDistance(location);
            if (_mygmap_frg != null){
                final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _mygmap_frg.updateLocation(latLng);
                    }
                });
            }
        }
    }

    /**
     * With rationale, an explanation is shown and the background permission is asked for once it
     * is read. Otherwise the user picks opening this app's settings or starting now, which records
     * only while the app stays in the foreground.
     */
    private void showBackgroundLocationTip(boolean rationale) {
        if(rationale) {
            FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
            DialogFragmentMessage frag = new DialogFragmentMessage();
            frag.setDisplayContent("確保紀錄功能正常運作，位置權限請選擇'一律允許'");
            frag.setMessageReadListener(new DialogFragmentMessage.MessageReadListener() {
                @Override
                public void messageReadDone() {
                    UtilsMgr.requestPermissions(mContext, Consts.REQUEST_PERMISSION_BACKGROUND_LOCATION);
                }
            });
            frag.show(ft, TAG);
        }else{
            FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
            SimpleConfirmDialogFragment simpleConfirmDialogFragment = new SimpleConfirmDialogFragment();
            simpleConfirmDialogFragment.setDisplayContent("建議至應用程式變更位置權限。\n若直接開始請確保APP保持前景運作。", "設定", "開始");
            simpleConfirmDialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
                @Override
                public void onClick(boolean confirm) {
                    if(confirm){
                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.parse("package:" + mContext.getPackageName()));
                        startActivity(i);
                    }else{
                        startWorkout();
                    }
                }
            });
            simpleConfirmDialogFragment.show(ft, TAG);
        }
    }

    private void initReceiver(){
        Log.e(TAG, "initReceiver");
        intentFilterPermission = new IntentFilter();
        intentFilterPermission.addAction("BC_ACTION_PERMISSION");
        intentFilterPermission.addAction("BC_TOP_SHOT");
        intentFilterPermission.addAction("PREF_FRAG_REMOVE");
        permissionReceiver = new PermissionReceiver();
    }

    /**
     * A summit record is made only when no workout is running and a nearby peak is known; the user
     * is then offered to keep shooting.
     */
    private void shotHandle(String imagePath){
        if(!(isWorkoutStart || Consts.nearMap == null)){
            Log.e(TAG, "create top record.");
            fakeRecord(Consts.nearMap, imagePath);
            keepShootDialog();
        }

    }

    private void keepShootDialog(){
        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment confirmDialogFragment = new SimpleConfirmDialogFragment();
        confirmDialogFragment.setDisplayContent(mContext.getString(R.string.item_keep_shooting), null, null);
        confirmDialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean confirm) {
                if(confirm){
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.PICTURE, true, true, Consts.nearMap);
                }
            }
        });
        confirmDialogFragment.show(ft, TAG);
    }

    private void registerPermissionReceiver(){
        Log.e(TAG, "registerPermissionReceiver");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
        mContext.registerReceiver(permissionReceiver, intentFilterPermission, Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterPermissionReceiver(){
        Log.e(TAG, "unregisterPermissionReceiver");
        try {
            // Unregistering a receiver that was not registered throws IllegalArgumentException;
            // any exception is caught so onPause cannot fail here.
            mContext.unregisterReceiver(permissionReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds the distance in metres from the previous fix to distSum; the first fix only becomes
     * Consts.lastLocation.
     */
    private void locationChangeDistance(Location newLocation){
        if(Consts.lastLocation != null) {
            float[] results = new float[1];
            Location.distanceBetween(Consts.lastLocation.getLatitude(), Consts.lastLocation.getLongitude(),
                    newLocation.getLatitude(), newLocation.getLongitude(), results);
            distSum += results[0];
            Log.e(TAG, "locationChangeDistance: " + results[0] + ", distSum: " + distSum);
        }
        Consts.lastLocation = newLocation;
    }

}
