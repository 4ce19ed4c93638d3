/*
 * Finds a supported watch over Bluetooth LE by running a timed scan and choosing the device with
 * the strongest signal. scanLeDevice(true) resets the per-scan state, schedules _finish_scanning
 * on the handler after SCAN_PERIOD and starts the scan. The scan callback filters devices through
 * GPSWatchMgr and keeps the best RSSI seen for each address. When the timer fires, the runnable
 * stops the scan and picks the nearest device, then offers pairing, reports NONE_SUPPORT, or
 * stores the device in _devices and moves to FINISH_SCANNING. Each call to changeState notifies
 * the Event listener if one is set, and getDevices() exposes the stored result.
 */
package com.miviria.hikingmap.services.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.miviria.hikingmap.MWApplication;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.AlertCaller;
import com.miviria.hikingmap.utils.GPSWatchMgr;
import com.miviria.hikingmap.utils.M1Logger;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyBLEMgr {
    private static final String TAG = "MyBLEMgr";
    /**
     * DEBUG gates extra Logcat lines; DEBUG_WRITE_TO_FILE gates writes to the application's
     * M1Logger through logger.error.
     */
    private static final Boolean DEBUG = false;
    private static final Boolean DEBUG_WRITE_TO_FILE = true;

    /**
     * True only when the device declares the BLE feature and an adapter exists; scanLeDevice does
     * nothing when it is false, so _ble_adapter is non-null on every path that uses it there.
     */
    boolean _ble_support = false;
    /**
     * onLeScan ignores results unless this is set; both finish paths clear it.
     */
    boolean _is_scanning = false;
    boolean _only_bonded = false;

    /**
     * START_SCANNING lasts while a scan runs and FINISH_SCANNING follows it; NONE_SUPPORT is set
     * when the nearest watch cannot serve the requested action, which happens when
     * Consts.nextAction is above 1.
     */
    public enum State_E {
        NONE,
        START_SCANNING,
        FINISH_SCANNING,
        NONE_SUPPORT,
    }

    State_E _c_state = State_E.NONE;

    public interface Event {
        void stateChange(State_E st);
    }

    GPSWatchMgr _gw_mgr;
    Handler _handler;
    Context _cxt;

    BluetoothAdapter _ble_adapter;
    Object _scan_callback = null;
    /**
     * Holds the chosen devices and survives between scans; only resetBluetooth clears it. Devices
     * already in it are ignored by later scans.
     */
    ArrayList<BluetoothDevice> _devices = new ArrayList<BluetoothDevice>();
    Event _evt;
    MwPref _pref;
    int _maxRSSI = 0;
    BluetoothDevice _nearestDevice = null;
    String _nearestDeviceName;
    private BluetoothAdapter.LeScanCallback mLeScanCallback = null;
    /**
     * Maps a device address to the highest RSSI seen for it in the current scan; a new map is made
     * at each scan start.
     */
    Map<String, Integer> _uuid_rssi = new HashMap<String, Integer>();
    /**
     * Devices accepted in the current scan, each added once; a new list is made at each scan
     * start.
     */
    ArrayList<BluetoothDevice> _all_devices = new ArrayList<BluetoothDevice>();
    /**
     * Devices already announced on the "ble_debug" broadcast; scanLeDevice does not replace this
     * list at scan start.
     */
    ArrayList <BluetoothDevice> bleBroadcastDevices = new ArrayList<BluetoothDevice>();

    int _DEFINE_CONST_BLE_RSSI = -75;

    /**
     * Runs on _handler SCAN_PERIOD after a scan starts, unless scanLeDevice cancels it first.
     */
    private final Runnable _finish_scanning = new Runnable() {
        @Override
        public void run() {
            String strMsg = "finish_scanning count device: " + _all_devices.size();
            Log.d(TAG, strMsg);
            if(DEBUG_WRITE_TO_FILE) {
                logger.error(strMsg);
            }
            _is_scanning = false;

            _ble_adapter.stopLeScan(mLeScanCallback);

            // With exactly one accepted device there is nothing to compare, so that device is
            // taken as the nearest.
            if (_all_devices.size() == 1) {
                _nearestDevice = _all_devices.get(0);
                _nearestDeviceName = _nearestDevice.getName();
            } else if (_all_devices.size() > 1) {
                // The start value is set far below real RSSI readings, so the loop keeps the
                // strongest entry. For example, {A: -80, B: -62} selects B with -62.
                int targetRssi = -10000;
                String targetUuid = "";
                for (Map.Entry<String, Integer> entry : _uuid_rssi.entrySet()) {
                    Integer rssi = entry.getValue(); // rssi value
                    String uuid = entry.getKey(); // uuid
                    Log.e(TAG, "uuid: "+uuid+", rssi: "+rssi);
                    if(rssi > targetRssi){
                        targetRssi = rssi;
                        targetUuid = entry.getKey();
                    }
                }
                Log.e(TAG, "targetUuid: " + targetUuid+" ,targetRssi: "+targetRssi);

                BluetoothDevice nearDevice = null;
                for(BluetoothDevice bleDevice : _all_devices){
                    // The map keys are the same getAddress() strings stored in onLeScan, so
                    // matching addresses turns the winning key back into its BluetoothDevice.
                    if(TextUtils.equals(bleDevice.getAddress().toString(), targetUuid) ){
                        nearDevice = bleDevice;
                        break;
                    }
                }

                if(nearDevice != null){
                    _nearestDevice = nearDevice;
                    _nearestDeviceName = _nearestDevice.getName();
                }else{
                    Log.e(TAG, "nearDevice null");
                    return;
                }
            }

            if(_nearestDevice != null) {
                if(DEBUG){
                    Log.d(TAG, "Nearest Device name: " + _nearestDeviceName + ", mac: " + _nearestDevice.getAddress().toString());
                }

                // "MyWatch" must be bonded before use. The user is asked to put the watch into
                // pairing mode, and createBond runs after OK; this branch leaves the state
                // unchanged.
                if (TextUtils.equals(_nearestDeviceName, "MyWatch")) {
                    Log.d(TAG, "Device Name: MyWatch - need to pair");

                    String strTitle  = _cxt.getString(R.string.ble_pairing);
                    String strContent= _cxt.getString(R.string.ble_watch_turn_into_pair_mode);
                    AlertCaller.showOkDialog(_cxt, strTitle, strContent, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pairDevice(_nearestDevice);
                        }
                    });
                } else if( TextUtils.equals(_nearestDeviceName, "MW Watch")
                        || TextUtils.equals(_nearestDeviceName, "MWS Watch")
                        || _gw_mgr.isMwWatch2Or3(_nearestDeviceName) ){

                    Log.d(TAG, "Device Name: MW Watch - skip pair");

                    Log.e(TAG, "Consts.nextAction: "+ Consts.nextAction + ", strDeviceName: "+ _nearestDeviceName);

                    // When Consts.nextAction is above 1, only names that isMwWatch2Or3 accepts may
                    // continue. Other watches get a warning dialog and NONE_SUPPORT, and they are
                    // not added to _devices.
                    if(Consts.nextAction > 1 && _gw_mgr.isMwWatch2Or3(_nearestDeviceName) == false) {
                        AlertCaller.showOkDialog(_cxt, "Warning", "連接裝置不支援此功能", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        changeState(MyBLEMgr.State_E.NONE_SUPPORT, null);
                        return;
                    }


                    // The device is stored before scanFinish so the listener can read it from
                    // getDevices() when it receives FINISH_SCANNING.
                    _devices.add(_nearestDevice);
                    scanFinish();
                }
            }else{
                // No device passed the filter, because _nearestDevice was reset to null at scan
                // start, so the scan simply finishes.
                scanFinish();
            }
        }
    };

    public void releaseBle() {
    }

    /**
     * The application context must be an MWApplication, because the logger is taken from it. A
     * null handler is replaced by new Handler(), which is bound to the calling thread's Looper,
     * and _finish_scanning later runs there.
     */
    public MyBLEMgr(Context cxt, MwPref pref, GPSWatchMgr gw_mgr, Handler handler, Event event, boolean only_bonded, String a, String b){

        _cxt = cxt;
        MWApplication mwApplication = (MWApplication)cxt.getApplicationContext();
        logger = mwApplication.getDebugLogger();

        _pref = pref;
        _gw_mgr = gw_mgr;
        if(handler == null){
            _handler = new Handler();
        }else{
            _handler = handler;
        }
        _evt = event;

        _only_bonded = only_bonded;

        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(BluetoothDevice bleDevice, int byRssi, byte[] bytScanRecord) {
                String strDeviceName = bleDevice.getName();
                String strDeviceUuid = bleDevice.getAddress();

                if(strDeviceName!= null && strDeviceUuid!=null){
                    String strMsg = "scan:";
                    if(strDeviceName != null){
                        strMsg += " name => " + strDeviceName;
                    }

                    if(strDeviceUuid != null){
                        strMsg += " uuid => " + strDeviceUuid;
                    }

                    strMsg += "\n";

                    // Debug for all BLE devices detected
                    if(!bleBroadcastDevices.contains(bleDevice)){
                        Intent intent = new Intent();
                        intent.setAction("ble_debug");
                        intent.putExtra("ble_device", strMsg);
                        _cxt.sendBroadcast(intent);
                        bleBroadcastDevices.add(bleDevice);
                    }
                }

                if (_is_scanning
                        && (Consts.nextAction <= 1 || strDeviceName!=null)
                        && _gw_mgr.getGPSType(strDeviceName) != 0
                        && !_devices.contains(bleDevice)
                        ) {
                    if (DEBUG_WRITE_TO_FILE) {
                        logger.error("onLeScan(), MW device name: " + strDeviceName
                                + ", address: " + strDeviceUuid + ", rssi: " + byRssi);
                    }

                    // Keeps the strongest reading per address: -70 followed by -65 stores -65, and
                    // a later -80 leaves -65 in place.
                    if(_uuid_rssi.containsKey(strDeviceUuid)){
                        if(byRssi > _uuid_rssi.get(strDeviceUuid)){
                            _uuid_rssi.put(strDeviceUuid, byRssi);
                        }
                    }else{
                        _uuid_rssi.put(strDeviceUuid, byRssi);
                        if (DEBUG) {
                            Log.d(TAG, "NEW: _scan_devices.put()" + strDeviceUuid);
                        }
                    }

                    // Advertisements repeat during a scan, so this check adds each device only
                    // once.
                    if(_all_devices.contains(bleDevice) == false) {
                        _all_devices.add(bleDevice);

                        if (DEBUG) {
                            Log.d(TAG, "BLE add to _all_devices: " + strDeviceName + ", uuid = " + strDeviceUuid);
                        }

                        if (DEBUG_WRITE_TO_FILE) {
                            logger.error("MyBLEMgr add to _all_devices: " + strDeviceName + ", uuid = " + strDeviceUuid);
                        }
                    }
                }
            }
        };

        // BLE counts as supported only when the system feature is present and BluetoothManager
        // returns a non-null adapter.
        if (_cxt.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            _ble_support = true;

            // Initializes Bluetooth adapter.
            final BluetoothManager mBluetoothManager =
                    (BluetoothManager) _cxt.getSystemService(Context.BLUETOOTH_SERVICE);
            _ble_adapter = mBluetoothManager.getAdapter();

            // Checks if Bluetooth is supported on the device.
            if (_ble_adapter == null) {
                _ble_support = false;
            }
        }
    }

    public BluetoothAdapter getAdapter() {
        return _ble_adapter;
    }

    public boolean isBleSupport(){
        return _ble_support;
    }

    public boolean isScanning(){
        return _is_scanning;
    }

    public ArrayList<BluetoothDevice> getDevices(){
        return _devices;
    }

    /**
     * Stores the state that scanFinish checks, then calls the listener synchronously on the
     * caller's thread.
     */
    public void changeState(State_E state, BluetoothDevice d){
        _c_state = state;
        if(_evt != null){
            _evt.stateChange(state);
        }
    }

    M1Logger logger;

    /**
     * true starts a timed scan; false stops early and finishes at once. Both are skipped without
     * BLE support.
     */
    public void scanLeDevice(boolean enable) {
        Log.e(TAG, "scanLeDevice: " + enable);

        if (DEBUG) {
            Log.d(TAG, "scanLeDevice() " + enable +
                            ", ble sup = " + _ble_support
            );
        }

        if (DEBUG_WRITE_TO_FILE) {
            logger.error("scanLeDevice() " + enable +
                            ", ble support = " + _ble_support
            );
        }

        if (_ble_support) {
            if (enable) {
                // A disabled adapter is reset first. resetBluetooth blocks the calling thread
                // while it polls the adapter and then sleeps.
                if(!_ble_adapter.isEnabled()) {
                    resetBluetooth();
                }

                // Per-scan results start empty; _devices is kept.
                _uuid_rssi = new HashMap<String, Integer>();
                _all_devices = new ArrayList<BluetoothDevice>();
                _nearestDevice = null;

                // Any pending timer is removed first so that a restart is not ended early at the
                // old deadline.
                _handler.removeCallbacks(_finish_scanning);
                _handler.postDelayed(_finish_scanning, SCAN_PERIOD);
                // State and flag are set before startLeScan because onLeScan drops results while
                // _is_scanning is false.
                changeState(State_E.START_SCANNING, null);
                _is_scanning = true;
                if (DEBUG) {
                    Log.d(TAG, "_ble_adapter startLeScan");
                }

                if (DEBUG_WRITE_TO_FILE) {
                    logger.error("MyBLEMgr scanLeDevice() startLeScan");
                }

                boolean startLeScan = _ble_adapter.startLeScan(mLeScanCallback);

                if(startLeScan){
                    if (DEBUG) {
                        Log.d(TAG, "startLeScan() success");
                    }

                    if (DEBUG_WRITE_TO_FILE) {
                        logger.error("MyBLEMgr startLeScan success");
                    }
                } else {
                    logger.error("MyBLEMgr startLeScan fail");

                    // The adapter is disabled every 200 ms until it reports off, for at most 10
                    // tries. It is then reset, and the scan is retried once.
                    int disableCount = 0;
                    while(_ble_adapter.isEnabled() && disableCount++ < 10){
                        SystemClock.sleep(200);
                        _ble_adapter.disable();
                    }

                    // The adapter was just disabled, so resetBluetooth skips its disable loop and
                    // turns the adapter back on before the single retry.
                    resetBluetooth();

                    startLeScan = _ble_adapter.startLeScan(mLeScanCallback);
                }

                // If both attempts fail, finish_scanning moves START_SCANNING to FINISH_SCANNING
                // at once. The timer is then cancelled so _finish_scanning does not run later.
                if(startLeScan == false){

                    if (DEBUG_WRITE_TO_FILE) {
                        logger.error("MyBLEMgr startLeScan retry still fail");
                    }

                    finish_scanning();
                    _handler.removeCallbacks(_finish_scanning);
                }
            } else {
                // The timer is cancelled first so the runnable cannot run after this manual
                // finish.
                _handler.removeCallbacks(_finish_scanning);
                finish_scanning();
            }
        }
    }

    /**
     * Returns true when either the GPS or the network location provider is enabled.
     */
    public final static boolean isGpsEnable(Context context) {
        LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if(gps || network){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Turns the adapter off and then on: up to 10 disable calls and up to 10 enable calls, each
     * after a 200 ms sleep, then a fixed 3000 ms sleep. The calling thread can block for about 7
     * s. The method also clears _devices.
     */
    public void resetBluetooth(){
        if (DEBUG) {
            Log.d(TAG, "resetBluetooth");
        }

        if (DEBUG_WRITE_TO_FILE) {
            logger.error("MyBLEMgr resetBluetooth()");
        }

        if(_ble_adapter == null){
            return;
        }

        _devices.clear();

        int retryCount = 0;
        while(_ble_adapter.isEnabled()){
            retryCount++;
            if(retryCount > 10){
                break;
            }

            SystemClock.sleep(200);
            Log.e(TAG, "resetBluetooth _ble_adapter.disable");
            _ble_adapter.disable();
        }

        retryCount = 0;
        while(_ble_adapter.isEnabled() == false){
            retryCount++;
            if(retryCount > 10){
                break;
            }

            SystemClock.sleep(200);
            Log.e(TAG, "resetBluetooth _ble_adapter.enable");
            _ble_adapter.enable();
        }

        SystemClock.sleep(3000);
    }

    /**
     * Calls BluetoothDevice.createBond through reflection. Any exception is printed and ignored,
     * so callers never see a failure.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared finish path: it stops the scan only while the adapter is STATE_ON, then hands over to
     * scanFinish.
     */
    void finish_scanning() {
        Log.e(TAG, "finish_scanning");

        String strMsg = "finish_scanning _c_state: " + _c_state;
        if(DEBUG_WRITE_TO_FILE) {
            logger.error(strMsg);
        }
        Log.e(TAG, strMsg);

        _is_scanning = false;

        if(mLeScanCallback!= null && _ble_adapter.getState() == BluetoothAdapter.STATE_ON){
            _ble_adapter.stopLeScan(mLeScanCallback);
        }
        scanFinish();
    }

    /**
     * Only START_SCANNING moves to FINISH_SCANNING, so repeated finish calls notify once and
     * NONE_SUPPORT is not overwritten.
     */
    private void scanFinish()
    {
        if (_c_state == State_E.START_SCANNING) {
            changeState(State_E.FINISH_SCANNING, null);
        }
    }

    /**
     * 10 * 1000 ms gives a 10 s scan.
     */
    public final static long SCAN_PERIOD = 10 * 1000;
}
