/*
 * Shows the user's hiking tracks on a Google map and keeps a local track database in step with the
 * server. After the storage permission check, onActivityCreated counts the stored tracks, wraps
 * the child SupportMapFragment and starts showMyTracks. showMyTracks draws stored tracks in three
 * timed rounds, one second apart, and then hands over to syncMyTracks. syncMyTracks and syncNext
 * fetch new tracks in batches, starting from the id given by getMyTracksLastRid, and store and
 * draw each batch; the loop ends on an empty batch, a failure or the round limit in syncNext.
 * updateProgressBar drives the loading frame for both stages and, on completion, sets up the map.
 * The destroyed flag, set in onDestroy, stops every posted step and callback.
 */
package com.miviria.hikingmap.frgs;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.DBMyTrackNew;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GMapFragment;
import com.miviria.hikingmap.frgs.utils.GetMyTracksTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.ShowMyTracksNewTask;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Implements MWFragment's msgId with an id of 0 and its msgDispatch with no message handling.
 */
public class MapHikingFragment extends MWFragment {

    private static final String TAG = MapHikingFragment.class.getSimpleName();
    /**
     * Set in onAttach and later cast to MWMainActivity when a medal marker is tapped, so the host
     * must be that activity.
     */
    private Context mContext;

    private LinearLayout layoutChangeFrame, layoutChangeMapType, layoutWaiting;
    private LinearLayout loadingFrame;
    private ProgressBar progressBar;
    private TextView textViewStatus, textViewTip, textViewMapType, textViewZoomStatus;

    /**
     * Created only in onActivityCreated, when the child map fragment already exists; all drawing,
     * camera and marker calls go through it.
     */
    GMapFragment _mygmap_frg;

    /**
     * Counts syncNext rounds; once it reaches 1000 the sync chain may stop.
     */
    private int syncCount = 0;
    /**
     * Number of tracks drawn by the second and third local rounds; it is the numerator of their
     * progress percentage.
     */
    private int drawCount = 0;
    /**
     * Sum of the two countTotalTracks results, set in checkTrackDb; when it is zero the local
     * rounds compute no progress and the first-use tip is shown.
     */
    private int totalTracks = 0;
    /**
     * Record id read from the database at the start of each syncMyTracks call; the server fetch
     * starts from it, and it is the numerator of the sync progress.
     */
    private long lastTrackRid = 0;
    /**
     * Number of showMyTracks rounds run so far: rounds 1 to 3 draw from the database, and round 4
     * switches to server sync.
     */
    private int showCnt = 0;
    private MwPref mwPref;

    TrainingRecord.Map _map;
    int markerStyle = 1;

    /**
     * uid stays 0 when no profile is stored; tempTime holds the time of the first progress update
     * and is used to log the total loading time.
     */
    private long uid = 0, tempTime = 0;

    private DBMyTrackNew dbMyTrackNew = null;
    /**
     * True while medal markers are hidden, so updateZoomStatus acts only when the zoom crosses 12
     * and not on every zoom update.
     */
    private boolean refreshMedal = true;
    /**
     * Set in onDestroy; every posted runnable and task callback checks it first, so work queued
     * before destruction does not touch the views or the closed database.
     */
    private boolean destroyed = false;

    /**
     * Delay in milliseconds between showMyTracks rounds.
     */
    private static final int SYNC_LIMIT = 1000;
    /**
     * Argument bounds for the three dbMyTrackNew.getMyTracks calls in showMyTracks.
     */
    private static final int DIST_1 = 50000;
    private static final int DIST_2 = 30000;

    public static MapHikingFragment newInstance() {
        return new MapHikingFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_map_hiking, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // getActivity returns null once the fragment is detached; uid then stays 0.
        if (activity != null) {
            mwPref = ((MWMainActivity) activity).getPref();
            UserProfile userProfile = mwPref.getUserProfile();
            if (userProfile != null) {
                // Long.parseLong throws NumberFormatException if the stored uid is not a decimal
                // number.
                uid = Long.parseLong(userProfile.uid);
            }
        }

        findViews(view);
    }

