/*
 * Shows diagnostic text lines about the local track store when created with a debug mode.
 * newInstance keeps the mode only if it is positive. initViews acts only on mode 1, which runs
 * checkTracks; any other mode leaves the page empty. checkTracks reads the latest training and the
 * latest track from MyTracksProviderUtils and adds one TextView per finding to the content layout.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;

public class DebugFragment extends MWFragment {
    private static final String TAG = DebugFragment.class.getSimpleName();

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_DEBUG_INFO;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private Context mContext;

    /**
     * Boxed so that null can mean no mode; the check in initViews tests for null before unboxing.
     */
    private Integer debugMode;

    private LinearLayout layoutContent;

    public static DebugFragment newInstance(int mode) {
        DebugFragment f = new DebugFragment();
        if (mode > 0)
            f.debugMode = mode;
        return f;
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_debug_info, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        findViews(v);
        initViews();
    }

    private void findViews(View v) {
        layoutContent = v.findViewById(R.id.fragDebugInfo_content);
    }

    private void initViews() {
        if (debugMode != null && debugMode == 1) {
            Log.e(TAG, "debugMode check training");
            checkTracks();
        }
    }

    /**
     * Each call appends a new black 16sp line below the earlier ones. layoutContent must already
     * be found, which onViewCreated ensures by calling findViews before initViews.
     */
    private void createDebugInfo(String info) {
        TextView tvInfo = new TextView(mContext);
        tvInfo.setTextSize(16);
        tvInfo.setText(info);
        tvInfo.setTextColor(Color.BLACK);
        layoutContent.addView(tvInfo);
    }

    private void checkTracks() {
        MyTracksProviderUtils mttpu = MyTracksProviderUtils.Factory.get(mContext);
        if (mttpu != null) {
            long lastId = mttpu.getLastTrainingId();
            createDebugInfo("lastTrainingId: " + lastId);
            // The training is looked up by the last training id; a null result counts as needing
            // upload in the test below.
            Training training = mttpu.getTraining(lastId);
            Track lastTrack = mttpu.getLastTrack();
            if (lastTrack != null) {
                long lastTrackId = lastTrack.getId();
                // True when no training matches or the newest track is newer than the training's
                // track. Example: a training track id of 7 and a last track id of 9 give true;
                // equal ids give false.
                createDebugInfo("needUpload: " + (training == null || lastTrackId > training.getTrackId()));
            } else {
                createDebugInfo("lastTrack null");
            }
        } else {
            createDebugInfo("provider null");
        }
    }
}
