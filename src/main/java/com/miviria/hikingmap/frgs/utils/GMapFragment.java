/*
 * Wraps the GoogleMap of a SupportMapFragment and draws training tracks, routes, peak, POI, way,
 * uploaded-track and medal markers on it, plus a current-location marker whose icon turns with the
 * compass heading. The constructor asks for the map asynchronously and looks up the sensors.
 * onMapReady stores the map, applies the saved map type and style, builds the reusable marker
 * views and, only if turnOnZoomListener(true) came first, installs camera and marker listeners. So
 * setFrom and turnOnZoomListener must be called before the map is ready, and most drawing methods
 * return early while googleMap is null. Drawn objects are kept in shared lists and id lists, which
 * the camera-idle listener and the clean methods empty as the zoom drops, so later draw calls can
 * add them again.
 */
package com.miviria.hikingmap.frgs.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.datas.CustomerMarker;
import com.miviria.hikingmap.datas.Medal;
import com.miviria.hikingmap.datas.MwMap;
import com.miviria.hikingmap.datas.MwMapCheckPoint;
import com.miviria.hikingmap.datas.PeakInfo;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.MapBoundsHelper;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.locations.MyLocation;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.File;
import java.util.ArrayList;

/**
 * Not an Android Fragment itself: it holds a SupportMapFragment, receives that fragment's map
 * through onMapReady, and is registered as the listener for accelerometer and magnetometer events.
 */
public class GMapFragment implements OnMapReadyCallback, SensorEventListener {

    private static final String TAG = GMapFragment.class.getSimpleName();
    /**
     * Always false, so every guarded Log.d call below is skipped.
     */
    private static final Boolean DEBUG = false;

    /**
     * Origin codes passed to setFrom; isNewFrag treats 1, 2 and 4 as the callers that get the
     * item_marker_poi layout for getMarkerV2 markers.
     */
    public final static int FROM_RACEWAY = 1;
    public final static int FROM_MAP_FRAG = 2;
    public final static int FROM_TRACK_SUMMARY = 3;
    public static final int FROM_HIKING_ROUTE = 4;
    public static final int FROM_PEAK_PAGE = 5;

    private static final int BOUND_PADDING = 100; // offset from edges of the map in dp

    Context _ctx;

    /**
     * Each track-drawing method removes all three lines before it draws, and stores its new line
     * in _track_pl_out.
     */
    Polyline _track_pl;
    Polyline _track_pl_in;
    Polyline _track_pl_out;
    PolylineOptions plo;

    /**
     * Start and end markers are added only while these are null, so repeated draws keep the first
     * S and E markers until clearMap removes them and resets them to null.
     */
    Marker _start_marker;
    Marker _end_marker;
    View _map_view;
    /**
     * Set on the first global layout of the map view, so the pending bounds move in onViewCreated
     * runs once.
     */
    boolean _map_view_created = false;
    boolean _zoom_to;
    /**
     * Pending bounds camera update set by showMwMap, showMap and showRouteMap; the map-loaded
     * callback applies it and sets it back to null.
     */
    CameraUpdate _zoom_bound;
    /**
     * showTrack adds its S and E markers only while this is true.
     */
    boolean showMarkerStartEnd = false;

    /**
     * Visibility modes for the pace and distance rows of the getMarkerV2 view; set through
     * setMarkerStyle.
     */
    public static final int MARKER_DISTANCE_ONLY = 1;
    public static final int MARKER_SHOW_ALL = 2;
    public static final int MARKER_SHOW_NOTHING = 3;

    SupportMapFragment _gmap_frg;
    private GoogleMap googleMap = null;

    /**
     * Set through createEndMarker; showTrack and showMap add the E marker at the last point only
     * when it is true.
     */
    boolean _create_end_marker = false;
    RelativeLayout relativeLayoutMarkerPaceItem;
    RelativeLayout relativeLayoutMarkerDistanceItem;
    TextView textViewPace;
    TextView textViewTitle;
    TextView textViewPeakName;
    ImageView imageViewPeak;

    /**
     * Built once in initMarkerView and reused by every getMarkerV2 call, which rewrites its texts
     * and visibility and then draws it into a new bitmap.
     */
    View viewOfMarker;
    View viewOfMarkerNew;

    static final int MARKER_WIDTH_DIP = 27; // Marker icon width/height
    /**
     * The constructor replaces each of these dp defaults with its pixel value, so after
     * construction they hold pixels.
     */
    int _marker_width = MARKER_WIDTH_DIP;
    static final int POLY_WIDTH_DIP = 8;
    int _poly_width = POLY_WIDTH_DIP; // route width

    static final int POLY_IN_WIDTH_DIP = 3; // Track line width
    int _poly_in_width = POLY_IN_WIDTH_DIP; // Track line width

    static final int POLY_OUT_WIDTH_DIP = 10; // Track line outline width
    int _poly_out_width = POLY_OUT_WIDTH_DIP; // route outline width

    /**
     * Read by isNewFrag when initMarkerView runs during onMapReady, so it must be set before the
     * map is ready.
     */
    private int fromFragment = 0;
    int markerStyle = MARKER_DISTANCE_ONLY;
    /**
     * Counts retries while the map is not ready; showMyMap and showMyMapNew share it and it is
     * never reset, so at most three delayed retries happen over the object's life.
     */
    private int showMapCount = 0;

    /**
     * Way and hiking polylines plus uploaded tracks; cleanMapUi, the camera-idle listener and
     * showMyMapNew remove and empty it.
     */
    private ArrayList<Polyline> polylines = new ArrayList<>();
    /**
     * Record ids whose polylines are drawn, so showMyMap and showMyMapNew draw each record's line
     * once until the list is cleared together with polylines.
     */
    private ArrayList<Long> rids = new ArrayList<>();
    /**
     * peakIds, poiIds and trackIds play the same role for peak markers, POI markers and uploaded
     * tracks in showMyMap.
     */
    private ArrayList<Long> peakIds = new ArrayList<>();
    private ArrayList<Long> poiIds = new ArrayList<>();
    private ArrayList<Long> trackIds = new ArrayList<>();
    private ArrayList<CustomerMarker> markersPeak = new ArrayList<>();
    private ArrayList<CustomerMarker> markersPoi = new ArrayList<>();
    private ArrayList<CustomerMarker> markersWay = new ArrayList<>();
    private ArrayList<Marker> medalMarkers = new ArrayList<>();
    private ArrayList<Medal> medalArrayList = new ArrayList<>();

    private Marker markerLocation = null;
    /**
     * Camera zoom as of the last camera-idle event; it starts at 0 and changes only in that
     * listener, which exists only when zoom listening was turned on before the map was ready.
     */
    private float mapZoom = 0f;
    /**
     * Last whole kilometre labelled by showMap when no lap data exists; reset at the start of each
     * showMap loop.
     */
    private int tempDist = 0;
    private LinearLayout layoutWaiting = null;
    private MwPref mwPref = null;
    /**
     * The peak and way values also act as a type tag: createMarker picks the way background when
     * the value equals ALPHA_WAY.
     */
    private float ALPHA_PEAK = 0.9f;
    private float ALPHA_WAY = 0.6f;
    private float ALPHA_POI = 0.7f;

    private SensorManager mSensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * The context must be an Activity, because initMarkerView later casts it to read display
     * metrics; mwPref is taken only from an MWMainActivity and stays null otherwise, which turns
     * off the saved map type and the medal methods.
     */
    public GMapFragment(Context ctx, SupportMapFragment frg) {
        _ctx = ctx;
        if (ctx instanceof MWMainActivity) {
            MWMainActivity activity = (MWMainActivity) ctx;
            mwPref = activity.getPref();
        }

        _gmap_frg = frg;

        // googleMap is always null in a new object, so the map is always requested here and
        // arrives later through onMapReady.
        if (googleMap == null) {
            Log.e(TAG, "GMapFragment>> getMapAsync");
            frg.getMapAsync(this);
        }

        // Pixel sizes are computed once here from the dp constants.
        _marker_width = UtilsMgr.dpToPixel(ctx, MARKER_WIDTH_DIP);
        _poly_width = UtilsMgr.dpToPixel(ctx, POLY_WIDTH_DIP);
        _poly_in_width = UtilsMgr.dpToPixel(ctx, POLY_IN_WIDTH_DIP);
        _poly_out_width = UtilsMgr.dpToPixel(ctx, POLY_OUT_WIDTH_DIP);
        // Sensors are only looked up here; events arrive only after registerSensor.
        initSensor();
    }

