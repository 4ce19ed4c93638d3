/*
 * Shows and edits the watch's auto-lap setting frame. onViewCreated runs findViews, then
 * readFrame, then initViews: readFrame decodes the mode and the distance and time indexes, and
 * initViews fills the two spinners from them. mode, distanceIndex and timeIndex are the only edit
 * state. keepSubSelection copies the sub spinner's pick into the index of the current mode, so it
 * runs before any mode change or write. Update sends getWriteFrame's copy through
 * WatchSettingFragment.writeSetting.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;

/**
 * The watch's auto lap (setting item 10). Frame byte 3 is the mode: 0 off, 1 by distance, 2 by
 * time, 3 by position. The distance is byte 4, an index into auto_lap_by_distance, or with the
 * newer firmware (Consts.autoLapNewFormat) bytes 6..9, metres; the time is byte 5, an index into
 * auto_lap_by_time. Update writes the frame back with command 0x21 and returns to the settings
 * list, which takes the watch's answer.
 */
public class WatchSettingAutoLapFragment extends MWFragment {
    private static final String TAG = "WatchSettingAutoLapFragment";

    /**
     * Only these two modes have a value list; off (0) and by position (3) fall to the else
     * branches everywhere.
     */
    private static final int MODE_DISTANCE = 1;
    private static final int MODE_TIME = 2;

    private Context mContext;
    /**
     * The frame as read; it is never written to, since getWriteFrame clones it. readFrame needs at
     * least six bytes, and ten in the new format.
     */
    private byte[] frame;

    private TextView textViewHeader;
    private LinearLayout layoutGroup;
    private Spinner spinnerMain;
    private Spinner spinnerSub;
    private TextView textViewUpdate;

    private String[] distances;
    private String[] times;
    /**
     * Kept apart per mode, so switching from distance to time and back restores the earlier
     * distance pick.
     */
    private int mode = 0;
    private int distanceIndex = 0;
    private int timeIndex = 0;

    public static WatchSettingAutoLapFragment newInstance(byte[] data) {
        WatchSettingAutoLapFragment fragment = new WatchSettingAutoLapFragment();
        fragment.frame = data;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_watch_setting_auto_lap, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        readFrame();
        initViews();
    }

    private void findViews(View v) {
        textViewHeader = (TextView) v.findViewById(R.id.fragWatchSettingAutoLap_header);
        layoutGroup = (LinearLayout) v.findViewById(R.id.fragWatchSettingAutoLap_group);
        spinnerMain = (Spinner) v.findViewById(R.id.fragWatchSettingAutoLap_mainSpinner);
        spinnerSub = (Spinner) v.findViewById(R.id.fragWatchSettingAutoLap_subSpinner);
        textViewUpdate = (TextView) v.findViewById(R.id.fragWatchSettingAutoLap_update);
    }

    /**
     * Values outside the lists count as their first entry.
     */
    private void readFrame() {
        distances = mContext.getResources().getStringArray(R.array.auto_lap_by_distance);
        times = mContext.getResources().getStringArray(R.array.auto_lap_by_time);

        // frame[3] is a signed Java byte, so stored values 128..255 arrive negative and the range
        // check maps them to 0.
        mode = frame[3];
        if (mode < 0 || mode > 3) {
            mode = 0;
        }
        if (Consts.autoLapNewFormat) {
            // A length that matches no list entry leaves distanceIndex at 0. If two entries give
            // the same metres, the later index wins because the loop does not stop.
            int meters = Consts.byte2Int(frame, 6, 4);
            for (int i = 0; i < distances.length; i++) {
                if (getMeters(i) == meters) {
                    distanceIndex = i;
                }
            }
        } else {
            // An old-format byte of 200 reads as -56, which inRange turns into 0.
            distanceIndex = inRange(frame[4], distances.length);
        }
        timeIndex = inRange(frame[5], times.length);
    }

    private int inRange(int index, int size) {
        // With size 5, index 7 gives 0, -3 gives 0 and 4 stays 4.
        return (index >= 0 && index < size) ? index : 0;
    }

    /**
     * The metres of a distance entry: its text is kilometres followed by "km", e.g. "1.5km".
     */
    private int getMeters(int index) {
        // For "1.5km", the text becomes "1.5", then 1500.0, then 1500. Math.round returns a long,
        // hence the cast. An entry without a number makes parseDouble throw NumberFormatException.
        return (int) Math.round(Double.parseDouble(distances[index].replace("km", "").trim()) * 1000);
    }

    private void initViews() {
        textViewHeader.setText(R.string.auto_lap);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text,
                mContext.getResources().getStringArray(R.array.auto_lap_modes));
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerMain.setAdapter(adapter);
        // The position equals the mode, so the auto_lap_modes entries must be in mode order 0..3.
        spinnerMain.setSelection(mode);
        spinnerMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This must come before mode = i: it files the sub spinner's pick under the mode
                // being left.
                keepSubSelection();
                mode = i;
                showSubSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Shows or hides the value row for the mode that was read, before the user touches
        // anything.
        showSubSpinner();

        textViewUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the latest sub pick even when the mode spinner was never changed.
                keepSubSelection();
                if (WatchSettingFragment.writeSetting(mContext, getWriteFrame())) {
                    // The screen closes only on a successful write. On failure writeSetting has
                    // already shown the not-connected message and the edits stay on screen.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * Distance and time list their values; off and by position have none.
     */
    private void showSubSpinner() {
        String[] items;
        int selection;
        if (mode == MODE_DISTANCE) {
            items = distances;
            selection = distanceIndex;
        } else if (mode == MODE_TIME) {
            items = times;
            selection = timeIndex;
        } else {
            // A hidden row also makes keepSubSelection ignore the sub spinner.
            layoutGroup.setVisibility(View.GONE);
            return;
        }
        layoutGroup.setVisibility(View.VISIBLE);
        // A fresh adapter each time, because the row swaps between the distance and time lists.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, items);
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerSub.setAdapter(adapter);
        spinnerSub.setSelection(selection);
    }

    private void keepSubSelection() {
        // A negative position means the spinner has no selection, so nothing is stored.
        if (layoutGroup.getVisibility() != View.VISIBLE || spinnerSub.getSelectedItemPosition() < 0) {
            return;
        }
        if (mode == MODE_DISTANCE) {
            distanceIndex = spinnerSub.getSelectedItemPosition();
        } else if (mode == MODE_TIME) {
            timeIndex = spinnerSub.getSelectedItemPosition();
        }
    }

    /**
     * The read frame with command 0x21, the mode and the mode's value.
     */
    private byte[] getWriteFrame() {
        // Bytes the chosen mode does not use keep their read values. For example, in time mode
        // byte 4 and bytes 6..9 go back unchanged.
        byte[] cmd = frame.clone();
        cmd[0] = WatchSettingFragment.BLE_CMD_SETTING_CONFIG_WRITE;
        cmd[3] = (byte) mode;
        if (mode == MODE_DISTANCE) {
            if (Consts.autoLapNewFormat) {
                // The chosen entry's metres go into bytes 6..9. For example, "1.5km" is written as
                // 1500.
                byte[] meters = Consts.byteDataInt(getMeters(distanceIndex), 4);
                System.arraycopy(meters, 0, cmd, 6, meters.length);
            } else {
                cmd[4] = (byte) distanceIndex;
            }
        } else if (mode == MODE_TIME) {
            cmd[5] = (byte) timeIndex;
        }
        return cmd;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) mContext).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) mContext).removeFrag(this);
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_WATCH_SETTING_AUTO_LAP;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
