/*
 * Shows one training record, identified by `rid`: its route on a map, its place name and a text
 * summary, plus a button that copies the record into the app. `newInstance` stores `rid` in the
 * arguments bundle as well as the field, and `onAttach` reads it back, so the id survives
 * re-creation. `initViews` sets up the map, wires the buttons and posts the load.
 * `getRecordDetail` then runs a request whose result, on the main thread, goes to `showMap`, which
 * starts route drawing and appends the summary text.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.CopyRecordToTrackTask;
import com.miviria.hikingmap.frgs.utils.GMapFragment;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.TrMapTask;
import com.miviria.hikingmap.frgs.utils.getDetailRecordTask;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class PeakRecordDetailFragment extends MWFragment {
    private static final String TAG = PeakRecordDetailFragment.class.getSimpleName();
    /**
     * Bundle key under which `rid` is kept.
     */
    private static final String ARG_RID = "rid";
    private Context mContext;

    // UI
    private LinearLayout layoutBack;
    private TextView recordName;
    private RelativeLayout mapInfoLayout;
    private TextView hideMapText;
    private RelativeLayout mapLayout;
    private ImageView fakeMap;
    private Button importToApp;
    private Button uploadToWatch;
    private TextView recordInfo;

    // Data
    private String rid;
    /**
     * Assigned in `onPostExecute` before `showMap` runs, and `showMap` reads the date from it.
     * That order must hold.
     */
    private TrainingRecord _tr;
    /**
     * Wraps the child map fragment so that `TrMapTask` can draw the route on it.
     */
    private GMapFragment _mygmap_frg;
    private SupportMapFragment gmap = null;

    MwPref mwPref;

    public PeakRecordDetailFragment() {
    }

    /**
     * `rid` must be a decimal integer string, because `prepareGetRecord` parses it.
     */
    public static PeakRecordDetailFragment newInstance(String rid) {
        PeakRecordDetailFragment frg = new PeakRecordDetailFragment();
        frg.rid = rid;
        Bundle args = new Bundle();
        args.putString(ARG_RID, rid);
        frg.setArguments(args);
        return frg;
    }

    /**
     * The value from the arguments overrides the field, which covers the case where the system
     * re-creates the fragment through the empty constructor.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity) getActivity()).getPref();
        if (getArguments() != null) {
            rid = getArguments().getString(ARG_RID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_peak_record_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    private void findViews(View view) {
        layoutBack = view.findViewById(R.id.fragPeakRecordDetail_back);
        recordName = view.findViewById(R.id.fragPeakRecordDetail_recordName);
        mapInfoLayout = view.findViewById(R.id.fragPeakRecordDetail_mapInfoLayout);
        hideMapText = view.findViewById(R.id.fragPeakRecordDetail_hideMapText);
        mapLayout = view.findViewById(R.id.fragPeakRecordDetail_mapLayout);
        fakeMap = view.findViewById(R.id.fragPeakRecordDetail_fakeMap);
        importToApp = view.findViewById(R.id.fragPeakRecordDetail_importToApp);
        uploadToWatch = view.findViewById(R.id.fragPeakRecordDetail_uploadToWatch);
        recordInfo = view.findViewById(R.id.fragPeakRecordDetail_recordInfo);
    }

    /**
     * The map is set up first so that its fragment exists by the time a record arrives.
     */
    private void initViews() {
        initMap();

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The watch button stays hidden, and its listener only logs.
        uploadToWatch.setVisibility(View.GONE);

        uploadToWatch.setOnClickListener(view -> {
            Log.e(TAG, "uploadToWatch");
        });

        importToApp.setOnClickListener(view -> {
            Log.e(TAG, "importToApp");
            copyRecord(rid);
        });

        prepareGetRecord(rid);
    }

    /**
     * Copies the record server-side through `CopyRecordToTrackTask`. Only success leads to the
     * broadcast; a failure is just logged.
     */
    private void copyRecord(String rid) {
        Log.e(TAG, "copyRecord rid: " + rid);
        CopyRecordToTrackTask task = new CopyRecordToTrackTask(mContext, rid);
        task.setTaskCallback(new CopyRecordToTrackTask.TaskCallback() {
            @Override
            public void onFinish(boolean result) {
                Log.e(TAG, "copyRecord>> " + result);
                if (result) {
                    copyDone();
                }
            }
        });
        task.execute();
    }

    /**
     * Sends an implicit broadcast with the action "ACTION_COPY_DONE". Receivers must register for
     * exactly this string.
     */
    private void copyDone() {
        Intent intent = new Intent();
        intent.setAction("ACTION_COPY_DONE");
        mContext.sendBroadcast(intent);
    }

    /**
     * Posting defers the load until after initViews returns. getRecordDetail starts the task on
     * the main thread, and its result is shown when it is done.
     */
    private void prepareGetRecord(String rid) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // `parseInt` turns "42" into 42. A non-numeric `rid` throws here, inside the
                // posted runnable.
                getRecordDetail(Integer.parseInt(rid));
            }
        });
    }

    /**
     * Reuses a map fragment already attached under `map_frg`, for example after re-creation, and
     * otherwise creates one. The `commit` is asynchronous.
     */
    private void initMap() {
        FragmentManager manager = getChildFragmentManager();
        gmap = (SupportMapFragment) manager.findFragmentById(R.id.map_frg);
        if (gmap == null) {
            gmap = new SupportMapFragment();
            manager.beginTransaction().replace(R.id.map_frg, gmap).commit();
        }
        if (gmap != null) {
            _mygmap_frg = new GMapFragment(getActivity(), gmap);
            _mygmap_frg.createEndMarker(true);
        }
    }

    private void getRecordDetail(int rid) {
        Log.e(TAG, "getRecordDetail>> " + rid);
        // Builds the request body as a nested array holding the id as a string. For example, `rid`
        // 42 gives `[["42"]]`.
        String data = "[[\"" + rid + "\"";
        data += "]]";
        getDetailRecordTask task = new getDetailRecordTask(mwPref, "preloadTrainingRecords.php", data) {
            // The result is taken on the main thread once the task is done, so the screen does
            // not wait for it. A failed request leaves the screen without a record.
            @Override
            protected void onPostExecute(String result) {
                // The fragment may have been removed while the request ran. Stopping here keeps
                // the code from touching views or `getActivity()`.
                if (!isAdded()) {
                    return;
                }
                // Only the first parsed record is used. A null or empty result leaves the screen
                // as it is.
                ArrayList<TrainingRecord> trs = TrainingRecord.getInstances(result);
                if (trs != null && trs.size() > 0) {
                    TrainingRecord tr = trs.get(0);
                    _tr = tr;
                    showMap(tr);
                }
            }
        };
        task.execute();
    }

    /**
     * The summary always starts with the `rid` line. The route is drawn only when the map, the
     * record's analysis and its start point all exist.
     */
    private void showMap(TrainingRecord tr) {
        String info = "Rid: " + rid + "\n";
        if (tr != null) {
            if (gmap != null) {
                if (tr._ana != null) {
                    if (tr._ana.hasStartPoint()) {
                        new TrMapTask(getActivity(), tr, _mygmap_frg).execute();
                    }
                }
            }
            recordName.setText(tr._place);
            info += "Upload Type: " + tr._upload_type + "\n";
            // `_tr` is the same object as `tr` here. Dividing by 1000 turns milliseconds into
            // seconds, so 5000 becomes 5.
            info += "Time: " + Consts.getDateFormatWithType(_tr._date_time_utc / 1000, 1) + "\n";
            info += "Link: " + tr.dataLink + "\n";
        }
        updateRecordInfo(info);
    }

    /**
     * Posts to the main looper and appends to the existing text rather than replacing it. A second
     * call would therefore add another block, while null or empty input changes nothing.
     */
    private void updateRecordInfo(String newInfo) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recordInfo != null) {
                    if (!TextUtils.isEmpty(newInfo)) {
                        String oldInfo = String.valueOf(recordInfo.getText());
                        String info = oldInfo + newInfo;
                        recordInfo.setText(info);
                    }
                }
            }
        });
    }

    /**
     * Page id that identifies this screen to the activity.
     */
    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_PEAK_RECORDS_DETAIL;
    }

    /**
     * No message ids are handled, so every message is ignored.
     */
    @Override
    public void msgDispatch(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }
}