    private void findViews(View view) {
        layoutChangeFrame = view.findViewById(R.id.fragMapHiking_changeMarkerLayout);
        layoutChangeMapType = view.findViewById(R.id.fragMapHiking_changeMapType);
        textViewMapType = view.findViewById(R.id.fragMapHiking_changeMapTypeText);
        layoutWaiting = view.findViewById(R.id.fragMapHiking_waiting);
        loadingFrame = view.findViewById(R.id.fragMapHiking_loadingFrame);
        progressBar = view.findViewById(R.id.fragMapHiking_loadingBar);
        textViewStatus = view.findViewById(R.id.fragMapHiking_loadingStatus);
        textViewTip = view.findViewById(R.id.fragMapHiking_loadingFirst);
        textViewZoomStatus = view.findViewById(R.id.fragMapHiking_zoomStatus);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While resumed, the fragment is passed to the host's addFrag; onPause passes it to
        // removeFrag.
        Log.e(TAG, "onResume");
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /**
     * Opens the track database on first use and counts the tracks stored for uid under both flag
     * values of countTotalTracks.
     */
    private void checkTrackDb() {
        if (dbMyTrackNew == null) {
            dbMyTrackNew = new DBMyTrackNew(getActivity());
        }

        String text = "";
        int t1 = dbMyTrackNew.countTotalTracks(uid, false);
        text += "T: " + t1;
        int t2 = dbMyTrackNew.countTotalTracks(uid, true);
        text += ", M: " + t2;
        totalTracks = t1 + t2;

        // With no stored tracks the first-use tip is shown; nothing here hides it again.
        if (totalTracks == 0) {
            textViewTip.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated");

        // Without the storage permission nothing below runs: no database, map or track loading.
        // The user has to re-enter the screen after granting it.
        if (!UtilsMgr.checkPermissions(getActivity(), Consts.REQUEST_PERMISSION_STORAGE)) {
            UtilsMgr.requestPermissions(getActivity(), Consts.REQUEST_PERMISSION_STORAGE);
            Toast.makeText(getActivity(), "請允許讀取權限並重新進入我的地圖", Toast.LENGTH_LONG).show();
            return;
        }

        checkTrackDb();

        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.fragMapHiking_map);
        // When the map fragment is absent, one is only committed here; _mygmap_frg, the listeners
        // and showMyTracks are not set up in this call.
        if (supportMapFragment == null) {
            supportMapFragment = new SupportMapFragment();
            fm.beginTransaction().replace(R.id.fragMapHiking_map, supportMapFragment).commit();
        } else {
            _mygmap_frg = new GMapFragment(getActivity(), supportMapFragment);
            _mygmap_frg.createEndMarker(true);

            layoutChangeFrame.setVisibility(View.GONE);
            if (_mygmap_frg != null) {
                _mygmap_frg.keepLayout(layoutWaiting);
                _mygmap_frg.turnOnZoomListener(true);
            }

            layoutChangeMapType.setVisibility(View.VISIBLE);
            layoutChangeMapType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "onClick");
                    _mygmap_frg.changeMapTypeNew(textViewMapType);
                }
            });
            // Starts the timed local drawing rounds, which lead into server sync.
            showMyTracks();
        }
    }

    /**
     * Called only from the completion branch of updateProgressBar, so zoom and marker callbacks
     * reach this fragment only after loading ends.
     */
    private void initGmapListener() {
        _mygmap_frg.setMapListenerNew(new GMapFragment.GMapListener() {

            @Override
            public void zoomUpdate(Float zoom, CameraPosition position, LatLngBounds latLngBounds) {
                Log.e(TAG, "zoomUpdate");
            }

            @Override
            public void updateZoomUpdate(Float zoom) {
                updateZoomStatus(zoom);
            }

            @Override
            public void onZoomChange(ArrayList<Long> cells) {
                Log.e(TAG, "onZoomChange");
                // An empty cell list triggers no database query.
                if (cells.size() > 0) {
                    prepareMaps(cells);
                }
            }

            // Opens the peak page, passing the tapped medal's name.
            @Override
            public void onMarkerClickMedal(String name) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.PEAK_PAGE, false, true, name);
            }

            @Override
            public void onMarkerClickPeak(String name) {

            }
        });
    }

    private void updateZoomStatus(Float zoom) {

        // Example: at zoom 13 with markers hidden, the markers are shown and the flag is cleared;
        // later updates above 12 do nothing until the zoom drops below 12. A zoom of exactly 12.0
        // changes nothing either way.
        if (zoom > 12.0f && refreshMedal) {
            refreshMedal = false;
            Log.e(TAG, "    >> show medal name");
            _mygmap_frg.controlMedalMarkers(true);
        } else if (zoom < 12.0f && !refreshMedal) {
            refreshMedal = true;
            Log.e(TAG, "    >> hide medal name");
            _mygmap_frg.controlMedalMarkers(false);
        }

    }



    /**
     * Loads the stored tracks for the cells the map reports and draws them without clearing the
     * tracks already shown.
     */
    private void prepareMaps(ArrayList<Long> cells) {
        ArrayList<TrainingRecord.Map> maps = dbMyTrackNew.getMapByNew(cells);
        if (maps.size() > 0) {
            refreshMap(maps, false, false);
        }
    }

    /**
     * Each run is posted one second later on the main thread. Rounds 1 to 3 draw stored tracks and
     * schedule the next run; round 4, or any round where getMyTracksLastRid returns 0, starts
     * server sync instead.
     */
    private void showMyTracks() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                showCnt++;
                // A last record id of 0 means nothing is stored or the database is not open, so
                // there is nothing local to draw.
                if (showCnt > 3 || getMyTracksLastRid("showMyTracks") == 0) {
                    syncMyTracks();
                } else {
                    switch (showCnt) {
                        case 1:
                            // Round 1 shows the loader at 1% and draws its tracks as the first
                            // batch; its count is not added to drawCount.
                            updateProgressBar(0, false, true);
                            refreshMap(dbMyTrackNew.getMyTracks(uid, DIST_1, 0), true, false);
                            break;
                        case 2:
                        case 3:
                            ArrayList<TrainingRecord.Map>  mapList;
                            if (showCnt == 2) {
                                mapList = dbMyTrackNew.getMyTracks(uid, DIST_2, DIST_1);
                            } else {
                                mapList = dbMyTrackNew.getMyTracks(uid, 0, DIST_2);
                            }
                            // Example: with totalTracks 200, round 2 returns 50 tracks, giving
                            // 25%; round 3 returns 100 more, so drawCount is 150 and the bar shows
                            // 75%. The check avoids dividing by zero.
                            if (totalTracks > 0) {
                                drawCount += mapList.size();
                                int p = drawCount * 100 / totalTracks;
                                updateProgressBar(p, false, true);
                            }
                            refreshMap(mapList, false, false);
                            break;
                    }
                    // Schedules the next round; the loop ends when a later round calls
                    // syncMyTracks.
                    showMyTracks();
                }
            }
        }, SYNC_LIMIT);
    }


    /**
     * Reads the record id stored after the batch just saved, then continues the chain on the next
     * main-loop turn, so each fetch starts from the latest stored id.
     */
    private void syncNext() {
        long rid = getMyTracksLastRid("syncNext");
        Log.e(TAG, "syncCount: " + syncCount + ", lastTrackRid: " + lastTrackRid + ", rid: " + rid);
        syncCount++;
        // From round 1000 on, the chain stops unless the stored id is lower than the id the
        // previous fetch started from.
        if (syncCount >= 1000) {
            if (rid >= lastTrackRid) return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                syncMyTracks();
            }
        });
    }

    private void syncMyTracks() {
        // lastTrackRid is refreshed before the fetch, so onFinish compares this starting id with
        // the rid the task reports.
        lastTrackRid = getMyTracksLastRid("syncMyTracks");
        // With a starting id of 0 no local round ran, so the loader is shown at once with the
        // fetching label.
        if (lastTrackRid == 0) {
            updateProgressBar(0, false, false);
        }

        GetMyTracksTask getMyTracksTask = new GetMyTracksTask(getActivity(), lastTrackRid, _mygmap_frg);
        getMyTracksTask.setTaskCallback(new GetMyTracksTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<TrainingRecord.Map> mapList, long rid) {
                if (destroyed) return;
                // On failure nothing is stored, the sync chain ends here and the loader is closed.
                if (success) {
                    // The batch is stored and drawn before progress is reported.
                    updateMyTracks(mapList, false);

                    if (mapList.size() > 0) {
                        // Example: a fetch that started from record 400, with the task reporting
                        // rid 1000, gives 40%, which is shown as 41. The long product is computed
                        // before the int cast.
                        int p = (int) (lastTrackRid * 100 / rid);
                        updateProgressBar(p, false, false);
                        syncNext();
                    } else {
                        // An empty batch means sync is done, and finish=true closes the loader.
                        updateProgressBar(0, true, false);
                    }
                } else {
                    Toast.makeText(getActivity(), "新資料抓取失敗，請稍後重新進入我的地圖", Toast.LENGTH_LONG).show();
                    updateProgressBar(0, true, false);
                }

            }
        });
        getMyTracksTask.execute();
    }

    private long getMyTracksLastRid(String tag) {
        // Returns 0 when the database has not been opened; showMyTracks and syncMyTracks both
        // treat that as having no stored tracks.
        if (dbMyTrackNew == null) return 0;
        long rid = dbMyTrackNew.getMyTracksLastRid(uid);
        return rid;
    }

    /**
     * Null entries are skipped when saving, but the whole list, nulls included, is passed to
     * refreshMap.
     */
    private void updateMyTracks(ArrayList<TrainingRecord.Map> mapList, boolean first) {
        //  save new tracks to the local db
        if (mapList.size() > 0) {
            for (int i = 0; i < mapList.size(); i++) {
                TrainingRecord.Map map = mapList.get(i);
                if (map != null) {
                    dbMyTrackNew.insertMap(uid, map.getRecord_id(), map);
                }
            }

            refreshMap(mapList, first, false);
        }
    }

    /**
     * Called from task callbacks as well, so the view work is posted to the main looper.
     */
    private void updateProgressBar(final int percent, final boolean finish, final boolean fromDb) {
        if (tempTime == 0) tempTime = System.currentTimeMillis();
        Log.e(TAG, "updateProgressBar percent: " + percent + ", finish: " + finish + " ");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                int p;
                // The shown percent is one higher, capped at 100: 0 shows 1, and 99 and 100 both
                // show 100, so 99 already takes the completion branch.
                if (percent < 100) {
                    p = percent + 1;
                } else {
                    p = 100;
                }

                progressBar.setProgress(p, true);
                // fromDb selects the local processing label; otherwise the new-data fetching label
                // is shown.
                if (fromDb) {
                    textViewStatus.setText("處理中..." + p + "%");
                } else {
                    textViewStatus.setText("新資料抓取中..." + p + "%");
                }

                if (getActivity() != null) {
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar));

                }

                // Completion, by reaching 100 or by finish, hides the loader, zooms to 7.5, shows
                // the medals and installs the map listener; each call that reaches this branch
                // installs the listener again.
                if (p < 100 && !finish) {
                    loadingFrame.setVisibility(View.VISIBLE);
                } else {
                    long t = System.currentTimeMillis() - tempTime;
                    Log.e(TAG, "showMyTracks process: " + t);

                    loadingFrame.setVisibility(View.GONE);
                    _mygmap_frg.zoomCamera(7.5f);
                    _mygmap_frg.showMedals(false);
                    initGmapListener();
                }
            }
        });
    }

    private void setProgressAnimate(ProgressBar progressBar, int progressTo) {
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progressTo);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }



    /**
     * Posts to the main thread, then runs ShowMyTracksNewTask on the shared thread pool executor,
     * so several drawing tasks can run at once; isFirst and clear are passed through unchanged.
     */
    private void refreshMap(ArrayList<TrainingRecord.Map> mapList, boolean isFirst, boolean clear) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                new ShowMyTracksNewTask(getActivity(), _mygmap_frg, mapList, isFirst, clear).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private void closeDB() {
        if (dbMyTrackNew != null) dbMyTrackNew.closeDB();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // The database is closed after destroyed is set, so queued work that checks the flag does
        // not reach it.
        closeDB();
    }
}
