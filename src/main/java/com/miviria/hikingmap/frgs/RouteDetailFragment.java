/*
 * Shows one hiking route: its name, distance, time, ascent, the users who took it, its peaks on a
 * map and an altitude chart, and lets the user pick it for navigation. The route passed to
 * newInstance supplies the name and id. Its id starts GetRouteInfoTask, and updateInfo fills the
 * text and user grid from the result, then uses the result's rid to start two more tasks for the
 * track map and the waypoints. Results are posted to the main looper before they touch views. The
 * loaded map is kept in targetMap, which both the map preview and the use-route button read.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.Entry;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterBasicUser;
import com.miviria.hikingmap.datas.HotRoute;
import com.miviria.hikingmap.datas.PeakInfo;
import com.miviria.hikingmap.datas.RouteInfo;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GMapFragment;
import com.miviria.hikingmap.frgs.utils.GetRecordMapTask;
import com.miviria.hikingmap.frgs.utils.GetRecordWptTask;
import com.miviria.hikingmap.frgs.utils.GetRouteInfoTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.utils.CustomLineChartNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with MWMainActivity while resumed and reports PAGE_ID_ROUTE_DETAIL as its page
 * id; it ignores dispatched messages.
 */
public class RouteDetailFragment extends MWFragment {
    private static final String TAG = RouteDetailFragment.class.getSimpleName();
    private static final String ARG_HOT_ROUTE = "hotRoute";

    private Context mContext;
    // utils
    MwPref mwPref;

    // UI
    private TextView textViewRouteName, textViewDist, textViewTime, textViewDifficulty, textViewAscent;
    private LinearLayout layoutBack, layoutAltitude, layoutLoading;
    private RecyclerView recyclerViewUserList;
    private ImageView fakeMap;
    private Button buttonUseRoute;

    /**
     * Cell size for each user in the grid, set in initUserAdapter from the display width split
     * into SPLIT_MEDAL columns.
     */
    int medalWidth, medalHeight;
    private final static int SPLIT_MEDAL = 5;
    private final static double SPLIT_MEDAL_H = 1.2;

    // map
    private SupportMapFragment gmap = null;
    private GMapFragment _mygmap_frg;

    // data
    private HotRoute hotRoute;
    private RouteInfo routeInfo;
    private AdapterBasicUser adapterBasicUser;
    /**
     * Track map from GetRecordMapTask; it stays null until that task succeeds, and the navigation
     * button and map preview depend on it.
     */
    private TrainingRecord.Map targetMap = null;

