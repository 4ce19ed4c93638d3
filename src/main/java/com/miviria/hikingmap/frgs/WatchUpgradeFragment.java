/*
 * Compares the watch's firmware version with the one the server offers and starts an upgrade when
 * the server's is newer. newInstance turns the watch's version bytes into currentVersion.
 * onViewCreated shows it and then asks the server, and the task's callback fills latestVersion and
 * the release note. confirmUpgrade compares the two with compareVersions and chooses the upgrade
 * path. upgradeOnConnection downloads the file first and only then hands over to the service.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.frgs.utils.DownloadFIleTask;
import com.miviria.hikingmap.frgs.utils.GetDownloadFwVersionTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.services.MyWatchService;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * The watch's firmware (read by GPSWatchFragment, action 6) against the version the server offers
 * (GetDownloadFwVersionTask: "version", "release_note"). Confirming a newer version stores its
 * name as the firmware to download. A watch from FW_CHECK_UPGRADE_NEW on takes the new upgrade
 * (action 14) on the connection still open: the firmware is downloaded to the M1 folder as
 * tempfile.zip and the service goes on. An older one goes back to GPSWatchFragment, which asks,
 * downloads and reconnects for the upgrade (action 3) on the watch_fw_update_start broadcast.
 */
public class WatchUpgradeFragment extends MWFragment {
    private static final String TAG = "WatchUpgradeFragment";

    private Context mContext;
    private MwPref mwPref;
    /**
     * Both stay "" until set. confirmUpgrade treats an empty latestVersion as nothing newer.
     */
    private String currentVersion = "";
    private String latestVersion = "";

    private TextView textViewCurrentFwVersionTitle;
    private TextView textViewCurrentFwVersion;
    private TextView textViewLatestFwVersionTitle;
    private TextView textViewDescriptionTitle;
    private TextView textViewLatestFwVersion;
    private TextView textViewDescription;
    private TextView textViewConfirm;

