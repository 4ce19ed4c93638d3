/*
 * Runs the watch-sync screen, which reaches the watch over BLE or, when the phone lacks BLE, over
 * an OTG-mounted watch folder. Each button stores an action code in the shared Consts.nextAction
 * and calls prepareScanDevice. That shows scan progress and posts to hdui_scan, which either reads
 * the OTG folder or starts a MyBLEMgr scan. When the scan finishes, _myble_evt takes the first
 * device and binds MyWatchService, and ExtendedServiceConnection hands it the devices, the last
 * upload time and _watch_service_evt. Daemon Timers then post Runnables to the activity's UI
 * handler to poll the service for progress. The service reports back through _watch_service_evt,
 * and readlogDone ends each flow by re-enabling buttons and switching screens.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.hikingmap.MWApplication;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.GomoreInfo;
import com.miviria.hikingmap.datas.RecordTrack;
import com.miviria.hikingmap.datas.WatchSettingConfig;
import com.miviria.hikingmap.datas.converts.MwBinReader;
import com.miviria.hikingmap.frgs.utils.AlertCaller;
import com.miviria.hikingmap.frgs.utils.DownloadFIleTask;
import com.miviria.hikingmap.frgs.utils.FileHandle;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.InitGomoreWorkoutTask;
import com.miviria.hikingmap.frgs.utils.LogGomoreLicenseTask;
import com.miviria.hikingmap.frgs.utils.LogUserHeartRateTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.TrUploaderTask;
import com.miviria.hikingmap.frgs.utils.getLastUploadTime;
import com.miviria.hikingmap.services.MyWatchService;
import com.miviria.hikingmap.services.utils.MyBLEMgr;
import com.miviria.hikingmap.services.utils.MyWatchGattAttributes;
import com.miviria.hikingmap.utils.GPSWatchMgr;
import com.miviria.hikingmap.utils.M1Logger;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.internets.GdInternet;
import com.miviria.hikingmap.utils.locations.GdLocation;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.utils.services.GdService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every path casts mContext to MWMainActivity, so this fragment must be attached to that activity;
 * it also shares flow state with other screens through static Consts fields.
 */
public class GPSWatchFragment extends MWFragment {
    private static final String TAG = "GPSWatchFragment";
    /**
     * The code sent to hdui_scan by runui_update_scan; the handler does not look at msg.what, so
     * any value would trigger the same branch.
     */
    private static final int UPDATE_UI_SUCCESS = 0;
    /**
     * DEBUG gates the Log calls, while DEBUG_WRITE_TO_FILE, which is true, makes the scan path
     * write entries through logger.
     */
    private static final Boolean DEBUG = false;
    private static final Boolean DEBUG_WRITE_TO_FILE = true;

    //For identifying if the ble is enabled or not
    public static final int REQUEST_ENABLE_BT = 40001;

    /**
     * Empty-scan counter: the first two empty results rescan, and the third gives up.
     * retryDisconnect is the matching counter for dropped connections; resetState sets both back
     * to zero.
     */
    private int retryScan = 0;
    private int retryDisconnect = 0;
    /**
     * Set once three scans in a row found nothing; after that the upload, config and upgrade
     * buttons demand GPS be on for every brand, not only the listed ones.
     */
    private boolean scanEmpty = false;

    /**
     * LocalBroadcastManager receiver for the service-destroy event; the flag below records whether
     * it is registered, so unregistering twice is skipped.
     */
    private BroadcastReceiver receiverServiceDestroy = null;
    private boolean isRegisterReceiverServiceDestroy = false;
    /**
     * Counts resetBluetooth calls; it is never reset in this class, so the adapter disable happens
     * only on the first call in the fragment's life.
     */
    private int resetCount = 0;

    M1Logger logger;

    /**
     * Set in onServiceConnected and cleared on disconnect or the destroy broadcast; every progress
     * runnable treats null as "no transfer" and turns the progress UI off.
     */
    private MyWatchService _mywatch_service;
    MwPref _pref;
    MyTracksProviderUtils _provider_utils;
    MyBLEMgr _myble_mgr;
    GPSWatchMgr _gps_watch_mgr;
    /**
     * The last state reported by MyBLEMgr; runui_scan reads it to notice a scan that ended without
     * a result.
     */
    MyBLEMgr.State_E _bleMgr_state;
    MyWatchGattAttributes _mywatch_gatt_attrs;
    ArrayList<BluetoothDevice> _devices;
    BroadcastReceiver _mExternalStorageReceiver;
    IntentFilter _mywatch_filter;
    MywatchReceiver _mywatch_receiver;
    /**
     * First device of the latest successful scan, set on the main thread by displayDevices;
     * readlogDone uses its name to decide whether profile updates follow a successful upload.
     */
    BluetoothDevice targetDevice = null;
    boolean tipFlag = false;

    /**
     * Raised when a scan found devices; the next onServiceConnected consumes it and calls connect
     * exactly once, so a plain rebind from onResume does not start a new connection.
     */
    boolean _to_connect = false;
    String _debug;
    Button _gps_watch_read_btn;
    RelativeLayout _progress_layout;
    RelativeLayout _otg_msg_layout;
    TextView _otg_msg_txt;
    TextView _txt;
    TextView _progress_msg_txt;
    ProgressBar _percent_bar;
    TextView _percent_txt;
    /**
     * _timer is shared by the read-progress task and the upload-progress task, so starting one
     * replaces the other; _timer_scan polls the scan and timerUpgrade polls firmware upgrade
     * progress.
     */
    Timer _timer = null;
    Timer _timer_scan = null;
    Timer timerUpgrade = null;
    /**
     * Server time of the last upload in epoch seconds (UTC); stays 0 until getLastUploadTime
     * parses a reply. Watch files whose hex timestamp is at or below it count as already uploaded.
     */
    long _last_upload_time = 0;
    /**
     * Training row ids created for this read; uiUploadProgress polls these rows to measure upload
     * progress.
     */
    ArrayList<Long> _rid = new ArrayList<>();
    int _needUploadCnt = 0;
    int _uploadedCnt = 0;
    /**
     * Placeholder progress used before the service reports a real percent; it grows by one per
     * step and is capped at 30, so it never implies more than 30%.
     */
    int _pcnt = 0;
    /**
     * _srv_state holds the last service state ordinal seen while the percent was still zero.
     * current_state is -1 until a transfer shows a status, and confirmLeaveNew reads it to tell
     * whether a transfer is running.
     */
    int _srv_state = 0;
    int current_state = -1;

    ScrollView debugScrollView;
    TextView debugText;
    TextView textViewProcessStatus;
    TextView textViewDeviceInfo;
    TextView functionUpload;
    TextView functionConfig;
    TextView functionUpgrade;
    TextView functionReadGomoreDeviceId;
    TextView functionTestWrite;
    TextView functionDownloadTrackHiking;
    TextView functionDownloadTrackRace;
    TextView watchManual;
    TextView functionReadRestHr;
    TextView functionUpdateProfile;
    TextView functionUploadTrack;

    TextView textViewWatchInfo;
    TextView textViewWatchName;
    ImageView watchImage;

    LinearLayout layoutResetTip;

    boolean _isuploaded = false;
    /**
     * True once updateExternalStorageState found a watch folder; hdui_scan then reads from OTG
     * instead of scanning.
     */
    boolean _OTG_Mode = false;
    File _MWBinFolder = null;
    boolean _isSupportBLE = false;
    /**
     * Both stay empty here and are only handed to the MyBLEMgr constructor.
     */
    String _strBondedDeviceName = "";
    String _strBondedDeviceAddr = "";
    /**
     * Set once the service first reports the CONNECTED state during progress polling; startScan
     * clears it.
     */
    boolean _bIsConnected = false;
    BluetoothDevice _connectDevice = null;

    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Status lines received through UPLOAD_RECORD_STATUS. resetUpload sets this to null when an
     * upload read starts; when a flow fails while it is non-null, the UPLOAD_RECORDS screen shows
     * them.
     */
    private ArrayList<String> uploadRecords;

    private ExtendedServiceConnection extendedServiceConnection = null;

    private GdLocation gdLocation = null;
    /**
     * Estimate state for the firmware upgrade: the previous percent, the duration of one percent
     * step (measured once), and the time the first one-percent step was seen (0 until then).
     */
    private int upgradePercent = 0;
    private int upgradePercentTemp = 0;
    private long upgrade1PercentTime = 0;
    private long tempCurrentTime = 0;
    /**
     * Guards showAlert so only one of its dialogs is open at a time; the dialog's OK button clears
     * it.
     */
    private boolean isAlertShow = false;

    private Context mContext;

    /**
     * A track to download to the watch; when set, onViewCreated starts the download flow at once.
     */
    private RecordTrack recordTrack = null;

    /**
     * A null track leaves recordTrack null, so the screen opens without starting a download.
     */
    public static GPSWatchFragment newInstance(RecordTrack track) {
        GPSWatchFragment ret =  new GPSWatchFragment();
        if (track != null) {
            ret.recordTrack = track;
        }
        return ret;
    }

    /**
     * Shows the current scan-retry and disconnect counters in the status line; prepareScanDevice
     * runs it on the UI thread.
     */
    Runnable runnableScanStatus = new Runnable() {
        @Override
        public void run() {
            String status = "藍芽重新掃描次數: " + retryScan + ", 連線中斷次數: " + retryDisconnect;
            textViewProcessStatus.setText(status);
        }
    };