    /**
     * The route goes both into the field and into the arguments bundle, so onAttach can restore it
     * after the system recreates the fragment; a null route leaves the field null.
     */
    public static RouteDetailFragment newInstance(HotRoute hotRoute) {
        RouteDetailFragment fragment = new RouteDetailFragment();

        if(hotRoute != null)
            fragment.hotRoute = hotRoute;
        Bundle args = new Bundle();
        args.putSerializable(ARG_HOT_ROUTE, fragment.hotRoute);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;

        // Assumes the host activity is MWMainActivity; any other host fails this cast.
        mwPref = ((MWMainActivity)getActivity()).getPref();
        if (getArguments() != null) {
            // Reads the route back from the arguments, overwriting the field set in newInstance
            // with the serialized copy.
            hotRoute = (HotRoute) getArguments().getSerializable(ARG_HOT_ROUTE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_route_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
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

    private void findViews(View v) {
        fakeMap = (ImageView)v.findViewById(R.id.fragRouteDetail_fakeMap);
        textViewRouteName = (TextView)v.findViewById(R.id.fragRouteDetail_name);
        layoutBack = (LinearLayout)v.findViewById(R.id.fragRouteDetail_back);
        textViewDist = (TextView)v.findViewById(R.id.fragRouteDetail_dist);
        textViewTime = (TextView)v.findViewById(R.id.fragRouteDetail_time);
        textViewAscent = (TextView)v.findViewById(R.id.fragRouteDetail_ascent);
        textViewDifficulty = (TextView)v.findViewById(R.id.fragRouteDetail_difficulty);
        recyclerViewUserList = (RecyclerView)v.findViewById(R.id.fragRouteDetail_userList);
        layoutAltitude = (LinearLayout)v.findViewById(R.id.fragRouteDetail_layoutAltitude);
        buttonUseRoute = (Button)v.findViewById(R.id.fragRouteDetail_useRoute);
        layoutLoading = (LinearLayout)v.findViewById(R.id.fragRouteDetail_loading);
    }

    private void initViews() {
        // The map must exist before getRouteDetail runs, because showPeak and refreshMap do
        // nothing while _mygmap_frg is null.
        initMap();
        initUserAdapter();

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        buttonUseRoute.setClickable(false);
        buttonUseRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the map has loaded do nothing, because targetMap is still null.
                if(targetMap != null)
                    askUseRoute();
            }
        });

        // hotRoute must be non-null here; its name and id are read without a check.
        textViewRouteName.setText(hotRoute.name);

        getRouteDetail();

        fakeMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MAP, false, true, targetMap);
            }
        });
    }

    /**
     * Asks "Use this route for navigation?" in a confirm dialog, and only an agreeing answer goes
     * on to useRoute.
     */
    private void askUseRoute() {
        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment dialogFragment = new SimpleConfirmDialogFragment();
        dialogFragment.setDisplayContent("使用此路線導航?", null, null);
        dialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean agree) {
                if(agree) {
                    useRoute();
                }
            }
        });

        dialogFragment.show(ft, TAG);
    }

    /**
     * Attaches the loaded track to the route details and publishes them through the static
     * Consts.selectRouteInfo, where the map page can read them, since it is opened with a null
     * argument.
     */
    private void useRoute() {
        if(targetMap != null) {
            routeInfo.setMap(targetMap);
            Consts.selectRouteInfo = routeInfo;
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MAP, true, true, null);
        }
    }

    /**
     * Worked example: a display width of 360 gives 72 per column, which is converted from dp to
     * pixels; a 216 px width then gives a height of (int)(216 × 1.2) = 259.
     */
    private void initUserAdapter() {
        float screenWidth = mwPref.getDisplayWidth();
        medalWidth = (int)mwPref.convertDpToPixel(screenWidth/ (float)SPLIT_MEDAL);
        medalHeight = (int)(medalWidth * SPLIT_MEDAL_H);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mContext, SPLIT_MEDAL);
        recyclerViewUserList.setLayoutManager(mLayoutManager);
        recyclerViewUserList.setHasFixedSize(true);

        adapterBasicUser = new AdapterBasicUser(mContext, new ArrayList<>(), medalWidth, medalHeight);
        recyclerViewUserList.setAdapter(adapterBasicUser);

        // The seeMore callback is left empty, so the adapter's "more" action has no effect on this
        // page.
        adapterBasicUser.setupAdapterListener(new AdapterBasicUser.AdapterListener() {
            @Override
            public void seeMore() {
            }
        });
    }

    private void getRouteDetail() {
        // Fetches the full route details by the route's id; a failed fetch is ignored and the
        // loading overlay stays visible.
        GetRouteInfoTask getRouteInfoTask = new GetRouteInfoTask(mContext, hotRoute.id);
        getRouteInfoTask.setTaskCallback(new GetRouteInfoTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, RouteInfo routeInfo) {
                if(success) {
                    updateInfo(routeInfo);
                }
            }
        });
        getRouteInfoTask.execute();
    }

    private void updateInfo(RouteInfo routeInfo) {
        if(routeInfo != null) {
            this.routeInfo = routeInfo;

            // Each value is appended to the label text already in the view, for example a distance
            // of 12.34 shows as the label followed by "12.3 km".
            textViewDist.setText(textViewDist.getText().toString() +
                    String.format("%.1f km", this.routeInfo.getDist()));

            textViewTime.setText(textViewTime.getText().toString() +
                    Consts.strTimeCh(this.routeInfo.getTime()));

            textViewAscent.setText(textViewAscent.getText().toString() +
                    String.format("%.0f m", this.routeInfo.getAscent()));

            adapterBasicUser.add(this.routeInfo.getUserList(), true);
            showPeak(this.routeInfo.getPeakInfos());
            getMap(this.routeInfo.getRid());

            // Hides the loading overlay one second after the details arrive, giving the map and
            // chart tasks started above time to begin.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutLoading.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    private void showPeak(final ArrayList<PeakInfo> peakInfos) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        // Posting to the main looper keeps the map calls on the UI thread, whatever thread the
        // task callback runs on.
        mHandler.post(new Runnable() {
            public void run() {
                if(_mygmap_frg != null) {
                    _mygmap_frg.showRoutePeaks(peakInfos);
                }
            }
        });
    }

    private void getMap(String rid) {
        // The map task and the waypoint task run independently, so the map can be drawn before or
        // after the altitude chart.
        GetRecordMapTask getRecordMapTask = new GetRecordMapTask(mContext, rid);
        getRecordMapTask.setupTaskCallback(new GetRecordMapTask.TaskCallback() {
            @Override
            public void getMapData(Boolean bRes, TrainingRecord.Map trMap) {
                if(bRes) {
                    refreshMap(trMap);
                }
            }
        });
        getRecordMapTask.execute();

        GetRecordWptTask getRecordWptTask = new GetRecordWptTask(mContext, rid);
        getRecordWptTask.setupTaskCallback(new GetRecordWptTask.TaskCallback() {
            @Override
            public void getMapWpt(Boolean bRes, TrainingRecord.WPT wpt) {
                if(bRes) {
                    showMapAlt(wpt);
                }
            }
        });
        getRecordWptTask.execute();
    }

    private void showMapAlt(final TrainingRecord.WPT wpt) {
        // Without altitudes there is no chart, so the altitude layout stays empty.
        if(wpt == null || wpt._altitudes == null) return;

        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                int[] trAltitude = wpt._altitudes;
                ArrayList<LatLng> trPositions = wpt._coordinates;
                int trAltSize = trAltitude.length;

                ArrayList<Entry> altEntry = new ArrayList<>();
                List<String> mapDateWeekly = new ArrayList<>();
                float mapDistWeekly = 0f;
                LatLng previousLatLng = null;
                // Builds one chart entry per altitude sample, with x-axis labels of "S" for the
                // first point, "E" for the last and cumulative distance in km for the rest; for
                // example, steps of 400 m and 700 m give labels "0.4" and "1.1".
                for(int i=0; i<trAltSize; i++) {
                    altEntry.add(new Entry(i, trAltitude[i]));

                    // xAxis
                    LatLng curLatLng = trPositions.get(i);
                    if(previousLatLng == null) {
                        mapDateWeekly.add("S");
                        previousLatLng = curLatLng;
                    }
                    else {
                        // The final segment's distance is not added, since the last label is
                        // always "E".
                        if(i == trAltSize - 1)
                            mapDateWeekly.add("E");
                        else {
                            float[] results = new float[1];
                            Location.distanceBetween(
                                    previousLatLng.latitude, previousLatLng.longitude,
                                    curLatLng.latitude, curLatLng.longitude, results);
                            mapDistWeekly += results[0];
                            mapDateWeekly.add(String.format("%.1f", mapDistWeekly / 1000));
                            previousLatLng = curLatLng;
                        }
                    }
                }
                CustomLineChartNew chartAltitude = new CustomLineChartNew(mContext, null, mContext.getString(R.string.item_altitude), mapDateWeekly, altEntry, 3, -1, 0);
                // Reads the peaks from routeInfo, which updateInfo set before starting this task.
                chartAltitude.addPeakInfos(routeInfo.getPeakInfos());
                layoutAltitude.addView(chartAltitude);
            }
        });
    }

    private void initMap() {
        // Reuses a map fragment already held by the child fragment manager, which happens after
        // recreation, and only creates and commits a new one when none is found.
        FragmentManager fm = getChildFragmentManager();
        gmap = (SupportMapFragment) fm.findFragmentById(R.id.map_frg);
        if (gmap == null) {
            gmap = new SupportMapFragment();
            fm.beginTransaction().replace(R.id.map_frg, gmap).commit();
        }

        if (gmap != null) {
            _mygmap_frg = new GMapFragment(getActivity(), gmap);
            _mygmap_frg.createEndMarker(true);
        }
    }

    private void refreshMap(TrainingRecord.Map map) {
        // targetMap is set at once on the calling thread, while the map drawing and enabling the
        // button are posted to the main looper.
        targetMap = map;
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                if (_mygmap_frg != null) {
                    _mygmap_frg.showRouteMap(map);
                }
                // Marks the use-route button clickable now that a track exists for it to use.
                buttonUseRoute.setClickable(true);
            }
        });
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_ROUTE_DETAIL;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
