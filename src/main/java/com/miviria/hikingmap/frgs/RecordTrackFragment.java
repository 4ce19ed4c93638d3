/*
 * Shows a list of recorded tracks under two tabs, sport type 1 behind the hiking label and type 0
 * behind the race label. The chosen type is kept in arguments under "sType" so onCreate can
 * restore it, and initViews loads that tab once the views are bound. Each tab tap and the initial
 * load go through getRecordTrack, which updates sType, restyles the tabs and runs
 * GetRecordTrackTask. The task's callback checks sType to drop results for a tab that is no longer
 * selected. Without a network connection, only a toast is shown and nothing else is set up.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterRecordTracks;
import com.miviria.hikingmap.datas.RecordTrack;
import com.miviria.hikingmap.frgs.utils.GetRecordTrackTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.internets.GdInternet;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class RecordTrackFragment extends MWFragment {
    private static final String TAG = RecordTrackFragment.class.getSimpleName();

    private Context mContext;

    private RecyclerView recyclerView;
    /**
     * The selected sport type, 0 or 1, and the value each task callback compares against; any
     * other value loads no tab at start.
     */
    private int sType;
    private TextView textViewHiking, textViewRace;
    private LinearLayout loading;
    private AdapterRecordTracks adapterRecordTracks;
    MwPref _pref;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Reads the type from arguments and keeps the field's current value when the key is missing.
     * The host must be MWMainActivity for the preference cast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _pref = ((MWMainActivity) getActivity()).getPref();
        if (getArguments() != null) {
            sType = getArguments().getInt("sType", sType);
        }
    }

    /**
     * The Integer is unboxed, so passing null throws NullPointerException. The type is written
     * both to the field and to arguments, and the arguments copy is the one that survives the
     * fragment being recreated.
     */
    public static RecordTrackFragment newInstance(Integer type) {
        RecordTrackFragment f = new RecordTrackFragment();
        f.sType = type;
        Bundle args = new Bundle();
        args.putInt("sType", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_record_tracks, container, false);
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
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /**
     * Incoming messages are ignored; msgId below reports PAGE_ID_RECORD_TRACK as this page's id.
     */
    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_RECORD_TRACK;
    }

    private void findViews(View view) {
        textViewHiking = (TextView) view.findViewById(R.id.fragRecordTracks_hiking);
        textViewRace = (TextView) view.findViewById(R.id.fragRecordTracks_race);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragRecordTracks_list);
        loading = (LinearLayout) view.findViewById(R.id.fragRecordTracks_loading);
    }

    private void initViews() {
        // With no connection, the adapter, layout manager and tab listeners are not set, so
        // tapping a tab does nothing and the list stays empty.
        if (!GdInternet.isConnect(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            // Starts with an empty list; rows arrive from the task callback through add.
            adapterRecordTracks = new AdapterRecordTracks(mContext, new ArrayList<RecordTrack>());

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapterRecordTracks);
            textViewHiking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getRecordTrack(textViewHiking, 1);
                }
            });
            textViewRace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getRecordTrack(textViewRace, 0);
                }
            });
            // Initial load for the restored type: 0 selects the race tab and 1 the hiking tab.
            switch (sType) {
                case 0:
                    getRecordTrack(textViewRace, 0);
                    break;
                case 1:
                    getRecordTrack(textViewHiking, 1);
                    break;
                default:
                    break;
            }
        }
    }

    private void getRecordTrack(TextView textView, final int sport_type) {
        // sType is updated before the task starts, so a later tap changes the value an earlier
        // callback compares against. Tap hiking (1) and then race (0), and the hiking result sees
        // sType 0 and is discarded.
        sType = sport_type;
        loading.setVisibility(View.VISIBLE);
        // Both tabs are reset to unselected black before the chosen one is marked selected and
        // white, so exactly one tab is highlighted after each call.
        textViewHiking.setSelected(false);
        textViewRace.setSelected(false);
        textViewHiking.setTextColor(Color.BLACK);
        textViewRace.setTextColor(Color.BLACK);

        textView.setSelected(true);
        textView.setTextColor(Color.WHITE);
        GetRecordTrackTask getRecordTrackTask = new GetRecordTrackTask(mContext, sport_type, 0);
        getRecordTrackTask.setTaskCallback(new GetRecordTrackTask.TaskCallback() {
            @Override
            public void onFinish(boolean ret, ArrayList<RecordTrack> list) {
                // On failure the list keeps its previous rows. A result for a tab that is no
                // longer selected is dropped; otherwise the loading indicator is hidden either way.
                if (sport_type != sType) {
                    return;
                }
                if (ret) {
                    adapterRecordTracks.add(list, true);
                }
                loading.setVisibility(View.GONE);
            }
        });
        getRecordTrackTask.execute();
    }
}