    /**
     * Callbacks from MyWatchService. They react according to the Consts.nextAction that started
     * the flow and may arrive on a non-UI thread, which is why most UI work below is posted to the
     * main looper.
     */
    MyWatchService.Event _watch_service_evt = new MyWatchService.Event() {

        @Override
        public void readFinsih(ArrayList<Long> rid) {
            Log.d(TAG, "Consts.nextAction: " + Consts.nextAction + ", readFinsih, fid: " + rid);
            // Codes above 1 are single-purpose actions; code 1, which prepareReadRecord sets,
            // falls to the else branch and starts polling the upload of the records just read.
            if (Consts.nextAction > 1) {
                if (Consts.nextAction == 3 || Consts.nextAction == 14) { //韌體更新
                    // upgradePercent is the last value polled by uiUpgradeProgress, so the
                    // completion notice appears only if polling already saw 100.
                    if (upgradePercent == 100) {
                        showAlert("更新完成", "請等待手錶更新!");
                        debugBleStatus("請等待手錶更新!" + "\n");
                    }
                } else if (Consts.nextAction == 4) { //更新個人資料
                    checkNeedInit();
                } else if (Consts.nextAction == 9) { //上傳log
                    // The upload code 9 is reached after the rest heart rate is logged, and like
                    // code 1 it hands the new ids to the upload poller.
                    _rid = rid;
                    startTimerUploadProgress();
                } else if (Consts.nextAction == 15) { //下載路徑
                    showAlert("下載完成", "路徑已下載到手錶裡!");
                    debugBleStatus( "路徑已下載到手錶裡!" + "\n");
                }
            } else {
                _rid = rid;
                startTimerUploadProgress();
            }
        }

        @Override
        public void myWatchDisconnect(int status) {
            if (DEBUG) {
                Log.e(TAG, "myWatchDisconnect: " + status);
            }
            disconnectAlert(status);
        }

        @Override
        public void settingConfigReadDone(WatchSettingConfig config) {
            if (config == null) {
                return; //status has error
            }
            ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.WATCH_SETTING_CONFIG, true, true, config);
        }