    /**
     * While true, updateLocation moves the camera to each new position; a gesture or API animation
     * camera move sets it back to false in the listener built by initMapListener.
     */
    public void setMonitorCurrentLoc(boolean status) {
        Log.e(TAG, "setMonitorCurrentLoc: " + status);
        monitorCurrentLoc = status;
    }

    private boolean zoomStatus = false;

    /**
     * Read only once, in initMapListener during onMapReady, so a change made after the map is
     * ready has no effect.
     */
    public void turnOnZoomListener(boolean status) {
        zoomStatus = status;
    }

    private GMapListener listener = null;
    private GMapListener listenerHiking = null;

    /**
     * listener receives zoomUpdate and onMarkerClickPeak in the normal mode; listenerHiking
     * receives updateZoomUpdate, onZoomChange and onMarkerClickMedal. A tagged marker click goes
     * to both when both are set.
     */
    public void setMapListener(GMapListener listener) {
        this.listener = listener;
    }

    public void setMapListenerNew(GMapListener listener) {
        this.listenerHiking = listener;
    }

    /**
     * Callbacks from the camera-idle and marker-click listeners; every tag passed is the marker
     * tag turned into a String.
     */
    public interface GMapListener {
        void zoomUpdate(Float aFloat, CameraPosition cameraPosition, LatLngBounds latLngBounds);

        void updateZoomUpdate(Float aFloat);
        void onMarkerClickPeak(String tag);
        void onMarkerClickMedal(String tag);
        void onZoomChange(ArrayList<Long> rids);
    }

    /**
     * Layout shown while markerToTrack runs and hidden when it ends, through zoomEvent.
     */
    public void keepLayout(LinearLayout layoutWaiting) {
        this.layoutWaiting = layoutWaiting;
    }