    /**
     * fwVersion: the 7 version bytes of the watch's answer; the first six are the version text,
     * e.g. "3.0.21".
     */
    public static WatchUpgradeFragment newInstance(byte[] fwVersion) {
        WatchUpgradeFragment fragment = new WatchUpgradeFragment();
        if (fwVersion != null) {
            // Uses at most the first six bytes, decoded with the platform's default charset and
            // trimmed. A shorter array is used whole.
            fragment.currentVersion = new String(Arrays.copyOfRange(fwVersion, 0, Math.min(6, fwVersion.length))).trim();
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity) activity).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_watch_upgrade, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
        // Runs after initViews because the callback writes into the views found there.
        getLatestVersion();
    }

    private void findViews(View v) {
        textViewCurrentFwVersionTitle = (TextView) v.findViewById(R.id.fragWatchUpgrade_currentFwVersionTitle);
        textViewLatestFwVersionTitle = (TextView) v.findViewById(R.id.fragWatchUpgrade_latestFwVersionTitle);
        textViewDescriptionTitle = (TextView) v.findViewById(R.id.fragWatchUpgrade_descriptionTitle);
        textViewCurrentFwVersion = (TextView) v.findViewById(R.id.fragWatchUpgrade_currentFwVersion);
        textViewLatestFwVersion = (TextView) v.findViewById(R.id.fragWatchUpgrade_latestFwVersion);
        textViewDescription = (TextView) v.findViewById(R.id.fragWatchUpgrade_description);
        textViewConfirm = (TextView) v.findViewById(R.id.fragWatchUpgrade_confirm);
    }

    private void initViews() {
        textViewCurrentFwVersionTitle.setText(R.string.current_firmware_version);
        textViewLatestFwVersionTitle.setText(R.string.latest_firmware_version);
        textViewDescriptionTitle.setText(R.string.description);
        textViewCurrentFwVersion.setText(currentVersion);
        textViewConfirm.setText(R.string.upgrade_now);
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmUpgrade();
            }
        });
    }

    private void getLatestVersion() {
        GetDownloadFwVersionTask task = new GetDownloadFwVersionTask(mContext);
        task.setTaskCallback(new GetDownloadFwVersionTask.TaskCallback() {
            @Override
            public void onFinish(JSONObject obj) {
                // A missing key gives "". A tap on confirm before the answer arrives, or after an
                // empty one, only shows the already-latest toast.
                latestVersion = obj.optString("version", "");
                if (textViewLatestFwVersion != null) {
                    textViewLatestFwVersion.setText(latestVersion);
                    textViewDescription.setText(obj.optString("release_note", ""));
                }
            }
        });
        task.execute();
    }

    /**
     * Stores the version to download before choosing a path, so both the download here and
     * GPSWatchFragment's download read the same name.
     */
    private void confirmUpgrade() {
        // Versions compare part by part, as numbers.
        if (TextUtils.isEmpty(latestVersion) || compareVersions(latestVersion, currentVersion) <= 0) {
            Toast.makeText(mContext, mContext.getString(R.string.firmware_is_already_latest_version), Toast.LENGTH_SHORT).show();
            return;
        }
        mwPref.setDownloadFwFileName(latestVersion);

        // A watch at or above the threshold version upgrades on the open connection; an older one
        // goes back to GPSWatchFragment.
        if (compareVersions(currentVersion, Consts.FW_CHECK_UPGRADE_NEW) >= 0) {
            upgradeOnConnection();
        } else {
            // GPSWatchFragment is back on top (and listening) before it is told to start.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
            Intent intent = new Intent(Consts.BC_ACTION_WATCH_FW_UPDATE_START);
            // The package restriction delivers the start broadcast only inside this app.
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Returns a negative number, 0 or a positive number. "3.0.21" against "3.0.9" gives 1, because
     * 21 > 9 as numbers. "3.1" against "3.1.0" gives 0, since a missing part counts as "0". A
     * non-numeric part falls back to String.compareTo, whose result can be larger than 1, so
     * callers test only the sign.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                int ix = Integer.parseInt(x);
                int iy = Integer.parseInt(y);
                c = ix < iy ? -1 : (ix == iy ? 0 : 1);
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * The firmware URL is built as GPSWatchFragment builds it, for MW3 or else MW2.
     */
    private void upgradeOnConnection() {
        final MyWatchService service = MyWatchService.getServiceObject();
        if (service == null) {
            ((MWMainActivity) mContext).showMsg(R.string.mwwatch_not_connect);
            return;
        }
        // Disabled while the download runs, so a second tap cannot start another one.
        // onPostExecute re-enables it on either outcome.
        textViewConfirm.setEnabled(false);
        // For latest version "3.0.22", this is the server, then DOWNLOAD_FW_H, then
        // "MW2/MW2_3.0.22.zip". Only an exact device name of "MW3 Watch" switches both folder and
        // prefix to MW3.
        String url = MwBase.getServer() + Consts.DOWNLOAD_FW_H + "MW2/MW2_" + latestVersion + ".zip";
        if (Consts.targetDevice != null && TextUtils.equals(Consts.targetDevice.getName(), "MW3 Watch")) {
            url = MwBase.getServer() + Consts.DOWNLOAD_FW_H + "MW3/MW3_" + latestVersion + ".zip";
        }
        new DownloadFIleTask(mwPref, url) {
            @Override
            protected void onPostExecute(Boolean fileExists) {
                textViewConfirm.setEnabled(true);
                if (!fileExists) {
                    Toast.makeText(mContext, mContext.getString(R.string.error_downloading_firmware) + ":" + latestVersion, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The action number is set in Consts before the service is told to go on.
                Consts.nextAction = 14;
                service.nextAction();
                // Pops only while this screen is still resumed. If the user left during the
                // download, the back stack is left alone.
                if (isResumed()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        }.execute();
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
        // Unlike the settings screens, this screen has no PageConsts page id.
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