        @Override
        public void firmwareVersionReadDone(byte[] data) {
            if (data == null) {
                return; // status has error
            }
            if (data.length != 7) {
                return;
            }
            ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.WATCH_UPGRADE, false, true, data);
        }

        @Override
        public void showMsg(String msg) {
            if (msg == null) {
                return;
            }

            showAlert("", msg);
        }

        @Override
        public void readGomoreInfo(GomoreInfo gomoreInfo) {
            logGomoreInfo(gomoreInfo);
        }

        @Override
        public void readRestHr(int restHr) {
            logRestHr(restHr);
        }
    };

    /**
     * Created lazily and kept, so the instance that onPause unregisters is the same one onResume
     * registered.
     */
    public BleDebugReceiver getBleDebugReceiver() {
        if (bleDebugReceiver == null) {
            bleDebugReceiver =  new BleDebugReceiver();
        }
        return bleDebugReceiver;
    }

    private BleDebugReceiver bleDebugReceiver;

    /**
     * Handles the four actions registered in onResume: debug text is appended to the on-screen
     * log, the firmware-start action opens the confirm dialog, and upload status lines are
     * collected for the failure screen.
     */
    public class BleDebugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("ble_debug")) {
                String contents = intent.getStringExtra("ble_device");
                refreshDebugStatus(contents);
            } else if (intent.getAction().equals("watch_fw_update_start")) {
                // Starts the firmware flow: confirm, download the file, then scan with action 3.
                preCheck();
            } else if (intent.getAction().equals("DEBUG_BLE_STATUS")) {
                String contents = intent.getStringExtra(intent.getAction());
                refreshDebugStatus(contents);
            } else if (intent.getAction().equals("UPLOAD_RECORD_STATUS")) {
                String contents = intent.getStringExtra(intent.getAction());
                refreshUploadRecords(contents);
            }
        }
    }

    /**
     * The Runnables below wrap UI updates so the TimerTask classes can post them from their timer
     * threads onto the UI handler.
     */
    private Runnable runui_update_progress = new Runnable() {
        @Override
        public void run() {
            uiUpdateProgress();
        }
    };

    private Runnable runui_upload_progress = new Runnable() {
        @Override
        public void run() {
            uiUploadProgress();
        }
    };

    private Runnable runnableUpgrade = new Runnable() {

        @Override
        public void run() {
            uiUpgradeProgress();
        }
    };

    /**
     * Polled every 500 ms by scanTask; when MyBLEMgr falls back to NONE without a result, the
     * progress UI is turned off and the polling stops.
     */
    private Runnable runui_scan = new Runnable() {
        @Override
        public void run() {
            if (_bleMgr_state == MyBLEMgr.State_E.NONE) {
                uiReadOff();
                stopScanTimer();
            }
        }
    };

    /**
     * Runs on the UI thread from prepareScanDevice: it shows the progress panel, bumps the
     * placeholder percent, clears old log text and disables the buttons, then leaves the
     * scan-or-OTG decision to hdui_scan.
     */
    Runnable runui_update_scan = new Runnable() {
        @Override
        public void run() {
            if (DEBUG) {
                Log.d(TAG, "runui_update_scan start");
            }
            if (DEBUG_WRITE_TO_FILE) {
                logger.error("runui_update_scan start");
            }
            _progress_layout.setVisibility(View.VISIBLE);
            if (_pcnt < 30) {
                _pcnt++;
            }
            cleanScanLog();
            _percent_bar.setProgress(_pcnt);
            _percent_txt.setText(String.valueOf(_pcnt) + "%");
            _progress_msg_txt.setText(R.string.scan_ble);
            refreshFunction(false, "runui_update_scan");
            if (DEBUG) {
                Log.d(TAG, "runui_update_scan obtainMessage");
            }
            if (DEBUG_WRITE_TO_FILE) {
                logger.error("runui_update_scan obtainMessage");
            }
            // Queued rather than called directly, so the decision runs as a separate message on
            // hdui_scan's looper after this UI update finishes.
            hdui_scan.obtainMessage(UPDATE_UI_SUCCESS).sendToTarget();
        }
    };

    /**
     * Scan results from MyBLEMgr; the state is stored first so runui_scan sees it on its next
     * poll.
     */
    MyBLEMgr.Event _myble_evt = new MyBLEMgr.Event() {

        @Override
        public void stateChange(MyBLEMgr.State_E state) {
            Log.d(TAG, "stateChange: " + state);
            _bleMgr_state = state;
            // With results, the first device becomes the connection target, its address is stored
            // for later reconnects, and binding the service leads to connect in
            // onServiceConnected.
            if (state == MyBLEMgr.State_E.FINISH_SCANNING) {
                ArrayList<BluetoothDevice> devices = _myble_mgr.getDevices();
                if (devices != null && devices.size() > 0) {
                    displayDevices(devices);
                    _devices = devices;
                    _connectDevice = _devices.get(0);
                    tempConnectDevice(_connectDevice);
                    _to_connect = true;
                    callMyWatchService();
                    stopScanTimer();
                } else {
                    // Example: the first empty result makes retryScan 1 and rescans with
                    // autoConnect off; the second makes it 2 and rescans with autoConnect on; the
                    // third makes it 3, so Bluetooth is reset and the user is told no device was
                    // found.
                    retryScan++;
                    if (retryScan < 3) {
                        prepareScanDevice();
                    } else {
                        scanEmpty = true;
                        resetBluetooth();
                        String msg = mContext.getString(R.string.ble_cannot_find_device);
                        AlertCaller.showOkDialog(mContext, "BLE", msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _bleMgr_state = MyBLEMgr.State_E.NONE;
                                readlogDone(false);
                            }
                        });
                    }
                }
            } else if (state == MyBLEMgr.State_E.NONE) {
                readlogDone(false);
            } else if (state == MyBLEMgr.State_E.NONE_SUPPORT) {
                refreshFunction(true, "readlogDone");
                stopTimers();
            }
        }
    };

    /**
     * Receives the message from runui_update_scan and picks the transport: OTG reads the mounted
     * folder without showing an alert, BLE starts a scan.
     */
    private Handler hdui_scan = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (_OTG_Mode == true) {
                //No progress bar on here
                if (DEBUG_WRITE_TO_FILE) {
                    logger.error("hdui_scan OTG mode");
                }
                updateExternalStorageState(false);
            } else {
                if (DEBUG) {
                    Log.d(TAG, "hdui_scan NOT OTG mode");
                }
                if (DEBUG_WRITE_TO_FILE) {
                    logger.error("hdui_scan NOT OTG mode");
                }

                // getActivity returns null once detached, so the attach-time context is used
                // instead.
                Context context = getActivity();
                if (context == null) {
                    context = mContext;
                }

                // A running MyWatchService means a transfer already owns the connection, so
                // nothing new is started; a scan already in progress is not restarted either.
                if (context != null && !GdService.isServiceRunning(MyWatchService.class.getName(), context)) {
                    if (DEBUG) {
                        Log.d(TAG, "MyWatchService is not running");
                    }
                    if (DEBUG_WRITE_TO_FILE) {
                        logger.error("MyWatchService is not running");
                    }
                    uiReadOn();
                    if (!_myble_mgr.isScanning()) {
                        startScan();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    public GPSWatchFragment() {
    }

    /**
     * The activity is kept as mContext, which every later step casts to MWMainActivity, and the
     * default adapter is null on devices without Bluetooth; the click handlers check for that
     * null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setTitle(R.string.gps_watch);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The filter and receiver are only built here; onResume registers them when BLE is
        // supported and onDestroy unregisters them.
        _mywatch_filter = new IntentFilter("mywatch_connect_finish");
        _mywatch_receiver = new MywatchReceiver();

        if (UtilsMgr.isSupportBle(mContext)) {
            _isSupportBLE = true;
        }

        logger = ((MWApplication)mContext.getApplicationContext()).getDebugLogger();

        // One connection object is reused for every bind, so isServiceConnected reflects the
        // latest bind.
        extendedServiceConnection = new ExtendedServiceConnection();

        if (gdLocation == null) {
            gdLocation = new GdLocation(mContext, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.frag_gpswatch, container, false);

        _pref = ((MWMainActivity) mContext).getPref();
        _gps_watch_mgr = new GPSWatchMgr(_pref);
        // The manager reports scan results to _myble_evt and is given the activity's background
        // handler, so callbacks may arrive off the UI thread.
        _myble_mgr = new MyBLEMgr(mContext, _pref, _gps_watch_mgr, ((MWMainActivity) mContext).getBGHandler(), _myble_evt, true, _strBondedDeviceName, _strBondedDeviceAddr);
        _provider_utils = MyTracksProviderUtils.Factory.get(mContext);

        return rootView;
    }

    /**
     * Fetches workout init data in the background; on success it is stored in
     * Consts.initWorkoutData and the profile-update scan (code 4) starts, on failure the user is
     * told and the buttons are re-enabled.
     */
    private void updateGomoreWorkout(String workoutType) {
        InitGomoreWorkoutTask task = new InitGomoreWorkoutTask(mContext, workoutType);
        task.setupTaskCallback(new InitGomoreWorkoutTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, byte[] initWorkoutData) {
                if (isSuccess) {
                    Consts.initWorkoutData = initWorkoutData;
                    prepareUpdateProfile();
                } else {
                    showAlert("", "Without Gomore!");
                    refreshFunction(true, "updateGomoreWorkout");
                }
            }
        });
        task.execute();
    }

    private void prepareUpdateProfile() {
        // Without init data no scan starts, so a null here quietly ends the request.
        if (Consts.initWorkoutData != null) {
            Consts.nextAction = 4;
            prepareScanDevice();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views must be bound first, because every later step here touches them.
        findViews(view);

        _progress_layout.setVisibility(View.INVISIBLE);
        _txt.setVisibility(View.GONE);

        ((MWMainActivity)mContext).checkUploadTr();
        displayDeviceInfo();

        watchImage.setVisibility(View.GONE);

        initListeners();
        initFunctions();

        // A track given to newInstance starts a download with code 15. The watch file name is the
        // text after the last '/': "a/b/t.zip" gives "t.zip", and a path without '/' is used whole
        // because lastIndexOf returns -1.
        if (recordTrack != null) {
            Consts.nextAction = 15;
            String pathStr = recordTrack.getBinZipPath();
            Consts.targetFileName = pathStr.substring(pathStr.lastIndexOf('/') +1);
            prepareScanDevice();
        }
    }

    private void initFunctions() {
        // watchType 1 hides the config, upgrade, profile, heart-rate, manual and device-ID
        // functions and the watch name and info fields, leaving only the upload and track
        // functions.
        if (Consts.watchType == 1) {
            functionConfig.setVisibility(View.GONE);
            functionUpgrade.setVisibility(View.GONE);
            functionUpdateProfile.setVisibility(View.GONE);
            functionReadRestHr.setVisibility(View.GONE);
            textViewWatchName.setVisibility(View.GONE);
            textViewWatchInfo.setVisibility(View.GONE);
            watchManual.setVisibility(View.GONE);
            functionReadGomoreDeviceId.setVisibility(View.GONE);
        }
    }

    private void initListeners() {

        // With BLE the buttons drive scan-based flows; without it the upload button reads a watch
        // mounted over OTG.
        if (_isSupportBLE) {
            boolean isGomoreFwNew = _pref.hasTurnOnGomoreUpdate();

            _otg_msg_layout.setVisibility(View.GONE);
            functionUpload.setText(mContext.getString(R.string.ble_readlog));
            functionUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!GdInternet.isConnect(mContext)) {
                        Toast.makeText(mContext, mContext.getString(R.string.please_turn_on_internet), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (mBluetoothAdapter == null) {
                        Toast.makeText(mContext, "設備不支援藍芽", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!UtilsMgr.checkPermissions(mContext, Consts.REQUEST_PERMISSION_LOCATION)) {
                        UtilsMgr.requestPermissions(mContext, Consts.REQUEST_PERMISSION_LOCATION);
                        return;
                    } else {
                        if (gdLocation != null && (Build.BRAND.toLowerCase().equals("asus") || Build.BRAND.toLowerCase().equals("sony") || Build.BRAND.toLowerCase().equals("samsung") || scanEmpty)
                                && !gdLocation.isGPSEnable()) {
                            gdLocation.createGpsDisabledAlert();
                            return;
                        }
                    }
                    if (!UtilsMgr.checkPermissions(mContext, Consts.REQUEST_PERMISSION_BLE)) {
                        UtilsMgr.requestPermissions(mContext, Consts.REQUEST_PERMISSION_BLE);
                        return;
                    }

                    if (!UtilsMgr.checkPermissions(mContext, Consts.REQUEST_PERMISSION_STORAGE)) {
                        UtilsMgr.requestPermissions(mContext, Consts.REQUEST_PERMISSION_STORAGE);
                        return;
                    }
                    getLastUploadTime();
                }
            });
            functionConfig.setOnClickListener(new View.OnClickListener() {
                // Same checks as upload minus internet, the brand list and storage; counters are
                // reset and code 2 scans to read the watch settings.
                @Override
                public void onClick(View v) {
                    if (mBluetoothAdapter == null) {
                        Toast.makeText(mContext, "設備不支援藍芽", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!UtilsMgr.checkPermissions(mContext, Consts.REQUEST_PERMISSION_LOCATION)) {
                        UtilsMgr.requestPermissions(mContext, Consts.REQUEST_PERMISSION_LOCATION);
                        return;
                    } else {
                        if (gdLocation != null && (Build.BRAND.toLowerCase().equals("asus") || scanEmpty)
                                && !gdLocation.isGPSEnable()) {
                            gdLocation.createGpsDisabledAlert();
                            return;
                        }
                    }
                    if (!UtilsMgr.checkPermissions(mContext, Consts.REQUEST_PERMISSION_BLE)) {
                        UtilsMgr.requestPermissions(mContext, Consts.REQUEST_PERMISSION_BLE);
                        return;
                    }

                    resetState();
                    Consts.nextAction = 2;
                    prepareScanDevice();
                }
            });

            functionUpgrade.setOnClickListener(new View.OnClickListener() {
                // Reads the watch firmware version with code 6; the firmwareVersionReadDone
                // callback then opens the upgrade screen.
                @Override
                public void onClick(View v) {
                    if (mBluetoothAdapter == null) {
                        Toast.makeText(mContext, "設備不支援藍芽", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!UtilsMgr.checkPermissions(mContext, Consts.REQUEST_PERMISSION_LOCATION)) {
                        UtilsMgr.requestPermissions(mContext, Consts.REQUEST_PERMISSION_LOCATION);
                        return;
                    } else {
                        if (gdLocation != null && (Build.BRAND.toLowerCase().equals("asus") || scanEmpty)
                                && !gdLocation.isGPSEnable()) {
                            gdLocation.createGpsDisabledAlert();
                            return;
                        }
                    }
                    if (!UtilsMgr.checkPermissions(mContext, Consts.REQUEST_PERMISSION_BLE)) {
                        UtilsMgr.requestPermissions(mContext, Consts.REQUEST_PERMISSION_BLE);
                        return;
                    }

                    resetState();
                    Consts.nextAction = 6;
                    prepareScanDevice();
                }
            });

            // These functions start hidden while their click handlers stay wired, so making them
            // visible is enough to enable them.
            functionReadGomoreDeviceId.setVisibility(View.GONE);
            functionReadGomoreDeviceId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Consts.nextAction = 8;
                    prepareScanDevice();
                }
            });

            functionReadRestHr.setVisibility(View.GONE);
            functionReadRestHr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Consts.nextAction = 11;
                    prepareScanDevice();
                }
            });

            functionUpdateProfile.setVisibility(View.GONE);
            // Profile update is shown only when the preference enabling that update is on.
            if (isGomoreFwNew) {
                functionUpdateProfile.setVisibility(View.VISIBLE);
            }
            functionUpdateProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateGomoreWorkout(Consts.WORKOUT_TYPE_RUN);
                }
            });

            functionTestWrite.setVisibility(View.GONE);
            functionTestWrite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Consts.nextAction = 13;
                    prepareScanDevice();
                }
            });

            functionDownloadTrackRace.setVisibility(View.GONE);
            // The last argument tells the download screen which kind of track list to show: 0 for
            // this button, 1 for the hiking one below.
            functionDownloadTrackRace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DOWNLOAD_RECORD_TRACK, false, true, 0);
                }
            });

            functionDownloadTrackHiking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DOWNLOAD_RECORD_TRACK, false, true, 1);
                }
            });
        } else {
            //Don't have BLE in this device, use OTG
            _otg_msg_layout.setVisibility(View.VISIBLE);
            functionUpload.setText(mContext.getString(R.string.otg_readlog));
            // Reads immediately when a watch folder has already been found; otherwise a dialog
            // says none was detected and nothing else happens.
            functionUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_OTG_Mode == true) {
                        updateExternalStorageState(false);
                    } else {
                        String msg = mContext.getString(R.string.otg_not_detected);
                        AlertCaller.showOkDialog(mContext, "OTG", msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        } );
                    }
                }
            });
        }

        watchManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stored connect address selects the second manual page; without one the first
                // page opens.
                if (_pref != null && _pref.getConnectAddress() != null) {
                    openManual("https://www.watchvendor.example/artapp/watchManualMW3.php");
                    return;
                }
                openManual("https://www.watchvendor.example/artapp/watchManual.php");
            }
        });

        functionUploadTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.UPLOAD_GPX_TRACKS, true, true, null);
            }
        });
    }

    /**
     * Wraps the page in a JSON command with cmd, auth and url, prefixes it with "mwapp:" and hands
     * it to UtilsMgr.sendMwAppCmd; a JSON failure is only logged and nothing opens.
     */
    private void openManual(String targetUrl) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "webview");
            json.put("auth", "1");
            json.put("url", targetUrl);
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to confirm, then builds the firmware URL from the server base,
     * Consts.DOWNLOAD_FW_H, a per-model folder and the stored file name, downloads it, and scans
     * with code 3 once the file exists.
     */
    private void preCheck() {
        FragmentManager fragmentManager = ((MWMainActivity)mContext).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SimpleConfirmDialogFragment dialogFragment = new SimpleConfirmDialogFragment();
        dialogFragment.setDisplayContent("確認更新韌體!", null, null);
        dialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {

            @Override
            public void onClick(boolean isConfirm) {
                if (isConfirm) {
                    refreshFunction(false, "preCheck");
                    MwPref pref = ((MWMainActivity) mContext).getPref();
                    String fileName = pref.getDownloadFwFileName();
                    // With no stored file name no download starts.
                    if (!TextUtils.isEmpty(fileName)) {
                        String baseUrl = MwBase.getServer() + Consts.DOWNLOAD_FW_H + "MW2/MW2_" + fileName + ".zip";
                        // Consts.targetDevice, set by the last scan, picks the second model's
                        // folder and prefix when its name matches; any other or missing device
                        // uses the first.
                        if (Consts.targetDevice != null && !TextUtils.isEmpty(Consts.targetDevice.getName()) && TextUtils.equals(Consts.targetDevice.getName(), "MW3 Watch")) {
                            baseUrl = MwBase.getServer() + Consts.DOWNLOAD_FW_H + "MW3/MW3_" + fileName + ".zip";
                        }
                        // The result comes back on the main thread once the download ends, so
                        // scanning starts only once the firmware file is present.
                        new DownloadFIleTask(pref, baseUrl) {
                            @Override
                            protected void onPostExecute(Boolean fileExists) {
                                // The screen may have been left while the file downloaded.
                                if (!isAdded()) return;
                                if (fileExists) {
                                    Consts.nextAction = 3;
                                    prepareScanDevice();
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.error_downloading_firmware) + ":" + fileName, Toast.LENGTH_SHORT).show();
                                    refreshFunction(true, "preCheck download firmware");
                                }
                            }
                        }.execute();

                    }
                }
            }
        });
        dialogFragment.show(fragmentTransaction, TAG);
    }

    /**
     * Shows the device information text kept in the preferences.
     */
    private void displayDeviceInfo() {
        textViewDeviceInfo.setText(_pref.getDeviceInfo());
    }

    private void displayTip(boolean isDisplay) {
        // The flag is read when the posted runnable runs, so if several calls land before it runs,
        // the last value decides; the panel is shown first and hidden again when the flag is
        // false.
        tipFlag = isDisplay;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                layoutResetTip.setVisibility(View.VISIBLE);

                if (!tipFlag) {
                    layoutResetTip.setVisibility(View.GONE);
                    return;
                }
            }
        });
    }

    /**
     * Only the two counters are reset; scanEmpty and resetCount keep their values.
     */
    private void resetState() {
        retryScan = 0;
        retryDisconnect = 0;
    }

    private void prepareScanDevice() {
        // autoConnect is turned on only from the third attempt: retryScan 0 or 1 gives false, 2 or
        // more gives true.
        String status = "retryScan: " + retryScan + ", autoConnect: " + Consts.autoConnect;

        Consts.autoConnect = false;
        if (retryScan >= 2) {
            Consts.autoConnect = true;
        }
        // Buttons stay disabled from here until readlogDone or a failure path re-enables them.
        refreshFunction(false, "prepareScanDevice");
        cleanTargetWatchInfo();
        ((MWMainActivity)mContext).runOnUiThread(runui_update_scan);
        ((MWMainActivity)mContext).runOnUiThread(runnableScanStatus);
    }

    /**
     * Clears the shown watch name and address on the main thread so a new scan starts blank.
     */
    private void cleanTargetWatchInfo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                textViewWatchName.setText("");
                textViewWatchInfo.setText("");
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (DEBUG) {
            Log.d(TAG, "+ onDetach +");
        }

        // The cast assumes getActivity still returns the host here.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DEBUG) {
            Log.d(TAG, "onSaveInstanceState");
        }
    }

    /**
     * After a profile update, a pending cycle profile is done before a pending run profile; with
     * neither pending, the user is told the update finished.
     */
    private void checkNeedInit() {
        if (Consts.initGomoreCycleProfile || Consts.initGomoreRunProfile) {
            if (Consts.initGomoreCycleProfile) {
                updateGomoreWorkout(Consts.WORKOUT_TYPE_CYCLE);
            } else {
                updateGomoreWorkout(Consts.WORKOUT_TYPE_RUN);
            }
        } else {
            showAlert("更新完成", "Gomore最新個人資料已更新!");
            debugBleStatus("Gomore最新個人資料已更新!" + "\n");
        }
    }

    /**
     * The heart rate is logged to the server, and the flow then moves to upload (code 9) whether
     * or not logging succeeded.
     */
    private void logRestHr(int restHr) {
        Log.e(TAG, "logRestHr_1: " + restHr);
        LogUserHeartRateTask task = new LogUserHeartRateTask(mContext, restHr);
        task.setTaskCallback(new LogUserHeartRateTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                if (isSuccess) {
                    Log.e(TAG, "logUserHeartRate ok");
                } else {
                    Log.e(TAG, "logUserHeartRate fail");
                }
                prepareUploadRecord();
            }
        });
        task.execute();
    }

    /**
     * A null info is ignored; otherwise it is logged in the background and only the result is
     * written to the log.
     */
    private void logGomoreInfo(final GomoreInfo gomoreInfo) {
        if (gomoreInfo == null) {
            return;
        }

        LogGomoreLicenseTask task = new LogGomoreLicenseTask(mContext, gomoreInfo);
        task.setupTaskCallback(new LogGomoreLicenseTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                Log.e(TAG, "logGomoreInfo>> " + success);
            }
        });
        task.execute();
    }

    /**
     * Switches the running connection to the rest heart rate read (code 11) without a new scan;
     * with no service bound only the code changes.
     */
    private void prepareReadRestHr() {
        Consts.nextAction = 11;
        if (_mywatch_service != null) {
            _mywatch_service.nextAction();
        }
    }

    /**
     * Clears the pending cycle profile, switches the connection to upload (code 9) and asks the
     * service to continue; without a service only the flags change.
     */
    private void prepareUploadRecord() {
        Consts.initGomoreCycleProfile = false;
        Consts.nextAction = 9;
        if (_mywatch_service != null) {
            _mywatch_service.nextAction();
        }
    }

    /**
     * Example: the first two drops make retryDisconnect 1 and 2 and rescan silently; the third
     * stops progress polling and shows the GATT status text, whose OK ends the flow as a failure.
     */
    private void disconnectAlert(int status) {
        retryDisconnect++;
        if (retryDisconnect < 3) {
            prepareScanDevice();
            return;
        }
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String msg = Consts.parseGattStatus(mContext, status);
                AlertCaller.showOkDialog(mContext, "Warning", msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        readlogDone(false);
                    }
                });
            }
        });
    }

    /**
     * A second call while a dialog is open is dropped, not queued; OK re-arms the guard and ends
     * the flow as a failure.
     */
    private void showAlert(String title, String msg) {
        if (isAlertShow) {
            return;
        }
        isAlertShow = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertCaller.showOkDialog(mContext, title, msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isAlertShow = false;
                        readlogDone(false);
                    }
                });
            }
        });
    }

    /**
     * Looks for a watch under /mnt, then /storage, then /Removable. A root's subfolder counts when
     * it holds SYSTEM/MWOS, and its RECORDS folder becomes the source; e.g.
     * /storage/usb1/SYSTEM/MWOS gives /storage/usb1/RECORDS. Later roots are checked only if
     * earlier ones had no match, and within a root the last match wins.
     */
    void updateExternalStorageState(boolean isAlert) {
        boolean mounted = false;
        File file_base_path = null;

        file_base_path = new File("/mnt");
        if (file_base_path.isDirectory()) {
            String[] subdirList = file_base_path.list();
            for (String subdir : subdirList) {
                File file_mwos = new File(file_base_path + "/" + subdir + "/SYSTEM/MWOS");
                if (file_mwos.exists() && file_mwos.isDirectory()) {
                    mounted = true;
                    _MWBinFolder = new File(file_base_path + "/" + subdir + "/RECORDS");
                }
            }
        }

        if (mounted == false) {
            file_base_path = new File("/storage");
            if (file_base_path.isDirectory()) {
                String[] subdirList = file_base_path.list();
                for (String subdir : subdirList) {
                    File file_mwos = new File(file_base_path + "/" + subdir + "/SYSTEM/MWOS");
                    if (file_mwos.exists() && file_mwos.isDirectory()) {
                        mounted = true;
                        _MWBinFolder = new File(file_base_path + "/" + subdir + "/RECORDS");
                    }
                }
            }
        }

        if (mounted == false) {
            file_base_path = new File("/Removable");
            if (file_base_path.isDirectory()) {
                String[] subdirList = file_base_path.list();
                for (String subdir : subdirList) {
                    File file_mwos = new File(file_base_path + "/" + subdir + "/SYSTEM/MWOS");
                    if (file_mwos.exists() && file_mwos.isDirectory()) {
                        mounted = true;
                        _MWBinFolder = new File(file_base_path + "/" + subdir + "/RECORDS");
                    }
                }
            }
        }

        if (mounted == true) {
            // A watch storage with the SYSTEM/MWOS folder was found
            _OTG_Mode = true;
            functionUpload.setText(mContext.getString(R.string.otg_readlog));

            // With isAlert the user confirms before reading; cancel does nothing.
            if (isAlert) {
                DialogInterface.OnClickListener listener_1 = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        readLogFromOtg(_MWBinFolder);
                    }
                };
                DialogInterface.OnClickListener listener_2 = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };
                String msg = mContext.getString(R.string.detect_mwwatch_readlog);
                AlertCaller.showOkCancelDialog(mContext, "OTG", msg, listener_1, listener_2);
            } else {
                readLogFromOtg(_MWBinFolder);
            }
        } else {
            // A watch is not found, so OTG mode ends; the BLE label is restored only on phones
            // that support BLE.
            _OTG_Mode = false;
            if (_isSupportBLE) {
                functionUpload.setText(mContext.getString(R.string.ble_readlog));
            }
        }
    }

    /**
     * Binds every view used elsewhere; all of them must exist in the inflated layout, since later
     * code uses them without null checks.
     */
    private void findViews(View view) {
        //UploadLog
        functionUpload = view.findViewById(R.id.fragGpsWatch_functionUpload);
        //調整設定
        functionConfig = view.findViewById(R.id.fragGpsWatch_functionConfig);
        //韌體更新
        functionUpgrade = view.findViewById(R.id.fragGpsWatch_functionUpgrade);
        //讀取 Gomore Device ID
        functionReadGomoreDeviceId = view.findViewById(R.id.fragGpsWatch_functionReadDeviceId);
        //讀取靜止心率
        functionReadRestHr = view.findViewById(R.id.fragGpsWatch_functionReadRestHr);
        //更新個人資料
        functionUpdateProfile = view.findViewById(R.id.fragGpsWatch_functionUpdateProfile);
        //寫入測試
        functionTestWrite = view.findViewById(R.id.fragGpsWatch_testWrite);
        //下載路徑 - 登山
        functionDownloadTrackHiking = view.findViewById(R.id.fragGpsWatch_downloadTrackHiking);
        //下載路徑 - 比賽
        functionDownloadTrackRace = view.findViewById(R.id.fragGpsWatch_downloadTrackRace);
        //使用說明
        watchManual = view.findViewById(R.id.fragGpsWatch_manual);
        //上傳路徑
        functionUploadTrack = view.findViewById(R.id.fragGpsWatch_uploadTrack);
        //手錶資訊
        textViewWatchInfo = view.findViewById(R.id.fragGpsWatch_watchInfo);
        //手錶名
        textViewWatchName = view.findViewById(R.id.fragGpsWatch_watchName);
        //手錶圖
        watchImage = view.findViewById(R.id.fragGpsWatch_watchImage);

        _gps_watch_read_btn = (Button)view.findViewById(R.id.gps_watch_read_btn);
        _progress_layout = (RelativeLayout)view.findViewById(R.id.progress_layout);
        _percent_bar = (ProgressBar)view.findViewById(R.id.percent_bar);
        _progress_msg_txt = (TextView)view.findViewById(R.id.progress_msg_txt);
        _percent_txt = (TextView)view.findViewById(R.id.progress_percent_txt);
        _otg_msg_layout = (RelativeLayout)view.findViewById(R.id.gps_watch_otg_layout);
        _otg_msg_txt  = (TextView)view.findViewById(R.id.gps_watch_otg_msg);
        _txt = (TextView)view.findViewById(R.id.list_ble_record_preview);

        debugScrollView = (ScrollView)view.findViewById(R.id.gpsWatchFrag_debugScrollView);
        debugText = (TextView)view.findViewById(R.id.gpsWatchFrag_debugText);
        textViewProcessStatus = (TextView)view.findViewById(R.id.gpsWatchFrag_processStatus);
        layoutResetTip = (LinearLayout)view.findViewById(R.id.gpsWatchFrag_resetTip);
        textViewDeviceInfo = (TextView)view.findViewById(R.id.gpsWatchFrag_deviceInfo);
    }

    /**
     * Copies watch files newer than the last upload into the app's bin folder and turns each into
     * a Training row, then starts upload polling; when nothing is new it reports the newest old
     * file and the counts.
     */
    void readLogFromOtg(File folder) {
        if (folder.isDirectory()) {
            refreshFunction(false, "readLogFromOtg");
            String log_str = "";
            String[] subdirList = folder.list();
            long last_rid = -1;
            int then_needUploadCnt = subdirList.length;
            int then_uploadedCnt = 0;
            // An empty folder re-enables the buttons when the dialog is dismissed.
            if (subdirList.length <= 0) {
                String msg = mContext.getString(R.string.otg_empty_device);
                AlertCaller.showOkDialog(mContext, "OTG", msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshFunction(true, "readLogFromOtg");
                    }
                });
                return;
            }
            for (String subdir : subdirList) {
                // The name part before the first dot is a hex UTC second count, e.g. "1A.bin"
                // gives 26; a part that is not hex throws NumberFormatException out of this
                // method.
                String[] f_str = subdir.split("\\.");
                long file_utc = Long.parseLong(f_str[0], 16);

                // Old files only feed last_rid, the newest already-uploaded time shown in the
                // report.
                if (file_utc <= _last_upload_time) {
                    if (last_rid == -1) {
                        last_rid = file_utc;
                    } else {
                        if (last_rid < file_utc) {
                            last_rid = file_utc;
                        }
                    }
                } else {
                    File src_file = new File(folder, subdir);
                    File dst_file = new File(_pref.getBinSubFolder(), subdir);
                    try {
                        // A file that fails to copy or convert is skipped silently and not
                        // counted.
                        FileHandle.copyFile(src_file, dst_file);
                        createTrainingRecordByBinFile(dst_file);
                        then_uploadedCnt++;
                    } catch (Exception ex) {

                    }
                }
            }
            // Any new row switches to upload polling; otherwise the report shows the server's last
            // upload time and the newest local file.
            if (_rid.size() > 0) {
                uiReadOff();
                startTimerUploadProgress();
            } else {
                log_str += mContext.getString(R.string.otg_no_newest_data);
                String last_upload_str = String.format(mContext.getString(R.string.last_upload_time_from_server),
                        DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date(_last_upload_time * 1000)).toString());

                log_str += last_upload_str + String.format(mContext.getString(R.string.last_record_time_total_need_update),
                        DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date(last_rid * 1000)).toString(),
                        then_needUploadCnt, then_uploadedCnt);
                String msg = log_str;
                AlertCaller.showOkDialog(mContext, "OTG", msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        readlogDone(false);
                    }
                });
            }
        }
    }

    /**
     * Reacts to any mount or unmount of a file-scheme volume by rescanning with a confirm dialog,
     * then checks once immediately.
     */
    void startWatchingExternalStorage() {
        _mExternalStorageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateExternalStorageState(true);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        mContext.registerReceiver(_mExternalStorageReceiver, filter, Context.RECEIVER_EXPORTED);
        updateExternalStorageState(true);
    }

    void stopWatchingExternalStorage() {
        // Only a registered receiver is removed; nothing clears the field afterwards.
        if (_mExternalStorageReceiver != null) {
            mContext.unregisterReceiver(_mExternalStorageReceiver);
        }
    }

    /**
     * Builds a Training row from a watch bin file's summary; the row is made only when readSummay
     * returns false, and its new id is added to _rid for upload polling.
     */
    void createTrainingRecordByBinFile(File fFile) {
        MwBinReader mwBinReader = new MwBinReader();
        mwBinReader.setContext(GPSWatchFragment.this.getActivity());
        if (!mwBinReader.readSummay(fFile.getPath())) {
            int cond_type;
            int workout_type;
            Training training = new Training(1);

            training.setTrType(1);
            training.setTrStatus(0);
            training.setTrExtraPath(fFile.getPath());
            MwBinReader.MwSavingSummary summary = mwBinReader.getSummary();
            // sport_mode 1 maps to workout 7 and cond 6, mode 2 to workout 8 and cond 7, and any
            // other mode to workout 6 and cond 1.
            switch (summary.sport_mode) {
                case 1:
                    workout_type = 7;
                    cond_type = 6;
                    break;
                case 2:
                    workout_type = 8;
                    cond_type = 7;
                    break;
                default:
                    workout_type = 6;
                    cond_type = 1;
                    break;
            }
            training.setDateTime(summary.start_time * 1000L); //second->millisecond
            //3. workout_type
            training.setWorkoutType(workout_type);
            //4. cond_type
            training.setCondType(cond_type);
            //5. distance = total_dist / 10
            training.setDistance(((double)summary.total_dist)/10.0);
            //6. timediff
            training.setTimeDiff(Consts.getCurrentTimeDiff());
            //7. interval = total_time
            training.setInterval(summary.total_time);
            //9. viewlevel
            training.setViewLevel(_pref.getUserPrivacy());

            _provider_utils.insertTraining(training);
            // The id is read back as the last inserted training, so this relies on no other insert
            // happening in between.
            long rid = _provider_utils.getLastTrainingId();
            _rid.add(rid);
        }
    }

    /**
     * Stops read or upload polling and the upgrade timer and resets the progress UI; the scan
     * timer is left alone.
     */
    private void stopTimers() {
        stopTimer();
        uiReadOff();
        stopUpgradeTime();
    }

    /**
     * Dropping the reference makes the progress runnables treat the transfer as gone.
     */
    private void serviceDisconnected() {
        _mywatch_service = null;
        stopTimers();
    }

    /**
     * Posted every second during a firmware upgrade; it also cancels _timer so read polling cannot
     * overwrite the bar.
     */
    private void uiUpgradeProgress() {
        stopTimer();
        if(_percent_bar == null || _mywatch_service == null) { //未連接上物件 or 未上傳檔案
            Log.d(TAG, "uiReadOff");
            uiReadOff();
            return;
        }

        _progress_msg_txt.setText("韌體更新: ");
        upgradePercent = _mywatch_service.getUpgradePercent();
        // At 100 the upgrade timer stops and the last bar position stays as it was.
        if (upgradePercent >= 100) {
            stopUpgradeTime();
        } else {
            _percent_bar.setProgress(upgradePercent);
        }
        if (upgradePercent < 100) {
            // The time of one percent step is measured once: the first +1 step records a start
            // time and the next +1 step records the elapsed time. Example: 4000 ms per step at 40%
            // gives 60 × 4000 = 240000 ms remaining; before that measurement the estimate is 0.
            if (tempCurrentTime > 0) {
                if (upgrade1PercentTime == 0) {
                    if ((upgradePercentTemp + 1) == upgradePercent) {
                        long now = System.currentTimeMillis();
                        upgrade1PercentTime = now - tempCurrentTime;
                    }
                }
            } else {
                if ((upgradePercentTemp + 1) == upgradePercent) {
                    tempCurrentTime = System.currentTimeMillis();
                }

            }
            upgradePercentTemp = upgradePercent;
            String remainTimeFormat = Consts.formatMS((100 - upgradePercent) * upgrade1PercentTime);
            _percent_txt.setText(String.valueOf(upgradePercent) + "%, 預估剩餘時間: " + remainTimeFormat);
        }
    }

    /**
     * Posted every 500 ms while reading; a service percent above 0 is shown as is, otherwise the
     * placeholder advances one point per service state change, up to 30.
     */
    private void uiUpdateProgress() {
        if(_percent_bar == null || _mywatch_service == null) { //未連接上物件 or 未上傳檔案
            Log.d(TAG, "uiReadOff");
            uiReadOff();
            return;
        }
        int p = _mywatch_service.getPercent();
        if (p <= 0) {
            if (_srv_state != _mywatch_service.getState()) { //每次狀態改變進度條前行
                _srv_state = _mywatch_service.getState();
                if (_pcnt < 30) {
                    _pcnt++;
                }
            }
            p = _pcnt;
        }
        _percent_bar.setProgress(p);
        _percent_txt.setText(String.valueOf(p) + "%");

        // The status text changes only when the stored state changes, and _srv_state is updated
        // only while the percent is still zero.
        if (current_state == -1) {
            current_state = _srv_state;
            _progress_msg_txt.setText(getStatusString(current_state));
        } else {
            if (current_state != _srv_state) {
                current_state = _srv_state;
                _progress_msg_txt.setText(getStatusString(current_state));
            }
        }
        // While reading a file, its hex UTC second count is shown as a local date.
        if (_mywatch_service.getState() == MyWatchGattAttributes.State_E.READ_FILE.ordinal() && _mywatch_service.getReadFileUTC() != "") {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(_mywatch_service.getReadFileUTC(), 16) * 1000);
            String created_str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            _txt.setText(mContext.getString(R.string.reading_record) + created_str);
            _txt.setVisibility(View.VISIBLE);
        }

        if (_bIsConnected == false && _mywatch_service.getState() == MyWatchGattAttributes.State_E.CONNECTED.ordinal()) {
            _bIsConnected = true;
        }
    }

    /**
     * Posted every 500 ms while uploading: rows with status 5 or giveup 1 count as done. The shown
     * count is one ahead, capped at the total, e.g. 1 of 4 done shows 2/4 and 50%; once all are
     * done the flow ends as a success.
     */
    private void uiUploadProgress() {
        _needUploadCnt = _rid.size();
        _uploadedCnt = 0;

        // No new rows means nothing to upload; a report with the device address, last upload time
        // and watch file counts is shown, and its OK ends the flow.
        if (_rid == null || _rid.size() <= 0) {
            stopTimer();

            String log_str = "Device Address:\n" + _connectDevice.getAddress() + "\n\n";
            log_str += mContext.getString(R.string.otg_no_newest_data);
            log_str += String.format(mContext.getString(R.string.last_upload_time_from_server),
                    DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(_last_upload_time * 1000)).toString());
            log_str += recordRecordInfo();

            String msg = log_str;
            AlertCaller.showOkDialog(mContext, "BLE", msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    readlogDone(false);
                }
            } );
            return;
        }

        _progress_layout.setVisibility(View.VISIBLE);
        _progress_msg_txt.setText("Uploading...");
        long ts_y = 0;
        long ts_m = 0;
        for (int i=0; i<_rid.size(); i++) {
            Training training = _provider_utils.getTraining(_rid.get(i));
            // A missing row aborts the upload view and ends the flow as a failure.
            if(training == null) {
                _isuploaded = false;
                readlogDone(false);
                return;
            }
            if (training.getTrStatus() == 5 || training.getTrGiveup() == 1) {
                _uploadedCnt++;
                // ts_y takes the time of the row before the first finished row (0 when that is row
                // 0, so the search continues), or the last row's time when no later row qualifies.
                if (ts_y == 0) {
                    ts_y = ts_m;
                }
            }
            ts_m = training.getDateTime();
            if ((i == (_rid.size()-1)) && ts_y == 0) {
                ts_y = training.getDateTime();
            }
        }

        int then_uploadedCnt = (_uploadedCnt + 1) > _needUploadCnt ? _needUploadCnt : _uploadedCnt + 1;
        int p = (int)((then_uploadedCnt*1.0) / (_needUploadCnt*1.0) * 100);
        _percent_bar.setProgress(p);
        _percent_txt.setText(String.valueOf(p) + "%");
        String tmp = " ...  (" + String.valueOf(then_uploadedCnt) + "/" + String.valueOf(_needUploadCnt) + ")";
        _progress_msg_txt.setText(mContext.getString(R.string.uploading) + tmp);

        if (ts_y != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(ts_y);
            String created_str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            _txt.setText(mContext.getString(R.string.uploading_record) + created_str);
            _txt.setVisibility(View.VISIBLE);
        }

        if (_uploadedCnt == _needUploadCnt) {
            readlogDone(true);
        }
    }

    /**
     * Posted to the main looper, so it can be called from any thread; the test-write and
     * race-download buttons are not toggled here.
     */
    private void refreshFunction(boolean enable, String debugStr) {
        Log.e(TAG, "refreshFunction: " + enable + ", from: " + debugStr);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                functionUpload.setEnabled(enable);
                functionConfig.setEnabled(enable);
                functionUpgrade.setEnabled(enable);
                functionUpdateProfile.setEnabled(enable);
                functionReadGomoreDeviceId.setEnabled(enable);
                functionReadRestHr.setEnabled(enable);
                watchManual.setEnabled(enable);
                functionUploadTrack.setEnabled(enable);
                functionDownloadTrackHiking.setEnabled(enable);
            }
        });
    }

    /**
     * Summarises the watch's file list: total files, the newest file time, and how many are newer
     * than the last upload. Files of size 0 or less are listed by id for checking and skipped.
     * Example: files at 90, 110 and 120 with last upload 100 give newest 120, total 3, need 2.
     */
    private String recordRecordInfo() {
        String fid_info = "";
        int fileTotal = 0;
        int needUpload = 0;
        //確認是否需要更新記錄
        if (_mywatch_service != null) {
            ArrayList<MyWatchGattAttributes.FileInfo> fileInfoArray = _mywatch_service.getFileInfoInWatch();
            if (fileInfoArray != null) {
                fileTotal = fileInfoArray.size();
            }

            fid_info = mContext.getString(R.string.no_record_file_in_watch);
            if (fileTotal > 0) {
                long last_rid = -1;
                String str_nochk="";
                needUpload = 0;
                for (MyWatchGattAttributes.FileInfo fileInfo : fileInfoArray) {
                    if (fileInfo.file_size <= 0) {
                        str_nochk += "fileId: " + fileInfo.file_id + " ";
                        continue;
                    }
                    long file_utc = Long.parseLong(fileInfo.file_utc, 16);

                    if (file_utc > last_rid) {
                        last_rid = file_utc;
                    }

                    if (file_utc <= _last_upload_time) {
                        continue;
                    }
                    needUpload++;
                }
                fid_info = Consts.getDateFormatWithType(last_rid, 1);
                if (str_nochk != "") {
                    fid_info += "\n\n" + "Need check: " + str_nochk;
                }
            }
        }
        // Without a bound service the summary is replaced by a fixed empty notice.
        if (fid_info.equals("")) {
            return "RecordInfo empty.";
        }
        return String.format(mContext.getString(R.string.last_record_time_total_need_update),
                fid_info, fileTotal, needUpload);
    }

    /**
     * Ends every flow: buttons return and progress polling stops. On success with a watch that
     * isMwWatch2Or3 accepts, one pending profile update (run before cycle) runs and its flag is
     * cleared; otherwise it goes home. On failure the screen stays, unless collected upload
     * messages exist, which are shown.
     */
    private void readlogDone(boolean status) {
        refreshFunction(true, "readlogDone");
        stopTimer();
        if (status) {//success!
            BluetoothDevice device = targetDevice;
            if (device != null && _gps_watch_mgr.isMwWatch2Or3(device.getName())) {
                if (Consts.initGomoreRunProfile) {
                    Consts.initGomoreRunProfile = false;
                    updateGomoreWorkout(Consts.WORKOUT_TYPE_RUN);
                } else if (Consts.initGomoreCycleProfile) {
                    Consts.initGomoreCycleProfile = false;
                    updateGomoreWorkout(Consts.WORKOUT_TYPE_CYCLE);
                } else {
                    backToHome();
                }
            } else {
                backToHome();
            }
        } else { //failed!
            if (uploadRecords != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.UPLOAD_RECORDS, true, true, uploadRecords);
                    }
                });
            }
        }
    }

    /**
     * Posted to the main looper because callers include service and timer threads.
     */
    private void backToHome() {
        Log.e(TAG, "backToHome");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DASHBOARD, true, true, null);
            }
        });
    }

    /**
     * The state ordinal indexes State_E directly; states not listed give an empty string, and an
     * ordinal outside the enum throws.
     */
    private String getStatusString(int curr_state) {
        String ret = "";
        MyWatchGattAttributes.State_E state = MyWatchGattAttributes.State_E.values()[curr_state];
        switch (state) {
            case NOT_CONNECTED:
                ret = mContext.getString(R.string.mwwatch_not_connect);
                break;
            case CONNECTING:
                ret = mContext.getString(R.string.mwwatch_not_connect);
                break;
            case CONNECTED:
                ret = mContext.getString(R.string.mwwatch_connected);
                break;
            case ENABLE_SERVICE:
                ret = mContext.getString(R.string.mwwatch_enable_service);
                break;
            case READ_FILE_INFO:
                ret = mContext.getString(R.string.mwwatch_read_file_info);
                break;
            case READ_FILE:
                ret = mContext.getString(R.string.mwwatch_read_file);
                break;
        }
        return ret;
    }

    /**
     * Shows the progress panel and disables the buttons, advancing the placeholder percent one
     * step, up to 30.
     */
    private void uiReadOn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                _progress_layout.setVisibility(View.VISIBLE);
                refreshFunction(false, "uiReadOn");

                if (_percent_bar != null) {
                    if (_pcnt < 30) {
                        _pcnt++;
                    }
                    _percent_bar.setProgress(_pcnt);
                    _percent_txt.setText(String.valueOf(_pcnt) + "%");
                }
            }
        });
    }

    /**
     * Resets the placeholder progress and hides the panel and record text; while the action is
     * upload (code 9) the buttons stay disabled, and any waiting training rows are then uploaded.
     */
    private void uiReadOff() {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                _pcnt = 0;
                if (!_isSupportBLE) {
                    _progress_layout.setVisibility(View.INVISIBLE);
                } else {
                    _progress_layout.setVisibility(View.INVISIBLE);
                }
                _txt.setVisibility(View.GONE);

                boolean enabled = Consts.nextAction != 9;
                refreshFunction(enabled, "uiReadOff");
                myWatchCheckUplaodTr();
            }
        });
    }

    /**
     * Does nothing when _timer already runs, including when it is running upload polling.
     */
    private void startTimer() {
        if (_timer == null) {
            _timer = new Timer(true);
            _timer.schedule(new updateTimeTask(),500, 500);
        }
    }

    /**
     * Any earlier upgrade timer is cancelled first, so only one poller runs per upgrade.
     */
    private void startTimerUpgradeProgress() {
        Log.e(TAG, "startTimerUpgradeProgress");
        cleanScanLog();
        if (timerUpgrade != null) {
            timerUpgrade.cancel();
            timerUpgrade = null;
        }
        if (timerUpgrade == null) {
            timerUpgrade = new Timer(true);
            timerUpgrade.schedule(new GPSWatchFragment.upgradeTask(),1000, 1000);
        }
    }

    /**
     * Replacing _timer ends the read-progress polling, so upload polling takes over without both
     * updating the bar.
     */
    private void startTimerUploadProgress() {
        refreshDebugStatus("startTimerUploadProgress\n");
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        if (_timer == null) {
            _timer = new Timer(true);
            _timer.schedule(new GPSWatchFragment.uploadTask(),500, 500);
        }
    }

    private void stopTimer() {
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    private void startScanTimer() {
        if (_timer_scan == null) {
            _timer_scan = new Timer(true);
            _timer_scan.schedule(new GPSWatchFragment.scanTask(),500, 500);
        }
    }

    private void stopScanTimer() {
        if (_timer_scan != null) {
            _timer_scan.cancel();
            _timer_scan = null;
        }
    }

    private void stopUpgradeTime() {
        if (timerUpgrade != null) {
            timerUpgrade.cancel();
            timerUpgrade = null;
        }
    }

    /**
     * Flags 0 bind only to a service that is already running; it is not created here.
     */
    private void tryBindMyWatchService() {
        Intent service = new Intent(mContext, MyWatchService.class);
        mContext.bindService(service, extendedServiceConnection, 0);
    }

    /**
     * Unbinding when not bound throws IllegalArgumentException, which is only logged.
     */
    private void tryUnbindMyWatchService() {
        Log.e(TAG, "tryUnbindMyWatchService");
        try {
            mContext.unbindService(extendedServiceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each TimerTask runs on its Timer's daemon thread and only posts its Runnable to the
     * activity's UI handler, skipping a tick when that handler is null.
     */
    public class uploadTask extends TimerTask {

        @Override
        public void run() {
            if (((MWMainActivity)mContext).getUIHandler() == null) {
                return;
            }
            ((MWMainActivity)mContext).getUIHandler().post(runui_upload_progress);
        }
    }

    public class upgradeTask extends TimerTask {

        @Override
        public void run() {
            if (((MWMainActivity)mContext).getUIHandler() == null) {
                return;
            }
            ((MWMainActivity)mContext).getUIHandler().post(runnableUpgrade);
        }
    }

    public class updateTimeTask extends TimerTask {

        @Override
        public void run() {
            if (((MWMainActivity)mContext).getUIHandler() == null) {
                return;
            }
            ((MWMainActivity)mContext).getUIHandler().post(runui_update_progress);
        }
    }

    public class scanTask extends TimerTask {

        @Override
        public void run() {
            if (((MWMainActivity)mContext).getUIHandler() == null) {
                return;
            }

            ((MWMainActivity)mContext).getUIHandler().post(runui_scan);
        }
    }

    /**
     * Registered for "mywatch_connect_finish" while resumed; the broadcast only resets the
     * progress UI.
     */
    public class MywatchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            uiReadOff();
        }
    }

    /**
     * Tracks whether the service is bound and, on connection, starts the connect and the matching
     * progress poller.
     */
    private class ExtendedServiceConnection implements ServiceConnection {
        private boolean isServiceConnected = false;

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.d(TAG, "Service Connection established with "
                    + className.getShortClassName());
            isServiceConnected = true;

            _mywatch_service = ((MyWatchService.LocalBinder)service).getService();
            // Without scan results, e.g. a rebind from onResume to an already-running service,
            // nothing is connected and polling stops.
            if (_mywatch_service == null || _devices == null || _devices.size() <= 0) { //未連接上服務
                stopTimer();
                uiReadOff();
                return;
            }

            if (_to_connect == true) { //連接裝置
                _to_connect = false;
                _mywatch_service.connect(_devices, _last_upload_time, _watch_service_evt);
            }

            // Upgrade codes 3 and 14 use the one-second upgrade poller; all other codes use the
            // read-progress poller.
            if (Consts.nextAction == 3 || Consts.nextAction == 14) {
                startTimerUpgradeProgress();
            } else {
                uiReadOn();
                startTimer();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "Service Connection destroyed with "
                    + className.getShortClassName());
            isServiceConnected = false;
            _mywatch_service = null;
            stopTimer();
            uiReadOff();
        }

        public boolean isServiceConnected() {
            return isServiceConnected;
        }
    }

    /**
     * Gets the server's last upload time before scanning. Its "yyyy-MM-dd HH:mm:ss" text is read
     * as GMT and stored in seconds, e.g. "1970-01-01 00:01:40" gives 100. A parse error keeps the
     * old value and still scans, while a failed request ends here with the buttons untouched.
     */
    void getLastUploadTime() {
        resetUpload();
        getLastUploadTime lastUploadTime = new getLastUploadTime(_pref, "18");
        lastUploadTime.setTaskCallback(new getLastUploadTime.TaskCallback() {
            @Override
            public void onFinish(boolean success, String result) {
                if (success) {
                    try {
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
                        Date d = sdf1.parse(result);
                        _last_upload_time = (d.getTime() / 1000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    prepareReadRecord();
                }
            }
        });
        lastUploadTime.execute();
    }

    /**
     * current_state returns to -1 and the counters reset before the read scan with code 1.
     */
    private void prepareReadRecord() {
        current_state = -1;
        resetState();
        Consts.nextAction = 1;
        prepareScanDevice();
    }

    /**
     * The first device is shown and kept as targetDevice; the scan log is cleared even when the
     * list is empty.
     */
    private void displayDevices(final ArrayList<BluetoothDevice> devices) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (devices != null && devices.size() > 0) {
                    targetDevice = devices.get(0);
                    if (targetDevice != null) {
                        String targetDeviceName = targetDevice.getName();
                        textViewWatchName.setText(targetDeviceName);
                        textViewWatchInfo.setText(targetDevice.getAddress());
                    }
                }
                cleanScanLog();
            }
        });
    }

    /**
     * Both log fields are cleared on the main thread so callers on any thread can use it.
     */
    private void cleanScanLog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                textViewProcessStatus.setText("");
                debugText.setText("");
            }
        });
    }

    /**
     * Messages routed from the activity are ignored by this screen.
     */
    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SETTING;
    }

    /**
     * The first call disables an enabled adapter; each call bumps resetCount and, up to the third,
     * re-enables a disabled adapter 300 ms later and calls itself again. It stops once the adapter
     * reports enabled or after the fourth call.
     */
    private void resetBluetooth() {
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                if (resetCount == 0) {
                    mBluetoothAdapter.disable();
                }
            }
        }
        resetCount++;

        if (resetCount > 3) {
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothAdapter != null) {
                    if (mBluetoothAdapter.isEnabled()) {
                        return;
                    } else {
                        mBluetoothAdapter.enable();
                    }
                }
                resetBluetooth();
            }
        }, 300);
    }

    //起動mywatch ble service
    void callMyWatchService() {
        Log.d(TAG, "callMyWatchService");
        if (mContext != null && mContext instanceof MWMainActivity) {
            ((MWMainActivity) mContext).getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (extendedServiceConnection.isServiceConnected()) {
                        tryUnbindMyWatchService();
                    }
                    Intent service = new Intent(mContext, MyWatchService.class);
                    boolean result = mContext.bindService(service, extendedServiceConnection, Context.BIND_AUTO_CREATE);
                    Log.e(TAG, "bindService result>> " + result);
                }
            });
        }
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        if (_mywatch_gatt_attrs != null) {
            _mywatch_gatt_attrs.disconnect(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Registers the debug and connect receivers and rebinds only to a service that is already
     * running, so polling of a running transfer continues after returning to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)mContext).addFrag(this);

        IntentFilter intentFilterBleDebug = new IntentFilter("ble_debug");
        intentFilterBleDebug.addAction("watch_fw_update_start");
        intentFilterBleDebug.addAction("DEBUG_BLE_STATUS");
        intentFilterBleDebug.addAction("UPLOAD_RECORD_STATUS");
        mContext.registerReceiver(getBleDebugReceiver(), intentFilterBleDebug, Context.RECEIVER_NOT_EXPORTED);

        if (_myble_mgr != null && _myble_mgr.isBleSupport())    {
            mContext.registerReceiver(_mywatch_receiver, _mywatch_filter, Context.RECEIVER_NOT_EXPORTED);

            Context context = getActivity();
            if (context == null) {
                context = mContext;
            }
            if (context != null && GdService.isServiceRunning(MyWatchService.class.getName(), context)) {
                tryBindMyWatchService();
            }
        }

        initReceiverServiceDestroy();
    }

    /**
     * Unregisters the previous receiver first so repeated resumes keep only one registered.
     */
    private void initReceiverServiceDestroy() {
        // drop the receiver of an earlier resume before registering a new one
        unregisterReceiverServiceDestroy();
        receiverServiceDestroy = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG, "onReceive: " + action);
                if (action != null) {
                    if (action.equals("PREF_WATCH_SERVICE_DESTROY")) {
                        cleanTargetWatchInfo();
                        serviceDisconnected();
                    }
                }
            }
            };
        registerReceiverServiceDestroy();
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it.
     */
    private void registerReceiverServiceDestroy() {
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(receiverServiceDestroy,
                        new IntentFilter("PREF_WATCH_SERVICE_DESTROY"));
        isRegisterReceiverServiceDestroy = true;
    }

    /**
     * The flag keeps a second unregister from touching an unregistered receiver.
     */
    private void unregisterReceiverServiceDestroy() {
        if (isRegisterReceiverServiceDestroy) {
            LocalBroadcastManager.getInstance(mContext)
                    .unregisterReceiver(receiverServiceDestroy);
            isRegisterReceiverServiceDestroy = false;
        }
    }

    /**
     * Undoes onResume's debug and destroy receivers; the connect receiver and binding stay until
     * onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        ((MWMainActivity)mContext).removeFrag(this);
        getActivity().unregisterReceiver(getBleDebugReceiver());
        unregisterReceiverServiceDestroy();
    }

    /**
     * With BLE support, the connect receiver, BLE manager, scan, all timers and the service
     * binding are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        stopWatchingExternalStorage();

        if (_myble_mgr != null && _myble_mgr.isBleSupport()) {
            mContext.unregisterReceiver(_mywatch_receiver);
            _myble_mgr.releaseBle();
            stopScan();
            stopTimer();
            stopScanTimer();
            stopUpgradeTime();
            tryUnbindMyWatchService();
        }
    }

    /**
     * Clears the previous connection state and starts the 500 ms scan poller before asking the
     * manager to scan.
     */
    void startScan() {
        if (_myble_mgr == null || _myble_mgr.isScanning() == true) {
            return;
        }

        _bIsConnected = false;
        _connectDevice = null;

        startScanTimer();
         _myble_mgr.scanLeDevice(true);
    }

    /**
     * Does nothing unless the manager is scanning.
     */
    void stopScan() {
        if (_myble_mgr == null || _myble_mgr.isScanning() == false) {
            return;
        }

        _myble_mgr.scanLeDevice(false);
    }

    /**
     * If any training rows are waiting to upload, starts TrUploaderTask and marks the screen as
     * uploading; the cursor is closed on every path and runtime errors are only logged.
     */
    public void myWatchCheckUplaodTr() {
        MyTracksProviderUtils providerUtils = MyTracksProviderUtils.Factory.get(mContext);

        Cursor utCursor = null;
        try {
            utCursor = providerUtils.getUploadTrainingCursor();
            if(utCursor != null && utCursor.getCount() > 0) {
                _isuploaded = true;
                TrUploaderTask uploadTask = new TrUploaderTask(mContext, TAG);
                uploadTask.execute();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (utCursor != null) {
                utCursor.close();
            }
        }
    }

    /**
     * During a transfer the confirm dialog ignores the answer, so the screen stays; with no
     * transfer the flow ends as a failure.
     */
    public void confirmLeaveNew() {
        Log.d(TAG, "confirmLeaveNew current_state: " + current_state);
        if (current_state != -1) { //資料傳輸中...
            String msg = mContext.getString(R.string.confirm_to_discard);

            FragmentManager fragmentManager = ((MWMainActivity)mContext).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            SimpleConfirmDialogFragment dialogFragment = new SimpleConfirmDialogFragment();
            dialogFragment.setDisplayContent(msg, null, null);
            dialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {

                @Override
                public void onClick(boolean isConfirm) {
                    //nothing
                }
            });
            dialogFragment.show(fragmentTransaction, TAG);
        } else {
            readlogDone(false);
        }
    }

    /**
     * Appends to the on-screen log on the main thread, skipping null or empty text, then scrolls
     * to the end.
     */
    private void refreshDebugStatus(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (debugText != null && !TextUtils.isEmpty(msg)) {
                    debugText.setText(debugText.getText() + msg);
                }
                scrollBottom();
            }
        });
    }

    /**
     * Posting to the view lets the scroll run after the new text is laid out.
     */
    private void scrollBottom() {
        debugScrollView.post(new Runnable() {
            @Override
            public void run() {
                debugScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Created on first use; resetUpload sets it back to null for the next read.
     */
    private void refreshUploadRecords(String msg) {
        if (uploadRecords == null) {
            uploadRecords = new ArrayList<>();
        }

        uploadRecords.add(msg);
    }

    private void resetUpload() {
        uploadRecords = null;
    }

    /**
     * Broadcast only within this app's package; BleDebugReceiver appends it to the debug log while
     * the screen is resumed.
     */
    private void debugBleStatus(String msg) {
        Intent intent = new Intent();
        intent.setAction("DEBUG_BLE_STATUS");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("DEBUG_BLE_STATUS", msg);
        mContext.sendBroadcast(intent);
    }

    private void updateTargetDevice(BluetoothDevice targetDevice) {
        Log.e(TAG, "updateTargetDevice>> " + targetDevice);
        // Consts.targetDevice is shared with other code; preCheck uses its name to choose the
        // firmware folder.
        Consts.targetDevice = targetDevice;
    }

    /**
     * Records the device even when null, then stores its address as a temporary connect address
     * only for the two device names listed and clears that address for any other device.
     */
    private void tempConnectDevice(BluetoothDevice device) {
        updateTargetDevice(device);
        if (device == null || _pref == null) {
            return;
        }
        if (TextUtils.equals(device.getName(), "MW3 Watch") || TextUtils.equals(device.getName(), "CREST-CR5")) {
            _pref.tempConnectAddress(device.getAddress());
        } else {
            _pref.tempConnectAddress(null);
        }
    }
}
