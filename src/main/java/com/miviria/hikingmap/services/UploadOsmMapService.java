/*
 * Uploads a file in the background over Bluetooth LE. It scans for a device with one of two
 * accepted advertised names, connects to the strongest one seen, enables notification or
 * indication on every characteristic of the device's service, and then streams the file from the
 * download folder. Each step starts the next from a callback: scan end, connection, service
 * discovery, one descriptor write at a time, then the file protocol. The protocol writes an open
 * command (0x30), numbered data packets of up to 16 bytes (0x31) and a close command (0x32) to one
 * characteristic, and after every 32 packets it waits until the device notifies. A one-second
 * timer resends the last command when writes stall. Progress, completion, failure and scan events
 * go out as broadcast intents.
 */
package com.miviria.hikingmap.services;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.miviria.hikingmap.MWApplication;
import com.miviria.hikingmap.datas.MWBleDevice;
import com.miviria.hikingmap.services.utils.MyWatchGattAttributes;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UploadOsmMapService extends JobIntentService {
    private static final String TAG = UploadOsmMapService.class.getSimpleName();

    private Context mContext;
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice connectDevice = null;
    private MwPref mwPref;
    private String connectAddress = null;
    private MWBleDevice mwBleDevice = null;
    /**
     * Job id given to JobIntentService.enqueueWork; work for this class has to be enqueued under
     * the same id every time.
     */
    static final int JOB_ID = 20200520;

    /**
     * The callback handed to both startLeScan and stopLeScan, so the same instance must stay in
     * place for the whole scan.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = null;
    private ScanCallback scanCallbackNew = null;

    /**
     * Characteristics of the device's service, walked in order by the descriptor-enabling chain:
     * _bc_idx is the current characteristic and _bd_idx the next descriptor of it in _bds.
     */
    private List<BluetoothGattCharacteristic> _bcs;
    int _bc_idx = 0;
    int _bd_idx = 0;
    /**
     * Every command of the transfer, resends included, is written to _bc02.
     */
    private BluetoothGattCharacteristic _bc02;
    private BluetoothGattCharacteristic _bc03;
    private BluetoothGattCharacteristic _bc04;
    private List<BluetoothGattDescriptor> _bds;
    /**
     * Value written to each descriptor of the current characteristic: the enable-notification
     * value when the characteristic supports notify, otherwise the enable-indication value.
     */
    byte[] _d_s_val;

    private int desCnt = 0;
    private boolean des = false;

    private String targetFileName = "";
    private String targetFolder = "";
    private int targetFileType = 0x00;
    /**
     * Whole file held in memory; maxPart is its number of 16-byte packets, packetIndex the next
     * packet to send (also sent in its header), tempPercent the highest percent already broadcast.
     */
    byte[] upgradeRawData = null;
    int maxPart = 0;
    int packetIndex = 0;
    int tempPercent = 0;

    /**
     * Set when packet 0 goes out, so the finish log can report elapsed time; it also gates the
     * close command in dataWriteTest.
     */
    long writeTime = 0;
    long writeDataSize = 0;
    /**
     * retryCount counts resends since the last normal data reply, retryTimer counts one-second
     * ticks since the last write, and retryCommand is what the watchdog resends.
     */
    int retryCount = 0;
    int retryTimer = 0;
    byte[] retryCommand = null;

    Timer timerRetry = null;
    boolean hasBleResponse = false;
    boolean resumeUpgrade = false;
    /**
     * Milliseconds slept before every write; each error report from the device adds 10.
     */
    int cmdDelay = 50;

    /**
     * True from scan start until finish_scanning; the timeout and the legacy scan callback test it
     * so they do not finish the scan a second time.
     */
    boolean isScanning = false;

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        mContext = this;
        mwPref = new MwPref(this);
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // The callbacks must exist before the scan thread below starts, because startLeScan
        // receives mLeScanCallback.
        initBleCallback();

        connectAddress = mwPref.getConnectAddress();
        // Scanning may wait for the adapter to turn on, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanLeDevice(true);
            }
        }).start();
    }

    /**
     * With enable true it broadcasts the scan start, cycles a disabled adapter, starts a legacy LE
     * scan and arms a 10-second timeout; with false it ends the scan at once, which also triggers
     * the connection.
     */
    public void scanLeDevice(boolean enable) {
        Log.e(TAG, "scanLeDevice: " + enable + ", bluetoothAdapter: " + bluetoothAdapter);
        if(bluetoothAdapter == null) {
            return;
        }
        if (enable) {
            startScan();
            isScanning = true;
            // Cycling a disabled adapter blocks this thread for several seconds before the scan
            // starts.
            if (!bluetoothAdapter.isEnabled()) {
                resetBluetooth();
            }

            // If the scan cannot start, finishing right away still connects to an already chosen
            // device or sends the no-support broadcast.
            if(!bluetoothAdapter.startLeScan(mLeScanCallback)) {
                finish_scanning();
            }
            // The timeout is armed even when finish_scanning already ran; it then does nothing
            // because isScanning is false.
            stopScanHandler();
        } else {
            finish_scanning();
        }
    }

    /**
     * Posts a one-shot 10-second timeout on the main looper. A plain background Thread, like the
     * one that calls this, has no looper of its own.
     */
    private void stopScanHandler() {
        int SCAN_PERIOD = 10 * 1000;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "stopScanHandler>> " + isScanning);
                if(isScanning) {
                    finish_scanning();
                }
            }
        }, SCAN_PERIOD);
    }

    /**
     * Ends the scan and starts the connection. Each call that finds a chosen device opens a new
     * GATT connection. Without a chosen device it broadcasts that no supported device was found.
     */
    void finish_scanning() {
        Log.e(TAG, "finish_scanning");

        isScanning = false;
        if (mLeScanCallback != null) {
            if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }

        if (mwBleDevice != null) {
            prepareConnectDevice(mwBleDevice.getDevice());
        } else {
            noneSupportAlert();
        }
    }

    // Turns the adapter off and back on, up to 10 attempts each way
    public void resetBluetooth() {
        Log.d(TAG, "resetBluetooth");
        if (bluetoothAdapter == null) {
            return;
        }

        // Each loop sleeps 200 ms per attempt for at most 10 attempts, so each direction blocks
        // for up to about 2 s, followed by a fixed 3 s sleep.
        int count_close = 0;
        while (bluetoothAdapter.isEnabled()) {
            count_close++;
            if (count_close > 10)
                break;
            SystemClock.sleep(200);
            Log.e(TAG, "resetBluetooth _ble_adapter.disable");
            bluetoothAdapter.disable();
        }

        int count_open = 0;
        while (bluetoothAdapter.isEnabled() == false) {
            count_open++;
            if (count_open > 10)
                break;
            SystemClock.sleep(200);
            Log.e(TAG, "resetBluetooth _ble_adapter.enable");
            bluetoothAdapter.enable();
        }
        SystemClock.sleep(3000);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e(TAG, "onStart");
    }

    /**
     * The GATT connection is closed here only when the system stopped the job. Otherwise the
     * upload callbacks close it themselves on completion or failure.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onDestroy() {
        Log.e(TAG, "isStopped: " + isStopped());
        if (isStopped()) {
            destroyConnect("onDestroy");
        }
        super.onDestroy();
    }

    /**
     * Returning false tells JobIntentService not to reschedule this work when the system stops it.
     */
    @Override
    public boolean onStopCurrentWork() {
        Log.e(TAG, "onStopCurrentWork");
        return false;
    }

    private void destroyConnect(String from) {
        Log.e(TAG, "destroyConnect from: " + from);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * Lets a client bound in the same process call this service instance directly.
     */
    public class LocalBinder extends Binder {
        public UploadOsmMapService getService() {
            return UploadOsmMapService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Loads the whole file, computes the packet count and sends the open command. Data packets
     * follow only when the device answers the open in onCharacteristicChanged.
     */
    private void uploadOsmRawData(Context context, String osmZipName) {
        Log.e(TAG, "uploadOsmRawData: " + osmZipName);
        try {
            // The download folder of the service's own pref: Consts.getFile needs the activity.
            File rawFile = new File(mwPref.getDownloadFolder(), osmZipName);
            upgradeRawData = UtilsMgr.getFile(new FileInputStream(rawFile));
            calculateMaxPart();

            String _targetFileName = rawFile.getName();
            // Only the text after the last dot is dropped, e.g. "alps.osm.zip" becomes "alps.osm".
            // A name with no dot, or whose only dot is its first character, is sent unchanged.
            int i = _targetFileName.lastIndexOf(".");
            if(i > 0) {
                _targetFileName = _targetFileName.substring(0, i);
            }

            fileOpen(1, _targetFileName, "TRACKS", bluetoothGatt, _bc02);
        } catch (IOException e) {
            e.printStackTrace();
            destroyConnect("uploadOsmRawData");
            uploadFailed();
        }
    }

    /**
     * Sleeps cmdDelay ms, then issues one write without response. It returns false without writing
     * when the GATT object or the characteristic is missing, for example after a failed connection
     * cleared bluetoothGatt.
     */
    private boolean writeCommand(byte[] buffer, BluetoothGatt _gatt, BluetoothGattCharacteristic _char) {
        final String method = "writeCommand ";
        Log.e(TAG, method + Consts.byteArrayToHexString(buffer));

        if (_gatt == null) {
            Log.e(TAG, "Gatt error! check gatt");
            return false;
        }
        if (_char == null) {
            Log.e(TAG, "Gatt error! check characteristic");
            return false;
        }

        boolean status = false;
        // Resetting retryTimer and hasBleResponse restarts the watchdog's window of about four
        // seconds from this write.
        retryTimer = 0;
        hasBleResponse = false;
        // file close (0x32) is not retried
        if (buffer[0] != 50)
            retryCommand = buffer;
        SystemClock.sleep(cmdDelay);
        // The packet loop is driven by onCharacteristicWrite, which Android still calls for writes
        // without response.
        _char.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        _char.setValue(buffer);
        status = _gatt.writeCharacteristic(_char);
        return status;
    }

    /**
     * Runs every second on the Timer's own thread and shares the retry fields with the GATT
     * callbacks. After more than three ticks with no new write it resends retryCommand to _bc02.
     * Resends happen while retryCount, after its increment, is 1 to 4; at 5 it stops the timer,
     * closes the connection and broadcasts failure.
     */
    public class retryTimerTask extends TimerTask {
        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            retryTimer++;
            // Before any command is stored, or once the close reply has cleared it, ticks only
            // advance the counter.
            if (retryCommand == null)
                return;
            if (retryTimer > 3) {
                Log.e(TAG, "retryTimerTask retryTimer: " + retryTimer
                        + ", hasBleResponse: " + hasBleResponse
                        + ", retryCount: " + retryCount
                        + ", retryCommand: " + Consts.byteArrayToHexString(retryCommand)
                );
                retryTimer = 0;
                if (!hasBleResponse) {
                    retryCount++;
                    if (retryCount < 5 && retryCommand != null) {
                        Log.e(TAG, "retryCommand command!");
                        writeCommand(retryCommand, bluetoothGatt, _bc02);
                        return;
                    }

                    Log.e(TAG, "retry stop!");
                    stopRetry();
                    destroyConnect("Retry Stop!");
                    uploadFailed();
                }
            }
        }
    }

    /**
     * Ceiling division by 16. For example, 1000 bytes gives 62 full packets plus one of 8 bytes,
     * so maxPart is 63; an empty file gives 0.
     */
    private void calculateMaxPart() {
        if (upgradeRawData != null) {
            maxPart = upgradeRawData.length / 16;
            if (upgradeRawData.length % 16 > 0)
                maxPart++;
        }
    }

    /**
     * Stores type, name and folder for the matching fileClose. It then sends 0x30, the type byte,
     * and the Consts.genFileName bytes of folder and then name.
     */
    private void fileOpen(int fileType, String fileName, String folder, BluetoothGatt gatt, BluetoothGattCharacteristic character) {
        targetFileName = fileName;
        targetFileType = fileType;
        targetFolder = folder;
        byte[] command = new byte[]{48};
        ByteArrayOutputStream listBuff = new ByteArrayOutputStream();
        // ByteArrayOutputStream writes do not fail; the catch only satisfies the IOException that
        // write(byte[]) declares.
        try {
            listBuff.write(command);
            listBuff.write(new byte[]{(byte) fileType});
            Log.e(TAG, "fileOpen fileType: " + fileType + ", fileName: " + fileName + ", folder: " + folder);
            listBuff.write(Consts.genFileName(folder));
            listBuff.write(Consts.genFileName(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        writeCommand(listBuff.toByteArray(), gatt, character);
    }

    private void resetFileInfo() {
        targetFileName = "";
        targetFolder = "";
        targetFileType = 0x00;
    }

    /**
     * Called on each open-write callback. Only the first call creates the daemon Timer (first tick
     * after 1 s, then every 1 s); later calls only reset the tick count.
     */
    private void startRetryTimer() {
        retryTimer = 0;
        if (timerRetry == null) {
            timerRetry = new Timer(true);
            timerRetry.schedule(new retryTimerTask(), 1000, 1000);
        }
    }

    /**
     * Requires timerRetry to be non-null: the close reply checks it first, and the timer task
     * calls this from inside the running timer.
     */
    private void stopRetry() {
        timerRetry.cancel();
        timerRetry = null;
    }

    /**
     * Sends the next packet, or the close command once packetIndex reaches maxPart. It is
     * re-entered from the write callback and from data replies, with packetIndex as the only
     * cursor. Percent is broadcast only when it grows, e.g. maxPart 200 and packetIndex 3 give
     * 3*100/200 = 1; values run from 1 to 100.
     */
    private void dataWriteTest(String checkPoint) {
        if (upgradeRawData != null) {
            MWApplication.isActivityVisible();

            if (packetIndex > 0 && maxPart > 0) {
                int tmpPrg = packetIndex * 100 / maxPart;
                if(tmpPrg > tempPercent) {
                    tempPercent = tmpPrg;
                    uploadPercent(tempPercent);
                }
            }
            if (packetIndex < maxPart) {
                if (packetIndex == 0)
                    writeTime = System.currentTimeMillis();
                byte[] onePart = getPartOfFirmwareByte(packetIndex);
                if (packetIndex % 32 == 31) // 512byte
                    retryCommand = onePart;
                writeDataSize += onePart.length;
                dataWrite(onePart, bluetoothGatt, _bc02);
                packetIndex++;
            } else {
                // With an empty file writeTime is still 0 here, so no close command is sent.
                if (writeTime <= 0)
                    return;
                Log.e(TAG, "dataWriteTest done. Size: " + Consts.getFileSize(writeDataSize)
                        + ", processTime: " + Consts.processTime(writeTime));
                fileClose(targetFileType, targetFileName, targetFolder, bluetoothGatt, _bc02);
            }
        }
    }

    /**
     * Returns the slice starting at part*16. Only the last part is shorter, when the length is not
     * a multiple of 16: with 1000 bytes, part 62 covers bytes 992 to 999. With no data loaded it
     * returns 16 zero bytes.
     */
    private byte[] getPartOfFirmwareByte(int part) {
        byte[] packetArray = new byte[16];
        if (upgradeRawData != null) {
            int length = 16;
            int offset = part * 16;
            if (part == maxPart - 1) { // last one packet
                int remaining = upgradeRawData.length % 16;
                if (remaining > 0) {
                    length = remaining;
                }
            }
            packetArray = Arrays.copyOfRange(upgradeRawData, offset, offset + length);
        }

        return packetArray;
    }

    /**
     * Frames a packet as 0x31, the 3-byte packetIndex and the payload, so a full packet is 20
     * bytes. It reads packetIndex itself, so it must run before dataWriteTest increments it.
     */
    private void dataWrite(byte[] buffer, BluetoothGatt gatt, BluetoothGattCharacteristic character) {
        byte[] command = new byte[]{49};
        ByteArrayOutputStream listBuff = new ByteArrayOutputStream();
        try {
            listBuff.write(command);
            listBuff.write(getPacketIndex(packetIndex, 3));
            listBuff.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        writeCommand(listBuff.toByteArray(), gatt, character);
    }

    // little-endian encoding of index into P bytes
    private byte[] getPacketIndex(int index, int P) {
        // Example: index 300 (0x12C) with P of 3 gives 2C 01 00; bits beyond P bytes are dropped.
        byte[] b = new byte[P];
        for (int i = 0; i < P; i++) {
            b[i] = (byte) index;
            index >>= 8;
        }
        return b;
    }

    /**
     * Uses the same layout as fileOpen but with 0x32 and the info fileOpen stored, then clears
     * that info. The close reply in onCharacteristicChanged finishes the upload.
     */
    private void fileClose(int fileType, String fileName, String folder, BluetoothGatt gatt, BluetoothGattCharacteristic character) {
        byte[] command = new byte[]{50};
        ByteArrayOutputStream listBuff = new ByteArrayOutputStream();
        try {
            listBuff.write(command);
            listBuff.write(new byte[]{(byte) fileType});
            Log.e(TAG, "fileClose fileType: " + fileType + ", fileName: " + fileName + ", folder: " + folder);
            listBuff.write(Consts.genFileName(folder));
            listBuff.write(Consts.genFileName(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        writeCommand(listBuff.toByteArray(), gatt, character);
        resetFileInfo();
    }

    /**
     * Queues the intent under JOB_ID. Creating the service this way runs onCreate, which starts
     * the scan.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @SuppressLint("InlinedApi")
    static void enqueueWork(Context context, Intent intent) {
        Log.d(TAG, "enqueueWork");
        enqueueWork(context, UploadOsmMapService.class, JOB_ID, intent);
    }

    /**
     * The transfer does not run here but from onCreate and the Bluetooth callbacks, so this only
     * passes the intent to WakefulBroadcastReceiverOsm.completeWakefulIntent.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG, "onHandleWork");
        WakefulBroadcastReceiverOsm.completeWakefulIntent(intent);
    }

    /**
     * Builds the scan callbacks. Both keep the single best device in mwBleDevice, and
     * finish_scanning connects to it.
     */
    @SuppressLint("NewApi")
    private void initBleCallback() {
        Log.e(TAG, "initBleCallback");
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice leDevice, int rssi, byte[] scanRecord) {
                String deviceName = leDevice.getName();
                String deviceAddress = leDevice.getAddress();
                // Only the two accepted names count. Among them a higher RSSI replaces the stored
                // device, e.g. a stored -70 is replaced by a result at -60.
                if (TextUtils.equals(leDevice.getName(), "MW3 Watch")
                        || TextUtils.equals(leDevice.getName(), "CREST-CR5")
                ) {
                    if (mwBleDevice == null) {
                        Log.e(TAG, "new MWBleDevice! name: " + deviceName + ", address: " + deviceAddress + ", rssi: " + rssi);
                        mwBleDevice = new MWBleDevice();
                        mwBleDevice.setDevice(leDevice);
                        mwBleDevice.setRssi(rssi);
                    } else if (mwBleDevice != null
                            && mwBleDevice.getRssi() < rssi) {
                        Log.e(TAG, "update MWBleDevice! name: " + deviceName + ", address: " + deviceAddress + ", rssi: " + rssi);
                        mwBleDevice.setDevice(leDevice);
                        mwBleDevice.setRssi(rssi);
                    }
                }
                // While the activity is not visible, any scan result, even from another device,
                // ends the scan early with whatever match was seen so far. isScanning stops
                // repeated results from finishing twice.
                if (!MWApplication.isActivityVisible() && isScanning) {
                    finish_scanning();
                }
            }
        };

        if (scanCallbackNew == null) {
            scanCallbackNew = new ScanCallback() {
                // Picks the device by the same name and RSSI rules as the legacy callback.
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    Log.d(TAG, "onScanResult: name: " + result.getDevice().getName() + ", address: " + result.getDevice().getAddress() + ", rssi: " + result.getRssi() + ", scanRecord: " + result.getScanRecord());
                    BluetoothDevice leDevice = result.getDevice();
                    if (TextUtils.equals(leDevice.getName(), "MW3 Watch")
                            || TextUtils.equals(leDevice.getName(), "CREST-CR5")) {
                        int rssi = result.getRssi();
                        if (mwBleDevice == null) {
                            Log.e(TAG, "new MWBleDevice!");
                            mwBleDevice = new MWBleDevice();
                            mwBleDevice.setDevice(leDevice);
                            mwBleDevice.setRssi(rssi);
                        } else if (mwBleDevice != null
                                && mwBleDevice.getRssi() < rssi) {
                            Log.e(TAG, "update MWBleDevice!");
                            mwBleDevice.setDevice(leDevice);
                            mwBleDevice.setRssi(rssi);
                        }
                    }

                    if (!MWApplication.isActivityVisible()) {
                        finish_scanning();
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }

                @Override
                public int hashCode() {
                    return super.hashCode();
                }

                @Override
                public boolean equals(Object obj) {
                    return super.equals(obj);
                }

                @Override
                protected Object clone() throws CloneNotSupportedException {
                    return super.clone();
                }

                @Override
                public String toString() {
                    return super.toString();
                }

                @Override
                protected void finalize() throws Throwable {
                    super.finalize();
                }
            };
        }
    }

    /**
     * Broadcasts the chosen address, then opens an LE GATT connection whose events arrive in
     * gattCallback; a null device does nothing.
     */
    private void prepareConnectDevice(BluetoothDevice lastAddress) {
        Log.e(TAG, "prepareConnectDevice>> " + lastAddress);
        do {
            if (lastAddress != null) {
                updateConnectAddress(lastAddress.getAddress());

                connectDevice = lastAddress;
                connectDevice.connectGatt(this, Consts.autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
            }
        } while (false);
    }

    /**
     * Reports the address only through a broadcast whose action and extra key are the same string;
     * nothing is stored here.
     */
    private void updateConnectAddress(String deviceAddress) {
        Log.e(TAG, "updateConnectAddress: " + deviceAddress);
        Intent intent = new Intent();
        intent.setAction("PREF_OSM_CONNECT_ADDRESS");
        intent.putExtra("PREF_OSM_CONNECT_ADDRESS", deviceAddress);
        mContext.sendBroadcast(intent);
    }

    /**
     * These helpers report status only as implicit broadcasts, and the action string is the whole
     * contract with their receivers.
     */
    private void uploadDone() {
        Log.e(TAG, "uploadDone");
        Intent intent = new Intent();
        intent.setAction("PREF_UPLOAD_GPX_DONE");
        mContext.sendBroadcast(intent);
    }
    /**
     * Carries the integer percent under the same key as its action.
     */
    private void uploadPercent(int uploadPercent) {
        Intent intent = new Intent();
        intent.setAction("PREF_UPLOAD_GPX_PERCENT");
        intent.putExtra("PREF_UPLOAD_GPX_PERCENT", uploadPercent);
        mContext.sendBroadcast(intent);
    }
    private void uploadFailed() {
        Log.e(TAG, "uploadFailed");
        Intent intent = new Intent();
        intent.setAction("PREF_UPLOAD_GPX_FAILED");
        mContext.sendBroadcast(intent);
    }

    private void noneSupportAlert() {
        Log.e(TAG, "noneSupportAlert");
        Intent intent = new Intent();
        intent.setAction("PREF_NONE_SUPPORT");
        mContext.sendBroadcast(intent);
    }

    private void startScan() {
        Log.e(TAG, "startScan");
        Intent intent = new Intent();
        intent.setAction("PREF_START_SCAN");
        mContext.sendBroadcast(intent);
    }

    /**
     * Receives every GATT event and moves the transfer forward; each handler decides which write
     * comes next.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange status: " + status + ", newState: " + newState);
            // On success this GATT object becomes bluetoothGatt, which every later write uses, and
            // service discovery begins.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server.");
                Log.d(TAG, "call _c_gatt.discoverServices()");
                bluetoothGatt = gatt;
                bluetoothGatt.discoverServices();
            } else if (status == BluetoothGatt.GATT_SUCCESS
                    && newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                Log.i(TAG, "Disconnected from GATT server.");
            } else {
                gatt.close();
                if(bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
                bluetoothGatt = null;
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, "onServicesDiscovered");

            // If the service is absent, nothing further happens and no broadcast is sent.
            BluetoothGattService mSupportedService = gatt.getService(MyWatchGattAttributes.UUID_BLE_SERVICE_MYWATCH);
            if (mSupportedService != null) {
                _bcs = mSupportedService.getCharacteristics();
                if (_bcs != null && _bcs.size() > 0) {
                    // Every characteristic is checked; if a UUID appears twice, the later one is
                    // kept.
                    for (int i = 0; i < _bcs.size(); i++) {
                        BluetoothGattCharacteristic tmpc = _bcs.get(i);
                        if (MyWatchGattAttributes.UUID_BLE_CHAR_MYWATCH_0002.equals(tmpc.getUuid()))
                            _bc02 = tmpc;
                        if (MyWatchGattAttributes.UUID_BLE_CHAR_MYWATCH_0003.equals(tmpc.getUuid()))
                            _bc03 = tmpc;
                        if (MyWatchGattAttributes.UUID_BLE_CHAR_MYWATCH_0004.equals(tmpc.getUuid()))
                            _bc04 = tmpc;
                    }

                    // Starts enabling notification or indication on every descriptor of every
                    // characteristic, beginning with the first characteristic in list order.
                    // Android allows one GATT operation at a time, so each following write waits
                    // for onDescriptorWrite.
                    _bc_idx = 0;
                    BluetoothGattCharacteristic c = _bcs.get(_bc_idx);
                    _bds = c.getDescriptors();
                    _bd_idx = 0;
                    int p = c.getProperties();
                    _d_s_val = (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0
                            ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;

                    // The first characteristic must have at least one descriptor, since its first
                    // one is fetched without a check.
                    BluetoothGattDescriptor d = _bds.get(_bd_idx);
                    ++_bd_idx;
                    d.setValue(_d_s_val);
                    bluetoothGatt.setCharacteristicNotification(c, true);
                    bluetoothGatt.writeDescriptor(d);
                    Log.d(TAG, "writeDescriptor");
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        // An open write starts the watchdog. After a data write, the next packet follows at once
        // unless packetIndex is now a multiple of 32. For example, after packet 31 is sent
        // packetIndex is 32, so sending waits for the device's data reply. At maxPart it
        // continues, so dataWriteTest sends the close.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte value[] = characteristic.getValue();
            int cmd = Consts.unsignedToBytes(value[0]);

            if (cmd == 48) {
                startRetryTimer();
            } else if (cmd == 49) {
                if (packetIndex == maxPart || (packetIndex % 32 != 0)) {
                    dataWriteTest("L: 277");
                }
            }
        }

        // Handles the device's replies, keyed by their first byte, which matches the command byte
        // that was sent.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            Log.d(TAG, "onCharacteristicChanged: " + Consts.byteArrayToHexString(data));
            int cmd = Consts.unsignedToBytes(data[0]);
            int size = data.length;

            Log.d(TAG, "onCharacteristicChanged cmd: " + cmd + ", len: " + size);

            if (cmd == 48) {
                // In a 10-byte open reply the result is in the last byte, and only 0x01 starts the
                // data. Any other result is only logged, and the watchdog started by the open
                // write then resends the open. A reply of any other length starts the data
                // unchecked.
                if (size == 10) {
                    SystemClock.sleep(100);
                    byte res = data[9];
                    Log.e(TAG, "FILE_OPEN res: " + res);
                    if (res == (byte) 0x01)
                        dataWriteTest("L: 497");
                    else
                        Log.e(TAG, "FILE_OPEN failed!");
                } else {
                    SystemClock.sleep(100);
                    dataWriteTest("L: 505");
                }
            } else if (cmd == 49) {
                // A 7-byte reply reports a bad packet. Bytes 1 to 3 and 4 to 6 are decoded by
                // Consts.byte2Int, and the second value is the index to resume from. Each such
                // report adds 10 ms before every later write, e.g. 50 becomes 60.
                if (size == 7) {// error packet
                    int errorIndex = Consts.byte2Int(data, 1, 3);
                    int idxPkt = Consts.byte2Int(data, 4, 3);
                    Log.e(TAG, "DATA_WRITE package index error! errorIndex: " + errorIndex + ", idxPkt: " + idxPkt);
                    cmdDelay += 10;
                    packetIndex = idxPkt;
                    dataWriteTest("L: 516");
                } else {
                    // Any other data reply counts as an acknowledgement of a batch: it clears the
                    // resend count and sends the next packet.
                    retryCount = 0;
                    dataWriteTest("L: 519");
                }
            } else if (cmd == 50) {
                // Clearing retryCommand first makes a tick that is already running do nothing
                // before the timer is cancelled.
                retryCommand = null;
                if (timerRetry != null)
                    stopRetry();
                destroyConnect("L:400");
                uploadDone();
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        // Each finished descriptor write triggers the next one, whatever its status.
        @SuppressLint("MissingPermission")
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "onDescriptorWrite");
            super.onDescriptorWrite(gatt, descriptor, status);
            setNextDescriptor();
        }

        // Takes the next descriptor of the current characteristic. When none is left, it moves to
        // the next characteristic, recomputes _d_s_val and enables notification locally along with
        // that characteristic's first descriptor; a characteristic without descriptors is skipped
        // by recursion. When the list runs out, d stays null, and the upload starts only if the
        // connected device has an accepted name; otherwise the connection is closed.
        @SuppressLint("MissingPermission")
        void setNextDescriptor() {
            BluetoothGattDescriptor d = null;
            BluetoothGattCharacteristic c = null;
            boolean setCharNotification = false;
            if (_bd_idx < _bds.size()) {
                d = _bds.get(_bd_idx);
                ++_bd_idx;
            } else {
                ++_bc_idx;
                _bd_idx = 0;
                if (_bc_idx < _bcs.size()) {
                    c = _bcs.get(_bc_idx);
                    int p = c.getProperties();
                    _d_s_val = (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0
                            ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
                    _bds = c.getDescriptors();
                    if (_bds != null && !_bds.isEmpty()) {
                        d = _bds.get(_bd_idx);
                        ++_bd_idx;
                    } else if (_bds != null) {
                        setNextDescriptor();
                        return;
                    }
                    setCharNotification = true;
                }
            }

            if (d != null) {
                d.setValue(_d_s_val);
                if (setCharNotification) {
                    bluetoothGatt.setCharacteristicNotification(c, true);
                }
                bluetoothGatt.writeDescriptor(d);
            } else {
                String deviceName = connectDevice.getName();
                Log.e(TAG, "finish to enable services. connectDevice: " + connectDevice + ", deviceName: " + deviceName );
                if (TextUtils.equals(connectDevice.getName(), "MW3 Watch")
                        || TextUtils.equals(connectDevice.getName(), "CREST-CR5")
                ) {
                    uploadOsmRawData(mContext, Consts.osmZipName);
                } else {
                    destroyConnect("Device not MW3");
                }
            }
        }
    };
}
