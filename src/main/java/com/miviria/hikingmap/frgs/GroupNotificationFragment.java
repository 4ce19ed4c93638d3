/*
 * Shows one switch per club push type and keeps each in step with the server. The two constant
 * arrays pair each switch view with its GCMNotification type by index, and the switches array
 * holds the views in the same order. onViewCreated disables all switches until
 * NotifySettingGetTask answers. After that, each tap goes through setNotify, which sends
 * NotifySettingSetTask and keeps that switch disabled until the answer comes.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ClubNotification;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.NotifySettingGetTask;
import com.miviria.hikingmap.frgs.utils.NotifySettingSetTask;
import com.miviria.hikingmap.services.gcm.GCMNotification;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.List;

/**
 * Turns a club's push notifications on or off, one switch per kind: new records, comments, likes,
 * chat messages and announcements. Each switch stands for the push type it controls.
 */
public class GroupNotificationFragment extends MWFragment {
    private static final String TAG = "GroupNotificationFragment";
    /**
     * The club id is also stored in the arguments, so a fragment the system recreates from its
     * arguments gets it back in onAttach.
     */
    private static final String ARG_CLUB_ID = "clubId";

    /**
     * Index i of SWITCH_IDS and SWITCH_TYPES describes the same switch, so both arrays must keep
     * the same length and order. For example, index 2 pairs the like switch with CLICK_LIKE.
     */
    private static final int[] SWITCH_IDS = {R.id.fragGroupNotification_switchRecord,
            R.id.fragGroupNotification_switchComment, R.id.fragGroupNotification_switchLike,
            R.id.fragGroupNotification_switchMessage, R.id.fragGroupNotification_switchWakeupApp};
    private static final int[] SWITCH_TYPES = {GCMNotification.CLUB_POST, GCMNotification.NEW_COMMENT,
            GCMNotification.CLICK_LIKE, GCMNotification.MESSAGE_PUSH, GCMNotification.CLUB_ANNOUNCE};

    private Context mContext;
    private String clubId;
    private final Switch[] switches = new Switch[SWITCH_IDS.length];

    public static GroupNotificationFragment newInstance(String clubId) {
        GroupNotificationFragment frag = new GroupNotificationFragment();
        frag.clubId = clubId;
        Bundle args = new Bundle();
        args.putString(ARG_CLUB_ID, clubId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        if (getArguments() != null) {
            clubId = getArguments().getString(ARG_CLUB_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int i = 0; i < SWITCH_IDS.length; i++) {
            final Switch sw = view.findViewById(SWITCH_IDS[i]);
            final int type = SWITCH_TYPES[i];
            switches[i] = sw;
            // Settings the server has not sent are on; the switches wait for the settings.
            sw.setChecked(true);
            sw.setEnabled(false);
            sw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNotify(sw, type);
                }
            });
        }
        getSettings();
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
    public int msgId() {
        return PageConsts.PAGE_ID_GROUP_NOTIFICATION;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    private void getSettings() {
        NotifySettingGetTask task = new NotifySettingGetTask(mContext, clubId);
        task.setTaskCallback(new NotifySettingGetTask.TaskCallback() {
            @Override
            public void onFinish(boolean ret, List<ClubNotification> settings) {
                if (getView() == null) {
                    return;
                }
                if (ret && settings != null) {
                    for (ClubNotification setting : settings) {
                        // A setting whose type no switch uses is ignored, and a switch whose type
                        // the server leaves out stays on.
                        for (int i = 0; i < SWITCH_TYPES.length; i++) {
                            if (SWITCH_TYPES[i] == setting.getType()) {
                                switches[i].setChecked(setting.isEnable());
                            }
                        }
                    }
                } else if (!ret) {
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                }
                // The switches are enabled on every outcome, so after a failed or empty load they
                // show the default on state and still accept taps.
                for (Switch sw : switches) {
                    sw.setEnabled(true);
                }
            }
        });
        task.execute();
    }

    /**
     * The tap has switched it already; the server gets the new state and a refusal switches back.
     */
    private void setNotify(final Switch sw, int type) {
        // The click listener runs after the switch has toggled itself, so the state before the tap
        // is the opposite of the current one. A switch that was on reads false here, giving
        // oldState true.
        final boolean oldState = !sw.isChecked();
        // Disabling the switch stops a second tap from starting another request for the same type
        // before this one answers.
        sw.setEnabled(false);
        NotifySettingSetTask task = new NotifySettingSetTask(mContext, clubId, type, oldState);
        task.setTaskCallback(new NotifySettingSetTask.TaskCallback() {
            @Override
            public void onFinish(boolean ret, boolean newState) {
                sw.setEnabled(true);
                // On success the switch shows the state the task reports. On failure it returns to
                // oldState, so in the example above it goes back on.
                sw.setChecked(ret ? newState : oldState);
                if (!ret) {
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                }
            }
        });
        task.execute();
    }
}