    /**
     * A device without one of these sensors leaves that field null; the manager itself can also be
     * null, and both register and unregister then do nothing.
     */
    protected void initSensor() {
        // Obtain references to the SensorManager and the Accelerometer sensor
        mSensorManager = (SensorManager) _ctx.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    /**
     * Events come at the SENSOR_DELAY_GAME rate until unregisterSensor removes this listener from
     * both sensors at once.
     */
    public void registerSensor() {
        Log.e(TAG, "registerSensor");
        if (mSensorManager != null) {
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterSensor() {
        Log.e(TAG, "unregisterSensor");
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Latest readings of each sensor; both start as zero-filled arrays so the rotation step can
     * run from the first event.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticFieldValues = new float[3];
    /**
     * Static, so every instance shares the last heading and the last heading that caused a redraw.
     */
    private static float azimuth = 0.0f;
    private static float azimuthPre = 0.0f;
    /**
     * Number of events skipped since the last redraw; used to force a redraw after a long run of
     * small changes.
     */
    private int calCnt = 0;
    /**
     * Last position passed to updateLocation, so a heading change can redraw the location marker
     * without a new fix.
     */
    private LatLng lastLatlng = null;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event updates only its own sensor's reading; the heading is then recomputed from
        // both latest readings.
        int sensorType = event.sensor.getType();
        switch (sensorType)
        {
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticFieldValues = event.values;
                break;
            case Sensor.TYPE_ACCELEROMETER:
                accelerometerValues = event.values;
                break;
        }
        if (accelerometerValues != null && magneticFieldValues != null)
        {
            float R[] = new float[9];
            // getRotationMatrix reports false when it cannot derive a rotation from the two
            // vectors, and the event is then dropped.
            boolean success = SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);

            if (success)
            {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // orientation[0] is in radians from -pi to pi; negative degrees are moved up by
                // 360 and the result is floored. Example: -0.5 rad gives -28.65, then 331.35, then
                // 331.
                azimuth = (float)Math.toDegrees(orientation[0]);
                azimuth = azimuth >= 0 ? azimuth : 360 + azimuth;
                azimuth = (float) Math.floor(azimuth);
                // Small changes are skipped: with a previous heading of 100, a new 120 (difference
                // 20) is skipped, while 140 (difference 40) redraws. A change across north, such
                // as 355 to 5, counts as 350 and always redraws. When calCnt reaches 5000 after a
                // long run of skips, the next event redraws anyway. A previous heading of exactly
                // 0 never skips.
                if (azimuthPre != 0f) {
                    if (Math.abs(azimuth - azimuthPre) <= 30f && calCnt % 5000 != 0) {
                        calCnt++;
                        return;
                    }
                }

                // The heading that caused a redraw becomes the reference, and the skip counter
                // restarts from 1 after the increment below.
                azimuthPre = azimuth;
                calCnt = 0;
                // The location marker is redrawn with the new rotation only after updateLocation
                // has stored a position.
                if (lastLatlng != null) {
                    updateLocation(lastLatlng);
                }
                calCnt++;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    public void createEndMarker(boolean b) {
        _create_end_marker = b;
    }

    public void setFrom(int from) {
        Log.e(TAG, "setFrom>> " + from);
        this.fromFragment = from;
    }

    /**
     * Must run after the fragment has created its view, since getView is used without a null
     * check. The layout listener stays attached, but the flag lets it act only on the first
     * layout. _zoom_bound is set only after googleMap was already used, so the map exists whenever
     * this move happens.
     */
    public void onViewCreated() {

        View view = _gmap_frg.getView();
        if (view.getViewTreeObserver().isAlive()) {

            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (!_map_view_created) {
                        _map_view_created = true;

                        if (_zoom_to && _zoom_bound != null) {
                            googleMap.moveCamera(_zoom_bound);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called once from onMapReady. Every caller first inflates item_marker, and the callers
     * counted by isNewFrag then replace it with item_marker_poi, so the row and text fields always
     * point into the view that getMarkerV2 draws.
     */
    private void initMarkerView() {
        viewOfMarker = ((LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_marker, null);
        relativeLayoutMarkerPaceItem = viewOfMarker.findViewById(R.id.markerItem_paceLayout);
        relativeLayoutMarkerDistanceItem = viewOfMarker.findViewById(R.id.markerItem_distanceLayout);
        textViewPace = viewOfMarker.findViewById(R.id.markerItem_paceText);
        textViewTitle = viewOfMarker.findViewById(R.id.markerItem_titleText);
        Log.e(TAG, "initMarkerView: " + fromFragment);
        if (isNewFrag()) {
            viewOfMarker = ((LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_marker_poi, null);
            relativeLayoutMarkerPaceItem = viewOfMarker.findViewById(R.id.itemMarkerPoi_paceLayout);
            relativeLayoutMarkerDistanceItem = viewOfMarker.findViewById(R.id.itemMarkerPoi_distanceLayout);
            textViewPace = viewOfMarker.findViewById(R.id.itemMarkerPoi_paceText);
            textViewTitle = viewOfMarker.findViewById(R.id.itemMarkerPoi_name);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) _ctx).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        viewOfMarker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // The plain pixel counts passed to measure carry no MeasureSpec mode bits, so they act as
        // UNSPECIFIED specs and the view measures to its content; getMarkerV2 sizes its bitmaps
        // from that measured size.
        if (isNewFrag()) {
            width = 150;
            height = 50;
        }
        viewOfMarker.measure(width, height);
        viewOfMarker.layout(0, 0, width, height);
        viewOfMarker.buildDrawingCache();

        initNewMarker();
    }

    /**
     * Sizes are converted with mwPref, which is set only when the context is an MWMainActivity,
     * and otherwise with UtilsMgr. The context must also be an Activity for the display metrics.
     */
    private void initNewMarker() {
        viewOfMarkerNew = ((LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_marker_peak, null);
        textViewPeakName = viewOfMarkerNew.findViewById(R.id.itemMarkerPeak_name);
        imageViewPeak = viewOfMarkerNew.findViewById(R.id.itemMarkerPeak_image);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) _ctx).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        viewOfMarkerNew.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int width = mwPref != null ? (int) mwPref.convertDpToPixel(displayMetrics.widthPixels) : UtilsMgr.dpToPixel(_ctx, displayMetrics.widthPixels);
        int height = mwPref != null ? (int) mwPref.convertDpToPixel(displayMetrics.heightPixels) : UtilsMgr.dpToPixel(_ctx, displayMetrics.heightPixels);
        viewOfMarkerNew.measure(width, height);
        viewOfMarkerNew.layout(0, 0, width, height);
        viewOfMarkerNew.buildDrawingCache();
    }

    /**
     * FROM_TRACK_SUMMARY, FROM_PEAK_PAGE and the unset value 0 keep the item_marker layout.
     */
    private boolean isNewFrag() {
        return fromFragment == FROM_RACEWAY || fromFragment == FROM_MAP_FRAG || fromFragment == FROM_HIKING_ROUTE;
    }

    /**
     * Returns null when there is no wrapped fragment, and also while that fragment has no view
     * yet.
     */
    public View getView() {
        if (_gmap_frg != null)
            return _gmap_frg.getView();

        return null;
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    private float zoomLast = 0f;


    /**
     * Does nothing until the map is ready. With zoomTo, the camera jumps to the location first and
     * then animates to zoom 14 over 100 ms, so the zoom change starts from the new centre.
     */
    public void setMyLocation(Location location, boolean zoomTo)
    {
        if (_gmap_frg == null || googleMap == null) {
            return;
        }

        if (zoomTo)
        {
            CameraUpdate cameraUpdate= CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),location.getLongitude()));
            googleMap.moveCamera(cameraUpdate);
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 100, null);
        }
        // Without fine or coarse location permission, REQUEST_PERMISSION_LOCATION is sent and the
        // map settings below are not applied. The built-in location layer stays off even when
        // permission is granted.
        if (ActivityCompat.checkSelfPermission(_ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(_ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            UtilsMgr.requestPermissions(_ctx, Consts.REQUEST_PERMISSION_LOCATION);
            return;
        }
        googleMap.setMyLocationEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * Removes only the track polylines; markers, including the start and end markers, stay on the
     * map.
     */
    public void clearMapData() {
        if (_track_pl != null) {
            _track_pl.remove();
            _track_pl = null;
        }
        if (_track_pl_in != null) {
            _track_pl_in.remove();
            _track_pl_in = null;
        }
        if (_track_pl_out != null) {
            _track_pl_out.remove();
            _track_pl_out = null;
        }
    }

    /**
     * Draws nothing unless the wrapped fragment is attached, since string resources are read from
     * it for the S and E marker titles.
     */
    public void showTrack(Track track, boolean zoomToBounds) {

        Log.e(TAG, "showTrack");
        if (track == null || _gmap_frg == null || googleMap == null)
            return;

        if (!_gmap_frg.isAdded()) {
            return;
        }

        if (_track_pl != null) {
            _track_pl.remove();
            _track_pl = null;
        }
        if (_track_pl_in != null) {
            _track_pl_in.remove();
            _track_pl_in = null;
        }
        if (_track_pl_out != null) {
            _track_pl_out.remove();
            _track_pl_out = null;
        }

        // Beacon line
        if (track.getBeacon1Lat() != 0) {

            ArrayList<LatLng> coordinates = new ArrayList<>();
            coordinates.add(new LatLng(track.getBeacon1Lat() / 1E6, track.getBeacon1Lon() / 1E6));
            coordinates.add(new LatLng(track.getBeacon2Lat() / 1E6, track.getBeacon2Lon() / 1E6));
            PolylineOptions options = new PolylineOptions().addAll(coordinates).width(3).color(Color.YELLOW).geodesic(false);
            googleMap.addPolyline(options);
        }
        // The location list must not be null; null entries inside it are skipped and leave no gap
        // in the line.
        ArrayList<MyLocation> locations = track.getLocations();
        Log.e(TAG, "getLocations>> " + locations.size());

        ArrayList<LatLng> coordinates = new ArrayList<LatLng>();
        for (int i = 0; i < locations.size(); i++) {
            MyLocation trackLocation = locations.get(i);
            if (trackLocation != null) {
                if (showMarkerStartEnd) {
                    if (i == 0 && _start_marker == null) {
                        _start_marker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(trackLocation.getLatitude(), trackLocation.getLongitude()))
                                .title(_gmap_frg.getResources().getString(R.string.start))
                                .icon(getMarkerV2("S", null)));
                    }
                    if (i == locations.size() - 1
                            && _create_end_marker
                            && _end_marker == null) {
                        _end_marker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(trackLocation.getLatitude(), trackLocation.getLongitude()))
                                .title(_gmap_frg.getResources().getString(R.string.finish))
                                .icon(getMarkerV2("E", null)));
                    }
                }
                coordinates.add(new LatLng(trackLocation.getLatitude(), trackLocation.getLongitude()));
            }
        }

        // Draw Polyline
        PolylineOptions options = new PolylineOptions().addAll(coordinates).width(_poly_out_width).color(Color.BLUE).geodesic(true);
        _track_pl_out = googleMap.addPolyline(options);
    }

    /**
     * Checkpoint markers are added without being stored, so the clear methods in this class do not
     * remove them; only the route line is replaced on the next draw.
     */
    public void showMwMap(MwMap mwMap, boolean zoomToBounds) {
        if ((mwMap == null) || (_gmap_frg == null) || (googleMap == null)) {
            return;
        }
        googleMap.getUiSettings().setZoomControlsEnabled(false);

        if (_track_pl != null) {
            _track_pl.remove();
            _track_pl = null;
        }
        if (_track_pl_in != null) {
            _track_pl_in.remove();
            _track_pl_in = null;
        }
        if (_track_pl_out != null) {
            _track_pl_out.remove();
            _track_pl_out = null;
        }

        ArrayList<LatLng> points = mwMap.latLngArrayList;
        ArrayList<MwMapCheckPoint> checkPoints = mwMap.checkPoints;
        if (checkPoints!= null && checkPoints.size() > 0) {
            for (int i=0; i < checkPoints.size(); i++) {
                MwMapCheckPoint point = checkPoints.get(i);
                googleMap.addMarker(new MarkerOptions().position(point.getLatLng()).anchor(0.5f, 1)
                        .icon(getMarkerV2(point.getNamePoint(), null)));
            }
        }
        // latLngArrayList must not be null, as addAll iterates it.
        _track_pl_out = googleMap.addPolyline(new PolylineOptions().addAll(points).width(_poly_out_width).color(Color.RED).geodesic(true));

        // bounds must hold two corners; the camera move waits for the map-loaded callback, because
        // a bounds update with padding needs the map view to have a size.
        if (zoomToBounds) {
            LatLngBounds.Builder bld = new LatLngBounds.Builder();
            bld.include(mwMap.bounds[0]);
            bld.include(mwMap.bounds[1]);
            CameraUpdate u = CameraUpdateFactory.newLatLngBounds(bld.build(), UtilsMgr.dpToPixel(_ctx, BOUND_PADDING));
            _zoom_to = true;
            _zoom_bound = u;
            // The callback unregisters itself after the first run, and nulling _zoom_bound keeps a
            // later call from moving the camera to the same bounds again.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                if (_zoom_bound != null) {
                    googleMap.moveCamera(_zoom_bound);
                    _zoom_bound = null;

                    if (_gmap_frg.getView() != null)
                        _gmap_frg.getView().postInvalidate();
                }

                googleMap.setOnMapLoadedCallback(null);
                }
            });
        }
    }

    /**
     * Needs at least two coordinates, an _ets array at least as long as _coordinates (indexed in
     * step with it) and a non-null rec. Pace markers come from lap data when rec._ana has
     * lap_time_km, and whole-kilometre markers come from measured distance otherwise.
     */
    public void showMap(TrainingRecord.Map map, boolean zoomToBounds, TrainingRecord rec) {
        if (map == null || map._coordinates.size() < 2 || _gmap_frg == null || googleMap == null)
            return;

        googleMap.getUiSettings().setZoomControlsEnabled(false);

        double dis = map.avgSpeed;
        double min = map.avgSpeed;
        double hr = map.avgSpeed;
        double speed = map.avgSpeed;
        double cadence = map.avgSpeed;
        double power = map.avgSpeed;

        if (_track_pl != null) {
            _track_pl.remove();
            _track_pl = null;
        }
        if (_track_pl_in != null) {
            _track_pl_in.remove();
            _track_pl_in = null;
        }
        if (_track_pl_out != null) {
            _track_pl_out.remove();
            _track_pl_out = null;
        }

        // Markers
        if (true) {

            // Marker spacing grows with the number of laps: fewer than 20 gives a marker every 1
            // km, 20 to 49 every 5 km, 50 or more every 10 km. Example: 35 laps give update 5 and
            // distInt 5000 metres.
            int update = 1; // km between pace markers
            if (rec._ana != null && rec._ana.lap_time_km != null) {
                if (rec._ana.lap_time_km.length < 20) {
                    update = 1;
                } else if (rec._ana.lap_time_km.length < 50) {
                    update = 5;
                } else
                    update = 10;
            }
            int distInt = update * 1000;

            ArrayList<LatLng> coordinateArrayList = map._coordinates;
            ArrayList<LatLng> coordinateArrayListWP = new ArrayList<>();
            ArrayList<Integer> etsWP = new ArrayList<>();

            float _distance = 0f;
            int _time_accu = 0;
            LatLng latLngPre = null;
            int lapNo = 0;
            long lapCount = 0;
            int lenLatlng = coordinateArrayList.size();
            tempDist = 0;
            // Null coordinates are skipped without moving latLngPre, so distance is measured
            // across the gap from the last real point.
            for (int i = 0; i < lenLatlng; i++) {
                LatLng latlng = coordinateArrayList.get(i);
                int et = map._ets[i];
                if (latlng != null) {
                    // The first real point gets the S marker and starts the time total from its
                    // own ets instead of adding it.
                    if (latLngPre == null) {
                        _time_accu = map._ets[i]; // don't accumulate first point ets
                        if (_start_marker == null) {
                            _start_marker = googleMap.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 1)
                                    .icon(getMarkerV2("S", null)));
                        }

                        coordinateArrayListWP.add(latlng);
                        etsWP.add(et);
                    } else {
                        // The last point, when it gets an E marker, takes no distance and no pace
                        // marker.
                        if ((i == lenLatlng-1) && _create_end_marker && _end_marker == null) {
                            if (DEBUG) Log.d(TAG, "addMarker E");

                            _end_marker = googleMap.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 1)
                                    .icon(getMarkerV2("E", null)));

                            coordinateArrayListWP.add(latlng);
                            etsWP.add(et);
                        } else {
                            float[] results = new float[1];
                            // Distance between consecutive points in metres, added to the running
                            // total.
                            Location.distanceBetween(latLngPre.latitude, latLngPre.longitude, latlng.latitude, latlng.longitude, results);

                            _distance += results[0];
                            // A missing rec._ana is treated the same as missing lap data.
                            if (rec._ana == null || rec._ana.lap_time_km == null) {
                                // Without lap data, a marker is added for each new whole
                                // kilometre. tempDist is reset before the loop, so each call
                                // labels from the first kilometre.
                                int dist = (int) (_distance / 1000f);  // whole km covered
                                // A single step can cross more than one kilometre: going from 900
                                // m to 2,300 m gives dist 2, so only a marker labelled 2 is added
                                // and 1 is skipped.
                                if (dist > tempDist) {
                                    tempDist = dist;
                                    googleMap.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 1)
                                            .icon(getMarkerV2(String.valueOf(tempDist), "")));
                                }
                            } else {
                                // Example with update 5 and 35 laps: at 5,120 m a marker labelled
                                // 5 is added and 120 m carries over. Markers come for keys 5 to 30
                                // only, because key 35 is not below the lap count, and the
                                // remainder is kept even when no marker is added.
                                if (_distance / distInt >= 1f) {
                                    if (lapNo + update < rec._ana.lap_time_km.length) {
                                        coordinateArrayListWP.add(latlng);
                                        etsWP.add(map._ets[i]);
                                        lapCount = 0;
                                        // lap_time_km entries are treated as seconds by the
                                        // formats below; their average over the block is an
                                        // integer division, so 300, 310, 320, 330 and 340 give
                                        // 1600 / 5 = 320.
                                        for (int j = lapNo; j < lapNo + update; j++) {
                                            lapCount += rec._ana.lap_time_km[j];
                                        }

                                        String text = "";
                                        lapCount = lapCount / update;
                                        // Workout types 11 and 7 show 3600 divided by the average,
                                        // so an average of 300 shows 12.0; the others show minutes
                                        // and seconds padded to two characters, so 320 shows "
                                        // 5:20".
                                        if (rec._workout_type == 11 || rec._workout_type == 7) {
                                            double p = 3600.0 / lapCount;
                                            text = String.format("%.1f", p);
                                        } else
                                            text = String.format("%1$2d:%2$02d", (int) (lapCount / 60), (int) (lapCount % 60));

                                        int key = lapNo + update;
                                        googleMap.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 1)
                                                .icon(getMarkerV2(String.valueOf(key), text)));

                                        lapNo += update;
                                    }

                                    _distance %= distInt;
                                }
                            }
                        }
                        _time_accu += et;
                    }
                    // The previous point moves only on non-null coordinates.
                    latLngPre = latlng;
                }

            }
        }

        // Draw Polyline
        PolylineOptions options = new PolylineOptions().addAll(map._coordinates).width(_poly_out_width).color(Color.RED).geodesic(true);
        _track_pl_out = googleMap.addPolyline(options);

        // Same deferred bounds move as in showMwMap, using the two corners in _bounds.
        if (zoomToBounds) {
            LatLngBounds.Builder bld = new LatLngBounds.Builder();
            bld.include(map._bounds[0]);
            bld.include(map._bounds[1]);
            CameraUpdate u = CameraUpdateFactory.newLatLngBounds(bld.build(), UtilsMgr.dpToPixel(_ctx, BOUND_PADDING));
            _zoom_to = true;
            _zoom_bound = u;
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                if (_zoom_bound != null) {
                        googleMap.moveCamera(_zoom_bound);
                    _zoom_bound = null;

                    if (_gmap_frg.getView() != null)
                        _gmap_frg.getView().postInvalidate();
                }

                    googleMap.setOnMapLoadedCallback(null);
                }
            });
        }
    }


    /**
     * Needs the views built in initMarkerView, so it works only after onMapReady. All calls share
     * one view, so each call must draw before the next call changes the texts.
     */
    public BitmapDescriptor getMarkerV2(String titleStr, String subTitleStr) {
        switch (markerStyle) {
            case MARKER_DISTANCE_ONLY:
                relativeLayoutMarkerPaceItem.setVisibility(View.GONE);
                relativeLayoutMarkerDistanceItem.setVisibility(View.VISIBLE);
                break;
            case MARKER_SHOW_ALL:
                relativeLayoutMarkerPaceItem.setVisibility(View.VISIBLE);
                relativeLayoutMarkerDistanceItem.setVisibility(View.VISIBLE);
                break;
            case MARKER_SHOW_NOTHING:
                relativeLayoutMarkerPaceItem.setVisibility(View.GONE);
                relativeLayoutMarkerDistanceItem.setVisibility(View.GONE);
                break;
        }

        if (DEBUG) Log.d(TAG, "getMarkerV2, title: " + titleStr + ", content: " + subTitleStr);
        // Any title containing a capital S or E hides the pace row, even under MARKER_SHOW_ALL;
        // the S and E markers rely on this.
        if (titleStr.contains("S") || titleStr.contains("E")) {
            relativeLayoutMarkerPaceItem.setVisibility(View.GONE);
        }
        // A null or empty subtitle leaves the pace text of the previous call in the shared view;
        // it is visible only when the style and title leave the pace row shown.
        if (subTitleStr != null && !TextUtils.isEmpty(subTitleStr)) {
            textViewPace.setText(subTitleStr);
        }

        textViewTitle.setText(titleStr);

        // Create bitmap object with size of viewOfMarker view
        Bitmap bitmap = Bitmap.createBitmap(viewOfMarker.getMeasuredWidth(), viewOfMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap); // create canvas object to draw custom viewOfMarker on map

        // Draw viewOfMarker on canvas
        viewOfMarker.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Affects only markers made by later getMarkerV2 calls; markers already on the map keep their
     * bitmaps.
     */
    public void setMarkerStyle(int markerStyle) {
        this.markerStyle = markerStyle;
    }

    /**
     * Does nothing before the map is ready. It removes the hiking dot markers and the start and
     * end markers; polylines and the other marker lists stay.
     */
    public void clearMap() {
        if (googleMap != null){
            clearMarkers();
            if (_start_marker != null) {
                _start_marker.remove();
                _start_marker = null;
            }
            if (_end_marker != null) {
                _end_marker.remove();
                _end_marker = null;
            }
        }
    }

    /**
     * Empties the markers list used by showMyMapNew; an IllegalArgumentException from one removal
     * is printed and the loop goes on with the rest.
     */
    public synchronized void clearMarkers() {
        Log.e(TAG, "clearMarkers>> " + markers.size());
        for (CustomerMarker cm:markers) {
            try{
                cm.getMarker().remove();
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
        markers.clear();

    }

    /**
     * Runs once the wrapped fragment delivers the map; the marker views must be built here before
     * any draw call that uses getMarkerV2.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady map: " + googleMap);
        this.googleMap = googleMap;

        // Without mwPref the type stays 0, which is GoogleMap.MAP_TYPE_NONE in the Maps library.
        int mapType = 0;
        if (mwPref != null) {
            mapType = mwPref.getMapType();
        }
        this.googleMap.setMapType(mapType);
        // A style that fails to parse is only logged; the map keeps working without it.
        boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(_ctx, R.raw.map_style));
        if (!success) {
            Log.e("MapStyle", "Style parsing failed.");
        } else {
            Log.d("MapStyle", "Style parsing ok.");
        }

        initMarkerView();
        initMapListener();
    }

    public boolean isMapReady() {
        return this.googleMap != null;
    }

    /**
     * The first call creates the location marker; later calls move it and rebuild its icon so the
     * current azimuth shows. Sensor events call this too, with the stored position.
     */
    public void updateLocation(LatLng latLng) {

        if (_gmap_frg == null || googleMap == null) {
            return;
        }

        googleMap.getUiSettings().setZoomControlsEnabled(false);

        if (markerLocation == null) {
            markerLocation = genLocationMarker(latLng);
        } else {
            markerLocation.setPosition(latLng);
            markerLocation.setIcon(BitmapDescriptorFactory.fromBitmap(createLocationMarker()));
        }

        // The label passed here only appears in the log line of moveCameraToLatlng.
        if (monitorCurrentLoc)
            moveCameraToLatlng(latLng, "L: 746");

        this.lastLatlng = latLng;
    }


    /**
     * Nothing is drawn until a camera-idle event has set mapZoom to at least ZOOMF_SHOW. Record
     * types are 2 for peak, 3 for POI, 1 for way and 4 for uploaded track, and the id lists make
     * each record appear once until a clean empties them.
     */
    public void showMyMap(ArrayList<TrainingRecord.Map> maps, boolean tempClean, boolean tempDraw) {

        if (mapZoom < Consts.ZOOMF_SHOW) {
            return;
        }

        if (_gmap_frg != null && googleMap != null) {
            googleMap.getUiSettings().setZoomControlsEnabled(false);

            if (tempClean) {
                cleanMapUi();
            }

            // Peak areas are collected first so the POI step below can skip points that fall
            // inside any named peak's area.
            MapBoundsHelper helper = new MapBoundsHelper();
            for (TrainingRecord.Map map:maps) {
                if (map.getOsmType() == 2 && !TextUtils.isEmpty(map.getOsmName())) {
                    helper.addPeakBoundingBox(map.getLatLngMarker());
                }
            }

            for (int i=0; i<maps.size(); i++) {
                TrainingRecord.Map map = maps.get(i);
                long rid = map.getRecord_id();
                int type = map.getOsmType();
                String name = map.getOsmName();

                if (type == 2) { // peak
                    if (peakIds.contains(rid)) {
                        continue;
                    }
                    // A peak is added only with a name; the first ets value, when above 0, is
                    // appended as "(n)". The rid tag lets a click reach the listeners.
                    if (!TextUtils.isEmpty(name)) {

                        int et = 0;
                        if (map._ets != null && map._ets.length > 0) {
                            et = map._ets[0];
                        }

                        CustomerMarker customerMarker = new CustomerMarker();
                        customerMarker.setRid(rid);

                        Marker marker = genMarker(name, map.getLatLngMarker(), et, false, ALPHA_PEAK);
                        marker.setTag(rid);
                        customerMarker.setMarker(marker);
                        customerMarker.setMap(map);
                        markersPeak.add(customerMarker);
                        peakIds.add(rid);


                    }

                } else if (type == 3) { // poi
                    // POIs need a higher zoom, a new id, a position outside every peak area and a
                    // name; their markers get no tag, so the click listener ignores them.
                    if (mapZoom < Consts.ZOOMF_POI) {
                        continue;
                    }

                    if (poiIds.contains(rid)) {
                        continue;
                    }

                    if (helper.isInAnyPeakArea(map.getLatLngMarker())) {
                        continue;
                    }

                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    int et = 0;
                    if (map._ets != null && map._ets.length > 0) {
                        et = map._ets[0];
                    }
                    CustomerMarker customerMarker = new CustomerMarker();
                    customerMarker.setRid(rid);
                    Marker marker = genMarkerPoi(name, map.getLatLngMarker(), et);
                    customerMarker.setMarker(marker);
                    customerMarker.setMap(map);
                    markersPoi.add(customerMarker);
                    poiIds.add(rid);

                } else if (type == 1) { // way

                    ArrayList<LatLng> coordinatesWay = map._coordinates;
                    if (coordinatesWay != null && coordinatesWay.size() > 0) {

                        // The way line is drawn once per rid whatever its name; the continue
                        // statements below skip only the label marker.
                        if (!rids.contains(rid)) {
                            Polyline polyline = googleMap.addPolyline(new PolylineOptions()
                                    .addAll(coordinatesWay)
                                    .width(4).color( _ctx.getResources().getColor(R.color.dark_green)).geodesic(true));
                            polylines.add(polyline);
                            rids.add(rid);
                        }

                        if (!TextUtils.isEmpty(name)) {

                            if (mapZoom < Consts.ZOOMF_WAY) {
                                continue;
                            }
                            if (hasMarkerRid(markersWay, rid)) {
                                continue;
                            }
                            int et = 0;
                            CustomerMarker customerMarker = new CustomerMarker();
                            customerMarker.setRid(rid);
                            // The label sits at the middle coordinate: with 7 points, index 3.
                            Marker marker = genMarker(name, coordinatesWay.get(coordinatesWay.size()/2), et, true, ALPHA_WAY);
                            customerMarker.setMarker(marker);
                            customerMarker.setMap(map);
                            markersWay.add(customerMarker);
                        }
                    }

                } else if (type == 4) { // uploaded track

                    ArrayList<LatLng> list = map._coordinates;
                    if (list== null || list.size() <= 0) {
                        continue;
                    }

                    // Uploaded tracks are drawn once per rid through showUploadTrack.
                    if (!trackIds.contains(rid)) {
                        showUploadTrack(map);
                        trackIds.add(rid);
                    }
                }
            }
        } else {
            // While the map is not ready, the same call is retried on the main looper after 100
            // ms.
            showMapCount++;
            if (showMapCount <= 3) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMyMap(maps, tempClean, tempDraw);
                    }
                }, 100);
            }
        }
    }

    /**
     * Draws every track with no id check, so calling it twice draws each track twice; trackIds is
     * not updated.
     */
    public void showUploadTracks(ArrayList<TrainingRecord.Map> maps) {
        for (int i=0; i<maps.size(); i++) {
            showUploadTrack(maps.get(i));
        }
    }

    /**
     * Any exception for one peak, such as a null map inside genMarker, is printed and the loop
     * continues. These peaks do not enter peakIds.
     */
    public void showRoutePeaks(ArrayList<PeakInfo> peakInfos) {
        for (PeakInfo peakInfo:peakInfos) {

            try{
                double lat = peakInfo.getLat();
                double lon = peakInfo.getLon();
                LatLng latLng = new LatLng(lat, lon);
                long rid = peakInfo.getId();
                Log.e(TAG, "peakId>> " + rid);
                CustomerMarker customerMarker = new CustomerMarker();
                customerMarker.setRid(rid);

                Marker marker = genMarker(peakInfo.getPeakName(), latLng, 0, false, ALPHA_PEAK);
                marker.setTag(rid);
                customerMarker.setMarker(marker);
                markersPeak.add(customerMarker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs the map to be ready and map._bounds to hold two corners; an empty coordinate list
     * shows a toast and draws nothing.
     */
    public void showRouteMap(TrainingRecord.Map map) {
        long rid = map.getRecord_id();
        Log.e(TAG, "showRouteMap rid>> " + rid);
        ArrayList<LatLng> list = map._coordinates;
        if (list== null || list.size() <= 0) {
            Toast.makeText(_ctx, "map points error!", Toast.LENGTH_LONG).show();
            return;
        }

        // Start, End
        googleMap.addMarker(new MarkerOptions().position(new LatLng(list.get(0).latitude, list.get(0).longitude))
                .title("起點")
                .icon(getMarkerV2("S", null)));

        googleMap.addMarker(new MarkerOptions().position(new LatLng(list.get(list.size()-1).latitude, list.get(list.size()-1).longitude))
                .title("終點")
                .icon(getMarkerV2("E", null)));

        googleMap.addPolyline(new PolylineOptions()
                .addAll(list)
                .width(9)
                .color(_ctx.getResources().getColor(R.color.fb_blue))
                .geodesic(true)
        );

        // The camera move waits for the map-loaded callback, as in showMwMap; none of the markers
        // or the line drawn here is kept in a field.
        LatLngBounds.Builder bld = new LatLngBounds.Builder();
        bld.include(map._bounds[0]);
        bld.include(map._bounds[1]);
        CameraUpdate u = CameraUpdateFactory.newLatLngBounds(bld.build(), UtilsMgr.dpToPixel(_ctx, BOUND_PADDING));
        _zoom_to = true;
        _zoom_bound = u;
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            if (_zoom_bound != null) {
                    googleMap.moveCamera(_zoom_bound);
                _zoom_bound = null;

                if (_gmap_frg.getView() != null)
                    _gmap_frg.getView().postInvalidate();
            }

                googleMap.setOnMapLoadedCallback(null);
            }
        });
    }

    /**
     * Adds the line to polylines so cleanMapUi and the camera-idle listener remove it. The label
     * is added only at ZOOMF_WAY or more.
     */
    private void showUploadTrack(TrainingRecord.Map map) {

        if (googleMap == null) {
            Log.e(TAG, "googleMap is null — map is not ready yet.");
            return;
        }

        long rid = map.getRecord_id();
        int type = map.getOsmType();
        String osmName = map.getOsmName();

        ArrayList<LatLng> coordinatesMaps = map._coordinates;
        if (coordinatesMaps == null || coordinatesMaps.size() <= 0){
            Log.e(TAG, "showUploadTracks error! wp 0");
            return;
        }

        Log.e(TAG, "showUploadTracks osmName: " + osmName);
        Polyline polyline = googleMap.addPolyline(new PolylineOptions()
                .addAll(coordinatesMaps)
                .width(10)
                .color(ContextCompat.getColor(_ctx, R.color.line_upload_track))
                .geodesic(true));
        polylines.add(polyline);

        if (!TextUtils.isEmpty(osmName)) {

            if (mapZoom < Consts.ZOOMF_WAY) {
                return;
            }

            CustomerMarker customerMarker = new CustomerMarker();
            customerMarker.setRid(rid);
            Marker marker = genMarker(osmName, coordinatesMaps.get(coordinatesMaps.size()/2), 0, true, ALPHA_WAY);
            customerMarker.setMarker(marker);
            customerMarker.setMap(map);
            markersWay.add(customerMarker);
        }
    }


    /**
     * Always posted to the main looper, so the removal happens after the current code; any marker
     * added to the same list before then is removed too.
     */
    private void cleanMarkers(ArrayList<CustomerMarker> markers) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CustomerMarker customerMarker:markers) {
                    customerMarker.getMarker().remove();
                }
                markers.clear();
            }
        });
    }

    /**
     * Runs at once on the main thread and is posted to the main looper otherwise. This removes
     * polylines, peak markers and POI markers, and clears all id lists so the next showMyMap
     * redraws everything. markersWay is left untouched here.
     */
    private void cleanMapUi() {
        Log.e(TAG, "cleanMapUi");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable cleanup = new Runnable() {
            @Override
            public void run() {
                if (polylines.size() > 0) {
                    for (Polyline polyline:polylines) {
                        polyline.remove();
                    }
                    polylines.clear();
                }

                if (markersPeak.size() > 0) {
                    for (CustomerMarker customerMarker:markersPeak) {
                        customerMarker.getMarker().remove();
                    }
                    markersPeak.clear();
                }

                if (markersPoi.size() > 0) {
                    for (CustomerMarker customerMarker:markersPoi) {
                        customerMarker.getMarker().remove();
                    }
                    markersPoi.clear();
                }

                rids.clear();
                peakIds.clear();
                poiIds.clear();
                trackIds.clear();
            }
        };
        // On the main thread the clean runs at once, so showMyMap draws after it; posting would
        // let a later cleanup remove markers drawn right after the call.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cleanup.run();
        } else {
            mainHandler.post(cleanup);
        }
    }

    /**
     * Needs googleMap non-null; no anchor is set, so the marker uses the library default of bottom
     * centre.
     */
    public Marker genMarker(String title, LatLng latLng, int et, boolean way, float alpha) {
        Bitmap b = createMarker(title, et, way, alpha);
        return googleMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(b)));
    }

    public Marker genMarkerPoi(String title, LatLng latLng, int et) {
        Bitmap b = createMarkerPoi(title, et);
        return googleMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(b)));
    }

    public Marker genLocationMarker(LatLng latLng) {
        Bitmap b = createLocationMarker();
        return googleMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(b)));
    }

    /**
     * Inflates a new view for each marker, so marker bitmaps do not share state. Measuring with
     * UNSPECIFIED specs sizes the bitmap to the text, and an et above 0 gives a title such as
     * "Name(3)". Way labels hide the image.
     */
    private Bitmap createMarker(String title, int et, boolean way, float alpha) {
        View viewMarker = ((LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_marker_peak, null);

        TextView textView = viewMarker.findViewById(R.id.itemMarkerPeak_name);
        if (alpha == ALPHA_WAY) {
            textView.setBackgroundResource(R.drawable._ic_marker_bg_3);
        }
        textView.setText(title);
        if (et > 0) {
            textView.setText(textView.getText() + String.format("(%d)", et));
        }

        ImageView imageView = viewMarker.findViewById(R.id.itemMarkerPeak_image);
        if (way) {
            imageView.setVisibility(View.GONE);
        }

        viewMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        viewMarker.layout(0, 0, viewMarker.getMeasuredWidth(), viewMarker.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(viewMarker.getMeasuredWidth(), viewMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        viewMarker.draw(canvas);

        return bitmap;
    }

    /**
     * Same steps as createMarker with the POI layout, and without background or image changes.
     */
    private Bitmap createMarkerPoi(String title, int et) {
        View viewMarker = ((LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_marker_poi_new, null);

        TextView textView = viewMarker.findViewById(R.id.itemMarkerPoiNew_name);
        textView.setText(title);
        if (et > 0) {
            textView.setText(textView.getText() + String.format("(%d)", et));
        }

        viewMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        viewMarker.layout(0, 0, viewMarker.getMeasuredWidth(), viewMarker.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(viewMarker.getMeasuredWidth(), viewMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        viewMarker.draw(canvas);

        return bitmap;
    }

    /**
     * With a non-zero azimuth the image is drawn through a matrix turned by that many degrees
     * around the centre of its drawable, so the arrow follows the heading; an azimuth of exactly 0
     * draws it unturned.
     */
    private Bitmap createLocationMarker() {
        Matrix matrix = new Matrix();
        View viewMarker = ((LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_marker_location, null);
        viewMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        viewMarker.layout(0, 0, viewMarker.getMeasuredWidth(), viewMarker.getMeasuredHeight());

        ImageView imageView = viewMarker.findViewById(R.id.itemMarkerLocation_image);
        if (azimuth != 0) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            matrix.postRotate(azimuth, imageView.getDrawable().getBounds().width() / 2, imageView.getDrawable().getBounds().height() / 2);
            imageView.setImageMatrix(matrix);
        }

        Bitmap bitmap = Bitmap.createBitmap(viewMarker.getMeasuredWidth(), viewMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        viewMarker.draw(canvas);

        return bitmap;
    }

    /**
     * zoomLast is stored even when the map is not ready, and it stops moveCameraToLatlng from
     * forcing its own zoom.
     */
    public void zoomCamera(float zoom) {
        zoomLast = zoom;
        if (googleMap == null) {
            return;
        }
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLast));
    }

    private boolean monitorCurrentLoc = true;

    /**
     * Only while zoomLast is 0 is the zoom set to ZOOM_LOCATION first; after that the current zoom
     * is kept. The from text is used only in the log.
     */
    public void moveCameraToLatlng(LatLng latLng, String from) {
        Log.e(TAG, "moveCameraToLatlng: " + latLng + ", zoomLast: " + zoomLast + ", from: " + from);
        if (zoomLast == 0) {
            zoomCamera(Consts.ZOOM_LOCATION);
        }

        if (googleMap == null) {
            return;
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    /**
     * Installs nothing unless turnOnZoomListener(true) ran before onMapReady.
     */
    private void initMapListener() {
        Log.e(TAG, "initMapListener zoomStatus: " + zoomStatus + ", googleMap: " + googleMap);

        if (zoomStatus && googleMap != null) {
            googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    mapZoom = googleMap.getCameraPosition().zoom;
                    // The hiking mode is selected once showMyMapNew has run, and its branch
                    // returns before the normal cleanup.
                    if (showHiking) {
                        // The gap falls as the zoom rises: 10,000 m up to zoom 9, 6,000 to 10,
                        // 3,000 to 11, 1,000 to 12 and 0 above 12. Example: zoom 10.5 gives 3,000,
                        // and markers are checked only above zoom 8.3.
                        float distGap = 10000;
                        if (mapZoom > 9) {
                            distGap = 6000;
                        }

                        if (mapZoom > 10) {
                            distGap = 3000;
                        }

                        if (mapZoom > 11) {
                            distGap = 1000;
                        }

                        if (mapZoom > 12) {
                            distGap = 0;
                        }

                        if (mapZoom > 8.3) {
                            checkMarker(googleMap.getCameraPosition().target, distGap);
                        }

                        if (listenerHiking != null) {
                            listenerHiking.updateZoomUpdate(mapZoom);
                        }
                        return;
                    }

                    if (listener != null) {
                        LatLngBounds latLngBound = googleMap.getProjection().getVisibleRegion().latLngBounds;
                        listener.zoomUpdate(mapZoom, googleMap.getCameraPosition(), latLngBound);
                    }

                    // Below the display zoom everything that cleanMapUi covers goes at once. Above
                    // it, each lower threshold removes its own group and clears its ids so the
                    // next showMyMap can add them again.
                    if (mapZoom < Consts.ZOOMF_SHOW) {
                        cleanMapUi();
                        return;
                    }

                    if (mapZoom < Consts.ZOOMF_PEAK) {
                        cleanMarkers(markersPeak);
                        peakIds.clear();
                    }

                    if (mapZoom < Consts.ZOOMF_WAY) {
                        Log.e(TAG, "cleanMarkers>> WAY");
                        cleanMarkers(markersWay);
                        // Polylines are removed at once here, while the way markers are removed
                        // later on the main looper by cleanMarkers.
                        for (Polyline polyline:polylines) {
                            polyline.remove();
                        }
                        polylines.clear();
                        rids.clear();
                        trackIds.clear();
                    }

                    if (mapZoom < Consts.ZOOMF_POI) {
                        Log.e(TAG, "cleanMarkers>> POI");
                        cleanMarkers(markersPoi);
                        poiIds.clear();
                    }
                }
            });

            googleMap.setOnCameraMoveStartedListener(
                    new GoogleMap.OnCameraMoveStartedListener() {
                        @Override
                        public void onCameraMoveStarted(int reason) {
                        Log.e(TAG, "onCameraMoveStarted: " + reason);
                            // A gesture or an API animation stops following the location; camera
                            // moves from this code are developer animations and keep following on.
                            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                                Log.e(TAG, "The user gestured on the map.");
                                monitorCurrentLoc = false;
                        } else if (reason == GoogleMap.OnCameraMoveStartedListener
                                    .REASON_API_ANIMATION) {
                                Log.e(TAG, "The user tapped something on the map.");
                                monitorCurrentLoc = false;
                        } else if (reason == GoogleMap.OnCameraMoveStartedListener
                                    .REASON_DEVELOPER_ANIMATION) {
                                Log.d(TAG, "The app moved the camera.");
                        }
                        }
                    }
            );

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Untagged markers, such as POIs and route markers, fall through to the
                    // default click behaviour.
                    if (marker.getTag() == null) {
                        return false;
                    }

                    Log.e(TAG, "onMarkerClick getTag>> " + marker.getTag().toString());
                    if (listenerHiking != null) {
                        Log.e(TAG, "\t>> medal");
                        listenerHiking.onMarkerClickMedal(marker.getTag().toString());
                    }

                    if (listener != null) {
                        Log.e(TAG, "\t>> peak");
                        listener.onMarkerClickPeak(marker.getTag().toString());
                    }

                    // Returning false keeps the library's default click behaviour after the
                    // listeners run.
                    return false;
                }
            });
        }
    }

    /**
     * Cycles normal, satellite, terrain and back to normal, setting the label to the new type's
     * name and saving it; any other map type, including MAP_TYPE_NONE, is left unchanged.
     */
    public void changeMapTypeNew(TextView textView) {
        if (googleMap != null) {
            int mapType = googleMap.getMapType();
            Log.e(TAG, "getMapType: " + mapType);
            switch (mapType) {
                case GoogleMap.MAP_TYPE_NORMAL:
                    textView.setText("衛星");
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    tempMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case GoogleMap.MAP_TYPE_SATELLITE:
                    textView.setText("地形");
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    tempMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                case GoogleMap.MAP_TYPE_TERRAIN:
                    textView.setText("一般");
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    tempMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
            }
        } else {
            Log.e(TAG, "googleMap null");
        }
    }

    /**
     * Same cycle as changeMapTypeNew without a label.
     */
    public void changeMapType() {
        if (googleMap != null) {
            int mapType = googleMap.getMapType();
            Log.e(TAG, "getMapType: " + mapType);
            switch (mapType) {
                case GoogleMap.MAP_TYPE_NORMAL:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    tempMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case GoogleMap.MAP_TYPE_SATELLITE:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    tempMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                case GoogleMap.MAP_TYPE_TERRAIN:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    tempMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
            }
        } else {
            Log.e(TAG, "googleMap null");
        }
    }

    /**
     * The saved type is what onMapReady applies the next time a map becomes ready.
     */
    private void tempMapType(int mapType) {
        if (mwPref != null) {
            mwPref.setMapType(mapType);
        }
    }

    /**
     * Set by showMyMapNew and never set back to false in this class, so after that call the
     * camera-idle listener stays in the hiking mode.
     */
    private boolean showHiking = false;
    /**
     * markers holds hiking dot markers still waiting for markerToTrack; markersTemp holds the ones
     * it has handed on, whose map markers stay on the map.
     */
    private ArrayList<CustomerMarker> markers = new ArrayList<>();
    private ArrayList<CustomerMarker> markersTemp = new ArrayList<>();

    /**
     * Uses getType, not getOsmType. Type 1 adds a red dot on every call with no id check; every
     * other type draws its line once per rid. The same retry rule as showMyMap applies while the
     * map is not ready.
     */
    public void showMyMapNew(ArrayList<TrainingRecord.Map> maps, boolean tempClean, boolean tempDraw) {
        showHiking = true;
        Log.e(TAG, "showMyMap " + "_gmap_frg: " + _gmap_frg + ", googleMap: " + googleMap + ", showMapCount: " + showMapCount);
        if (_gmap_frg == null || googleMap == null) {
            showMapCount++;
            if (showMapCount <= 3) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMyMapNew(maps, tempClean, tempDraw);
                    }
                }, 100);
            }
        } else {
            if (maps.size() > 0) {

                long start = System.currentTimeMillis();
                googleMap.getUiSettings().setZoomControlsEnabled(false);

                // clear when nothing has been drawn yet
                boolean cleanMap = tempClean;
                // A first draw, or one after everything was removed, counts as a clean; a clean
                // removes only polylines and their ids, not markers.
                if (polylines.size() == 0 && markers.size() == 0) {
                    cleanMap = true;
                }

                if (cleanMap)
                    if (polylines.size() > 0) {
                        for (Polyline polyline:polylines) {
                            polyline.remove();
                        }
                        polylines.clear();

                        rids.clear();
                        trackIds.clear();
                    }

                for (int i=0; i<maps.size(); i++) {

                    TrainingRecord.Map map = maps.get(i);
                    int type = map.getType();
                    long rid = map.getRecord_id();

                    if (type == 1) {
                        CustomerMarker customerMarker = new CustomerMarker();
                        customerMarker.setRid(rid);
                        Marker marker = googleMap.addMarker(new MarkerOptions().position(map.getLatLngMarker())
                                .anchor(0.5f, 1)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dot_red_alpha)));
                        customerMarker.setMarker(marker);
                        customerMarker.setMap(map);
                        markers.add(customerMarker);
                    } else {
                        ArrayList<LatLng> list = map._coordinates;
                        if (list == null || list.size() <= 0) {
                            continue;
                        }
                        if (!rids.contains(rid)) {
                            Polyline polyline = googleMap.addPolyline(new PolylineOptions()
                                    .addAll(list)
                                    .width(20)
                                    .color(_ctx.getResources().getColor(R.color.red_light_alpha))
                                    .geodesic(true));
                            polylines.add(polyline);
                            rids.add(rid);

                            // With tempDraw, the dot marker for the same record is replaced by the
                            // line just drawn; the rid is narrowed to int before the comparison.
                            if (tempDraw) {
                                // previous marker
                                removeMarker((int) rid);
                            }
                            // Type -1 also gets a dot, which is not stored in any list.
                            if (type == -1) {
                                googleMap.addMarker(new MarkerOptions().position(map.getLatLngMarker())
                                        .anchor(0.5f, 1)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dot_red_alpha)));
                            }
                        }
                    }
                }

                long end = System.currentTimeMillis();
                long processTime = (end - start);

                Log.e(TAG, "showMyMap: " + maps.size() + ", processTime: " + processTime + ", cleanMap: " + cleanMap);

                // After a clean, the camera moves to the fixed point given here; on the first move
                // this also sets the ZOOM_LOCATION zoom.
                if (cleanMap) {
                    LatLng latLng = new LatLng(23.731994, 120.982204);
                    moveCameraToLatlng(latLng, "showMyMapNew");
                }
            }
        }
    }

    /**
     * Shows the waiting layout, builds a box 0.3 degrees each way around the camera target (target
     * latitude 24.0 gives 23.7 to 24.3), and posts the scan so it runs after the current callback.
     */
    private void checkMarker(LatLng currentPoint, float distGap) {
        zoomEvent(true, false);
        double minLat = currentPoint.latitude - 0.3;
        double maxLat = currentPoint.latitude + 0.3;

        double minLon = currentPoint.longitude - 0.3;
        double maxLon = currentPoint.longitude + 0.3;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                markerToTrack(minLat, maxLat, minLon, maxLon, distGap);
            }
        });
    }

    /**
     * A record qualifies when its whole bounds box lies inside the search box and its
     * corner-to-corner distance is greater than distGap; with a gap of 3,000 m, a 2,500 m record
     * stays. Qualifying records leave markers and their ids go to onZoomChange, even when the list
     * is empty. Records with a null corner always leave.
     */
    private void markerToTrack(double minLat, double maxLat, double minLon, double maxLon, float distGap) {
        Log.e(TAG, "markerToTrack markers.size(): " + markers.size() + ", tempMarkers: " + markersTemp.size());
        if (markers.size() > 0) {
            ArrayList<Long> rids = new ArrayList<>();
            ArrayList<TrainingRecord.Map> mapList = new ArrayList<>();
            ArrayList<CustomerMarker> toRemove = new ArrayList<>();
            // Decremented before the check, so at most 199 records are handed on per call; the
            // 200th breaks the loop without being added.
            int tempSize = 200;
            for (CustomerMarker cm:markers) {
                TrainingRecord.Map map = cm.getMap();
                LatLng latLngStart = map._bounds[0];
                LatLng latLngEnd = map._bounds[1];

                if (latLngStart == null || latLngEnd == null) {
                    toRemove.add(cm);
                    markersTemp.add(cm);
                    continue;
                }

                float[] results = new float[1];
                Location.distanceBetween(latLngStart.latitude, latLngStart.longitude, latLngEnd.latitude, latLngEnd.longitude, results);
                float distToPoint = results[0];
                if (latLngStart.latitude >= minLat
                        && latLngStart.longitude >= minLon
                        && latLngEnd.latitude <= maxLat
                        && latLngEnd.longitude <= maxLon
                        && distToPoint > distGap) {
                    tempSize--;
                    if (tempSize <= 0) {
                        break;
                    }
                    rids.add(map.getRecord_id());
                    mapList.add(map);
                    toRemove.add(cm);
                    markersTemp.add(cm);
                }
            }

            if (toRemove.size() > 0) {
                markers.removeAll(toRemove);
            }

            if (listenerHiking != null) {
                listenerHiking.onZoomChange(rids);
            }
        }
        // Hides the waiting layout at once when the scan ends.
        zoomEvent(false, true);
    }

    /**
     * start shows the layout; end hides it at once; with neither, it hides after 500 ms. Without a
     * layout nothing happens.
     */
    private void zoomEvent(boolean start, boolean end) {
        if (layoutWaiting != null) {
            if (start) {
                layoutWaiting.setVisibility(View.VISIBLE);
                return;
            }

            if (end){
                layoutWaiting.setVisibility(View.GONE);
            } else {
                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        layoutWaiting.setVisibility(View.GONE);
                    }
                }, 500);
            }
        }
    }

    private boolean hasMarkerRid(ArrayList<CustomerMarker> list, long rid) {
        for (CustomerMarker cm:list) {
            if (cm.getRid() == rid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first marker with the rid from the map and the list; the break stops the loop
     * right after the list changes, which keeps the iterator from failing on the modified list.
     */
    private void removeMarker(int rid) {
        Log.e(TAG, "removeMarker rid: " + rid + ", markers: " + markers.size());
        if (markers.size() > 0) {
            for (CustomerMarker cm:markers) {
                if (cm.getRid() == rid) {
                    cm.getMarker().remove();
                    markers.remove(cm);
                    break;
                }
            }
        }
    }

    /**
     * Starts a new medal marker list without removing the old markers; controlMedalMarkers removes
     * them first. Without mwPref nothing is drawn.
     */
    public void showMedals(boolean isShowImage) {
        medalMarkers = new ArrayList<>();
        if (mwPref != null) {
            medalArrayList = mwPref.getPersonalMedals();
            createMedals(medalArrayList, isShowImage);
        }
    }

    private void createMedals(ArrayList<Medal> medals, boolean isShowImage) {
        if (medals != null) {
            for (Medal medal : medals) {
                Medal.Content content = medal.getContent();
                double lat = content.getLat();
                double lon = content.getLon();
                String medalLink = content.getMedalLink();
                String medalName = content.getMedalName();

                // Each medal marker is tagged with its link id, so a click reaches the listeners;
                // null markers, returned while the map is not ready, are skipped.
                Marker medalMarker = genMedalMarker(medalName, new LatLng(lat, lon), medalLink, isShowImage, medal.getLinkId());
                if (medalMarker != null) {
                    medalMarkers.add(medalMarker);
                }
            }
        }
    }

    public Marker genMedalMarker(String title, LatLng latLng, String imgPath, boolean isShowImg, long rid) {
        if (googleMap == null) {
            return null;
        }
        Bitmap b = createMedalMarker(title, imgPath, isShowImg);

        Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(b)));
        if (marker != null) {
            marker.setTag(rid);
        }
        return marker;
    }

    /**
     * When isShowImg is false it is the name text that is hidden; the image stays. The image is
     * read from a local file named from the link, and the layout's own image stays when that file
     * does not exist.
     */
    private Bitmap createMedalMarker(String title, String imgPath, boolean isShowImg) {
        View viewMarker = ((LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_marker_peak, null);

        TextView textView = viewMarker.findViewById(R.id.itemMarkerPeak_name);
        textView.setText(title);

        ImageView imageView = viewMarker.findViewById(R.id.itemMarkerPeak_image);
        if (!isShowImg) {
            textView.setVisibility(View.GONE);
        }

        String fileName = URLUtil.guessFileName(imgPath, null, null);
        File imgFile = Consts.getFile(_ctx, fileName);
        if(imgFile.exists()){
            imageView.setImageDrawable((BitmapDrawable) BitmapDrawable.createFromPath(imgFile.getAbsolutePath()));
        }

        viewMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        viewMarker.layout(0, 0, viewMarker.getMeasuredWidth(), viewMarker.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(viewMarker.getMeasuredWidth(), viewMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        viewMarker.draw(canvas);

        return bitmap;
    }

    /**
     * Posted to the main looper. It removes the current medal markers and redraws only if medals
     * were loaded before; showMedals then reloads the list from the preferences.
     */
    public void controlMedalMarkers(boolean isShowImage) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (medalMarkers.size() > 0) {
                    for (Marker marker:medalMarkers) {
                        marker.remove();
                    }
                    medalMarkers.clear();
                }

                if (medalArrayList.size() > 0) {
                    showMedals(isShowImage);
                }
            }
        });
    }

    /**
     * Limits the camera target to a small box around the location through
     * setLatLngBoundsForCameraTarget, and the limit stays after this call. The peak marker is
     * tagged with peakId, then the camera jumps there and animates to zoom 14.
     */
    public void showLocation(Location location, long peakId, String ePeakName) {
        if (_gmap_frg == null || googleMap == null) {
            return;
        }

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        LatLngBounds bounds = Consts.generateBounds(latLng, 0.0005);
        googleMap.setLatLngBoundsForCameraTarget(bounds);

        CustomerMarker customerMarker = new CustomerMarker();
        customerMarker.setRid(peakId);
        Marker marker = genMarker(ePeakName, latLng, 0, false, ALPHA_PEAK);
        marker.setTag(peakId);
        customerMarker.setMarker(marker);
        markersPeak.add(customerMarker);

        CameraUpdate cameraUpdate= CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),location.getLongitude()));
        googleMap.moveCamera(cameraUpdate);
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 100, null);
        // Without fine or coarse location permission, REQUEST_PERMISSION_LOCATION is sent and the
        // map settings below are not applied.
        if (ActivityCompat.checkSelfPermission(_ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(_ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            UtilsMgr.requestPermissions(_ctx, Consts.REQUEST_PERMISSION_LOCATION);
            return;
        }
        googleMap.setMyLocationEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
    }
}
