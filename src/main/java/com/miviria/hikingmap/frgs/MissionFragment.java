/*
 * Shows one medal mission: its medal image, name and statement, a list of peaks, and a grid of
 * users who completed it. The mission id travels in the arguments bundle and is read back in
 * onAttach. initViews sizes the grid cells from the display width, attaches empty adapters to both
 * RecyclerViews, shows the loading layout and starts GetMissionTask. refreshInfo then parses the
 * JSON reply, fills each part whose key is present and non-null, and hides the loading layout.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterMissionCompleted;
import com.miviria.hikingmap.datas.AdapterMissionPeak;
import com.miviria.hikingmap.datas.MissionSummary;
import com.miviria.hikingmap.datas.UserBasicInfo;
import com.miviria.hikingmap.frgs.utils.GetMissionTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionFragment extends MWFragment {
    private static final String TAG = "MissionFragment";
    private static final String ARG_MISSION_ID = "missionId";
    /**
     * Medal cells per display width; the width is divided by this before converting to pixels.
     */
    private static final int SPLIT_MEDAL = 5;
    private static final double SPLIT_MEDAL_H = 1.2;//medal height for every medalWidth
    private LinearLayout layoutBack;
    private LinearLayout layoutLoading;
    private ImageView imageView;
    private TextView textViewName;
    private TextView textViewStatement;
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewCompleted;
    private AdapterMissionPeak adapterMissionPeak;
    private AdapterMissionCompleted adapterMissionCompleted;
    /**
     * Sent to GetMissionTask; set from the arguments bundle in onAttach.
     */
    private String missionId;
    private Context mContext;
    private MwPref mwPref;
    int medalWidth;
    int medalHeight;

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MEDAL_MISSION;
    }

    public static MissionFragment newInstance(String m_id) {

        MissionFragment myFragment = new MissionFragment();
        // A null id leaves the field null, and that null is still stored in the bundle.
        if (m_id != null)
            myFragment.missionId = m_id;
        Bundle args = new Bundle();
        // Going through arguments lets onAttach restore the id after the fragment is recreated.
        args.putString(ARG_MISSION_ID, myFragment.missionId);
        myFragment.setArguments(args);
        return myFragment;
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

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host to be MWMainActivity, whose preferences supply display size
        // and dp conversion.
        mwPref = ((MWMainActivity) context).getPref();
        if (getArguments() != null) {
            missionId = getArguments().getString(ARG_MISSION_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_medal_mission, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        findViews(v);
        initViews();

    }

    private void findViews(View v) {
        layoutBack = (LinearLayout) v.findViewById(R.id.fragMedalMission_back);
        imageView = (ImageView) v.findViewById(R.id.fragMedalMission_medal);
        textViewName = (TextView) v.findViewById(R.id.fragMedalMission_name);
        textViewStatement = (TextView) v.findViewById(R.id.fragMedalMission_statement);
        recyclerView = (RecyclerView) v.findViewById(R.id.fragMedalMission_list);
        layoutLoading = (LinearLayout) v.findViewById(R.id.fragMedalMission_loading);
        recyclerViewCompleted = (RecyclerView) v.findViewById(R.id.fragMedalMission_completeUsers);

    }

    private void initViews() {
        float width = mwPref.getDisplayWidth();
        // Float division: a display width of 360 gives 72.0 before conversion. The pixel value
        // depends on mwPref.convertDpToPixel.
        medalWidth = (int) mwPref.convertDpToPixel(width / SPLIT_MEDAL);

        // The cast truncates. For example, a 144 px width gives 144 × 1.2 = 172.8, stored as 172.
        medalHeight = (int) (medalWidth * SPLIT_MEDAL_H);

        // Stays visible until refreshInfo runs, which happens only if the task succeeds and the
        // fragment is still added.
        layoutLoading.setVisibility(View.VISIBLE);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        adapterMissionPeak = new AdapterMissionPeak(mContext,
                new ArrayList<MissionSummary>());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterMissionPeak);

        // Four columns of completed users. Each cell gets the medalWidth and medalHeight passed to
        // the adapter below.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        recyclerViewCompleted.setLayoutManager(layoutManager);
        recyclerViewCompleted.setHasFixedSize(true);
        adapterMissionCompleted = new AdapterMissionCompleted(mContext,
                new ArrayList<UserBasicInfo>(), medalWidth, medalHeight);
        recyclerViewCompleted.setAdapter(adapterMissionCompleted);

        getMissionInfo();
    }

    private void getMissionInfo() {
        GetMissionTask task = new GetMissionTask(mContext, missionId);
        task.setupTaskCallback(new GetMissionTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, String outputText) {
                // The isAdded check keeps a late reply from touching views or Glide after the
                // fragment has left its activity.
                if (isSuccess && isAdded()) {
                    refreshInfo(outputText);
                }
            }
        });
        task.execute();
    }

    private void refreshInfo(String text) {
        // Empty text skips parsing but still falls through to hide the loading layout.
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                if (!jsonObject.isNull("medal_url")) {
                    String medal_url = jsonObject.getString("medal_url");
                    // skipMemoryCache makes Glide load the medal without using its in-memory
                    // cache.
                    Glide.with(mContext).load(medal_url).skipMemoryCache(true).into(imageView);
                }
                if (!jsonObject.isNull("mission_name")) {
                    textViewName.setText(jsonObject.getString("mission_name"));
                }
                if (!jsonObject.isNull("mission_statement")) {
                    textViewStatement.setText(jsonObject.getString("mission_statement"));
                }
                // Each section is filled only when its key is present and non-null, so a partial
                // reply updates only those parts.
                if (!jsonObject.isNull("peak_arr")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("peak_arr");
                    ArrayList<MissionSummary> list = MissionSummary.getInstance(jsonArray);
                    if (adapterMissionPeak != null)
                        adapterMissionPeak.add(list, true);
                }

                if (!jsonObject.isNull("user_arr")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("user_arr");
                    ArrayList<UserBasicInfo> list = UserBasicInfo.getInstance(jsonArray);
                    if (adapterMissionCompleted != null)
                        adapterMissionCompleted.add(list, true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        layoutLoading.setVisibility(View.GONE);
    }
}
