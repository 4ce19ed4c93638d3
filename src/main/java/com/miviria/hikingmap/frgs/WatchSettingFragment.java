package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterSettingConfig;
import com.miviria.hikingmap.datas.WatchSettingConfig;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.services.MyWatchService;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * The settings read from the watch (GPSWatchFragment, action 2), one row per setting frame. A
 * changed row is written to the still connected watch at once as the read frame with command 0x21
 * and the new value bytes; the watch answers with the frame it now holds, which MyWatchGattAttributes
 * broadcasts as PREF_WATCH_SETTING_REFRESH and the list takes over. Auto lap and the pages open
 * their own screens. Update (0x22) tells the watch to keep what was written and closes the screen.
 */
public class WatchSettingFragment extends MWFragment {
    private static final String TAG = "WatchSettingFragment";

    static final byte BLE_CMD_SETTING_CONFIG_WRITE = 0x21;
    static final byte BLE_CMD_SETTING_CONFIG_UPDATE = 0x22;

    private Context mContext;
    private WatchSettingConfig settingConfig;

    private TextView textViewHeader;
    private RecyclerView recyclerViewSetting;
    private TextView textViewUpdate;
    private AdapterSettingConfig adapterSettingConfig;

    private BroadcastReceiver receiverSettingRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = intent.getByteArrayExtra(MwPref.PREF_WATCH_SETTING_REFRESH);
            Log.d(TAG, "setting refresh: " + (data != null ? Consts.byteArrayToHexString(data) : null));
            if (data != null && data.length >= 3 && adapterSettingConfig != null) {
                adapterSettingConfig.updateSetting(data);
            }
        }
    };

    public static WatchSettingFragment newInstance(WatchSettingConfig config) {
        WatchSettingFragment fragment = new WatchSettingFragment();
        fragment.settingConfig = config;
        return fragment;
    }

    /**
     * Writes one setting frame (or the update command) through the watch service. Without a
     * service, or when the watch is no longer connected, the not-connected message is shown.
     */
    static boolean writeSetting(Context context, byte[] cmd) {
        MyWatchService service = MyWatchService.getServiceObject();
        boolean result = false;
        if (service != null && cmd != null) {
            result = service.writeCommand(cmd);
        }
        if (!result) {
            ((MWMainActivity) context).showMsg(R.string.mwwatch_not_connect);
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_watch_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        textViewHeader = (TextView) v.findViewById(R.id.fragWatchSetting_header);
        recyclerViewSetting = (RecyclerView) v.findViewById(R.id.fragWatchSetting_recycle);
        textViewUpdate = (TextView) v.findViewById(R.id.fragWatchSetting_update);
    }

    private void initViews() {
        if (settingConfig == null) {
            settingConfig = new WatchSettingConfig();
        }
        textViewHeader.setText(R.string.setting);

        // The adapter keeps the config's own list, so the frames the watch answers with replace
        // the ones the write frames are built from.
        adapterSettingConfig = new AdapterSettingConfig(mContext, settingConfig.getConfigs());
        adapterSettingConfig.setupAdapterListener(new AdapterSettingConfig.AdapterListener() {
            @Override
            public void onModify(int parent, int item, int value) {
                byte[] cmd = getWriteFrame(parent, item, value);
                if (cmd != null) {
                    writeSetting(mContext, cmd);
                }
            }

            @Override
            public void pageDetail(byte[] buf) {
                // Auto lap (item 10) has its own screen; the pages (11..16) share one. Both go on
                // top of this list, which stays registered for the watch's answer.
                if (buf[2] == 10) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.WATCH_SETTING_CONFIG_AUTO_LAP, true, true, buf);
                } else {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.WATCH_SETTING_CONFIG_DETAIL, true, true, buf);
                }
            }
        });
        recyclerViewSetting.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerViewSetting.setAdapter(adapterSettingConfig);

        textViewUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (writeSetting(mContext, new byte[]{BLE_CMD_SETTING_CONFIG_UPDATE})) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * The frame read for this group and item, with command 0x21 and the new value in the read
     * frame's value bytes: the weight (item 3) in hundredths of a kilogram over all of them, the
     * birthday (item 8, given as yyyymmdd) as year - 1914, month - 1 and day - 1, and a spinner
     * position in byte 3. Null when no such frame was read.
     */
    private byte[] getWriteFrame(int group, int item, int value) {
        for (byte[] frame : settingConfig.getConfigs()) {
            if (frame[1] != group || frame[2] != item) {
                continue;
            }
            byte[] cmd = frame.clone();
            cmd[0] = BLE_CMD_SETTING_CONFIG_WRITE;
            switch (item) {
                case 3:
                    byte[] weight = Consts.byteDataInt(value * 100, cmd.length - 3);
                    System.arraycopy(weight, 0, cmd, 3, weight.length);
                    break;
                case 8:
                    cmd[3] = (byte) (value / 10000 - 1914);
                    cmd[4] = (byte) (value / 100 % 100 - 1);
                    cmd[5] = (byte) (value % 100 - 1);
                    break;
                default:
                    cmd[3] = (byte) value;
                    break;
            }
            return cmd;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) mContext).addFrag(this);
        mContext.registerReceiver(receiverSettingRefresh, new IntentFilter(MwPref.PREF_WATCH_SETTING_REFRESH), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) mContext).removeFrag(this);
        mContext.unregisterReceiver(receiverSettingRefresh);
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_WATCH_SETTING;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
