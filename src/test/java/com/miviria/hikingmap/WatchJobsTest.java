package com.miviria.hikingmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.backend.State;
import com.miviria.hikingmap.datas.converts.MwBinReader;
import com.miviria.hikingmap.frgs.GPSWatchFragment;
import com.miviria.hikingmap.frgs.HomeFragment;
import com.miviria.hikingmap.frgs.SimpleConfirmDialogFragment;
import com.miviria.hikingmap.frgs.WatchSettingAutoLapFragment;
import com.miviria.hikingmap.frgs.WatchSettingDetailFragment;
import com.miviria.hikingmap.frgs.WatchSettingFragment;
import com.miviria.hikingmap.frgs.WatchUpgradeFragment;
import com.miviria.hikingmap.services.MyWatchService;
import com.miviria.hikingmap.services.utils.MyWatchGattAttributes;
import com.miviria.hikingmap.utils.consts.Consts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipInputStream;

/**
 * The GPS watch: the app's scan, connection and watch protocol run against Robolectric's
 * Bluetooth (a scan result fed to the app's scan callback, GATT callbacks with the frames a watch
 * sends), the records read from it are parsed and uploaded for real.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest extends TestApp {
    private static long next = 972400;

    private BluetoothAdapter adapter;
    private ServiceController<MyWatchService> service;

    /**
     * The phone as the watch needs it: BLE, the permissions the watch screen asks for, Bluetooth
     * on, and MyWatchService to bind to (Robolectric binds a service only to the binder it is
     * given). The watch state the app keeps in Consts lives as long as the process: a new test
     * starts it as a new process would.
     */
    @Before
    public void phone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        service = Robolectric.buildService(MyWatchService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyWatchService.class),
                service.get().onBind(new Intent(app, MyWatchService.class)));
        Consts.watchFwVersion = "";
        Consts.watchType = 0;
        Consts.initGomoreRunProfile = false;
        Consts.initGomoreCycleProfile = false;
        Consts.autoLapNewFormat = false;
        Consts.isUploading = false;
    }

    /** The service ends as Android ends it; the watch screen stops its polling on that. */
    @After
    public void serviceEnds() {
        service.destroy();
        TestApp.idle();
    }

    /** A new account of its own, with this month's goal so that its home stays up; returns its uid. */
    private static long account() {
        long id = next++;
        TestApp.account(id, "watch", "Walker " + id);
        return id;
    }

    private static MWMainActivity signedIn(long uid) {
        return TestApp.signedIn("watch" + uid + "@example.com", "pw" + uid);
    }

    /** The more tab's partner strip, and the row of one partner in it. */
    private static View partnerRow(MWMainActivity activity, String name) {
        activity.findViewById(R.id.activityMain_tabMore).performClick();
        TestApp.idle();
        View strip = activity.findViewById(R.id.fragMoreOptionNew_syncPartners);
        View row = withText(strip, name);
        assertNotNull(name + " in " + TestApp.texts(strip), row);
        while (row.getId() != R.id.itemRecyclePartner_frame) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The GPS watch screen, opened from the "MW Watch" partner of the more tab. */
    private static MWMainActivity watchScreen(long uid) {
        MWMainActivity activity = signedIn(uid);
        partnerRow(activity, "MW Watch").performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GPSWatchFragment));
        return activity;
    }

    /** A watch as the app meets it over BLE: its UART service, and the frames it sends. */
    private static final class Watch {
        final BluetoothDevice device;
        BluetoothGatt gatt;
        final BluetoothGattService uart = new BluetoothGattService(MyWatchGattAttributes.UUID_BLE_SERVICE_MYWATCH,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic write = characteristic(MyWatchGattAttributes.UUID_BLE_CHAR_MYWATCH_0002,
                BluetoothGattCharacteristic.PROPERTY_WRITE);
        final BluetoothGattCharacteristic notify = characteristic(MyWatchGattAttributes.UUID_BLE_CHAR_MYWATCH_0003,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        final BluetoothGattCharacteristic indicate = characteristic(MyWatchGattAttributes.UUID_BLE_CHAR_MYWATCH_0004,
                BluetoothGattCharacteristic.PROPERTY_INDICATE);

        Watch(String name) {
            device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
            shadowOf(device).setName(name);
        }

        private BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            uart.addCharacteristic(c);
            return c;
        }

        /**
         * Advertises to the app's scan; when the scan's ten seconds are over the app connects
         * through MyWatchService, and the watch accepts the connection.
         */
        void found(BluetoothAdapter adapter) {
            assertTrue(TestApp.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()));
            shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            assertTrue(TestApp.waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty()));
            gatt = shadowOf(device).getBluetoothGatts().get(0);
            shadowOf(gatt).addDiscoverableService(uart);
            shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        }

        /** What the app last wrote to the watch. */
        byte[] received() {
            return shadowOf(gatt).getLatestWrittenBytes();
        }

        void send(BluetoothGattCharacteristic c, byte... value) {
            c.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        }

        /** The watch's file list: one 14-byte entry (index, size, start time as 8 hex digits). */
        void sendFileList(long start, int size) {
            ByteBuffer info = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
            info.putShort((short) 1).putInt(size).put(String.format("%08X", start).getBytes(StandardCharsets.US_ASCII));
            send(indicate, info.array());
        }

        /** A file of one block: its 19-byte packets, each after its index, then the end of the block. */
        void sendFile(byte[] file) {
            for (int i = 0, p = 0; p < file.length; i++, p += 19) {
                byte[] packet = new byte[1 + Math.min(19, file.length - p)];
                packet[0] = (byte) i;
                System.arraycopy(file, p, packet, 1, packet.length - 1);
                send(notify, packet);
            }
            send(indicate, (byte) 0);
        }
    }

    /** A watch record file (see MwBinReaderTest): one running summary and two track points. */
    private static byte[] watchFile(long start) {
        ByteBuffer b = ByteBuffer.allocate(MwBinReader.MW_DATA_SYNC_ADDR + 2 * MwBinReader.MW_SAVING_LOG_RUN_SIZE)
                .order(ByteOrder.LITTLE_ENDIAN);
        b.position(MwBinReader.MW_HEADER_SIZE);
        b.putInt((int) start).putShort((short) 1).putInt(52345).putInt(1830);
        b.position(MwBinReader.MW_DATA_SYNC_ADDR);
        point(b, 25033964, 121564468, start, 1234, 150);
        point(b, 25043964, 121574468, start + 1830, 1250, 160);
        return b.array();
    }

    private static void point(ByteBuffer b, int lat, int lon, long utc, int elev, int hr) {
        b.put((byte) MwBinReader.MW_TYPE_LOG_RUN);
        b.putInt(lat).putInt(lon).putInt((int) utc).putShort((short) elev).putShort((short) hr).putShort((short) 300);
    }

    /** The message of the alert shown with this title. */
    private static String alert(String title) {
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return String.valueOf(shadowOf((AlertDialog) d).getMessage());
            }
        }
        return null;
    }

    @Test
    public void watchRecordsAreReadOverBleAndUploaded() {
        long uid = account();
        MWMainActivity activity = watchScreen(uid);
        activity.findViewById(R.id.fragGpsWatch_functionUpload).performClick();
        Watch watch = new Watch("MW Watch");
        watch.found(adapter);
        // asks for the list of files, then for the first block of the one newer than the last upload
        assertArrayEquals(new byte[] {0x01}, watch.received());
        long start = System.currentTimeMillis() / 1000 - 3600;
        byte[] file = watchFile(start);
        watch.sendFileList(start, file.length);
        assertArrayEquals(new byte[] {0x03, 0x01, 0, 0, 0, 0}, watch.received());
        watch.sendFile(file);
        // with every file read the app lets the watch go (after two seconds) and uploads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        State st = TestApp.backend();
        assertTrue(TestApp.waitFor(() -> st.first("records", "uid", uid) != null));
        Row record = st.first("records", "uid", uid);
        assertEquals("18", record.str("upload_type"));
        assertEquals(start * 1000, record.lng("datetime"));
        assertEquals(1830, record.lng("time_interval"));
        List<Object> track = record.list("track");
        assertEquals(2, track.size());
        assertEquals(25.033964, ((Number) ((List<?>) track.get(0)).get(0)).doubleValue(), 1e-9);
        assertEquals(121.574468, ((Number) ((List<?>) track.get(1)).get(1)).doubleValue(), 1e-9);
        // once the upload is confirmed the watch screen hands back to the home screen
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof HomeFragment));
        assertTrue(TestApp.waitFor(() -> "done".equals(st.first("record_logs", "uid", uid).str("status"))));
    }

    @Test
    public void aWatchWithNothingNewerThanTheLastUploadReadsNothingAndSaysSo() {
        long uid = account();
        long last = System.currentTimeMillis() / 1000 / 60 * 60 - 7200;
        TestApp.backend().t("records").add(Row.of("uid", uid, "upload_type", "18", "datetime", last * 1000,
                "workout_type", 6, "distance", 5.0, "time_interval", 1800, "status", 2, "view_level", 0));
        MWMainActivity activity = watchScreen(uid);
        activity.findViewById(R.id.fragGpsWatch_functionUpload).performClick();
        Watch watch = new Watch("MW Watch");
        watch.found(adapter);
        watch.sendFileList(last, 550);
        // no block is asked for: the file is the one already uploaded
        assertArrayEquals(new byte[] {0x01}, watch.received());
        assertTrue(TestApp.waitFor(() -> alert("BLE") != null));
        String shown = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(last * 1000)).toString();
        assertTrue(alert("BLE"), alert("BLE").contains("No new records to upload.\nLast upload: " + shown));
        assertTrue(alert("BLE"), alert("BLE").contains("Latest record on the watch: " + shown
                + "\nRecords on the watch: 1, to upload: 0"));
        assertEquals(1, TestApp.backend().where("records", "uid", uid).size());
    }

    /** The firmware version a watch answers with: the command, six characters and a byte. */
    private static byte[] version(String v) {
        byte[] answer = new byte[8];
        answer[0] = 0x23;
        System.arraycopy(v.getBytes(StandardCharsets.US_ASCII), 0, answer, 1, 6);
        return answer;
    }

    /**
     * The watch settings as a watch of this firmware answers them: the app asks for the
     * firmware version first, then for the settings, which end with a two-byte frame.
     */
    private Watch settings(MWMainActivity activity, String firmware, byte[]... frames) {
        activity.findViewById(R.id.fragGpsWatch_functionConfig).performClick();
        Watch watch = new Watch("MW2 Watch");
        watch.found(adapter);
        assertArrayEquals(new byte[] {0x23}, watch.received());
        watch.send(watch.notify, version(firmware));
        assertArrayEquals(new byte[] {0x20}, watch.received());
        for (byte[] frame : frames) {
            watch.send(watch.notify, frame);
        }
        watch.send(watch.notify, (byte) 0x20, (byte) 0);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof WatchSettingFragment));
        return watch;
    }

    /** The row of the settings list that shows this text. */
    private static View settingRow(View list, String text) {
        View row = withText(list, text);
        assertNotNull(text + " in " + TestApp.texts(list), row);
        while (row.getId() != R.id.itemTextWithText) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void watchSettingsAreReadChangedAndWrittenBack() {
        MWMainActivity activity = watchScreen(account());
        byte[] page = new byte[18];
        page[0] = 0x20;
        page[1] = 1;
        page[2] = 11;                                                                           // page 1 of running
        page[3] = 1;                                                                            // two fields:
        page[11] = 8;                                                                           // distance
        page[12] = 23;                                                                          // pace
        Watch watch = settings(activity, "3.0.21", new byte[] {0x20, 0, 3, (byte) 0x96, 0x19}, // weight: 65 kg
                new byte[] {0x20, 0, 6, 0}, page);                                              // units: metric
        View list = TestApp.screen(activity).getView();
        assertTrue(TestApp.texts(list).toString(), TestApp.texts(list).contains("Distance/Pace"));

        // metric to imperial: the frame goes to the watch at once
        Spinner units = (Spinner) list.findViewById(R.id.itemSpinnerView_item);
        units.setSelection(1);
        TestApp.idle();
        assertArrayEquals(new byte[] {0x21, 0, 6, 1}, watch.received());

        // a weight that is not a whole number is not sent
        EditText weight = list.findViewById(R.id.itemTextWithEditText_editText);
        weight.setText("65.5");
        weight.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestApp.idle();
        assertArrayEquals(new byte[] {0x21, 0, 6, 1}, watch.received());

        // the page opens its own screen: one field, and the page is written back
        settingRow(list, "Distance/Pace").performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof WatchSettingDetailFragment));
        View detail = TestApp.screen(activity).getView();
        View oneField = ((ViewGroup) detail.findViewById(R.id.fragWatchSettingDetail_pageSplit)).getChildAt(0);
        oneField.performClick();
        detail.findViewById(R.id.fragWatchSettingDetail_update).performClick();
        byte[] written = watch.received();
        assertEquals(0x21, written[0]);
        assertEquals(11, written[2]);
        assertEquals(0, written[3]);
        assertEquals(8, written[11]);
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof WatchSettingFragment));

        // update: the watch keeps what was written, and the settings screen closes
        TestApp.screen(activity).getView().findViewById(R.id.fragWatchSetting_update).performClick();
        assertArrayEquals(new byte[] {0x22}, watch.received());
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GPSWatchFragment));
    }

    @Test
    public void autoLapOfAWatchAfter3021IsSetInMetres() {
        MWMainActivity activity = watchScreen(account());
        byte[] autoLap = {0x20, 1, 10, 1, 0, 0, (byte) 0xe8, 0x03, 0, 0};                     // by distance, 1000 m
        Watch watch = settings(activity, "3.0.60", autoLap);
        View list = TestApp.screen(activity).getView();
        ((TextView) settingRow(list, "依距離 1.0km").findViewById(R.id.itemTextWithText_value)).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof WatchSettingAutoLapFragment));
        View screen = TestApp.screen(activity).getView();
        Spinner distance = screen.findViewById(R.id.fragWatchSettingAutoLap_subSpinner);
        assertEquals("1.0km", distance.getSelectedItem());
        distance.setSelection(4);                                                               // 1.6km
        screen.findViewById(R.id.fragWatchSettingAutoLap_update).performClick();
        assertArrayEquals(new byte[] {0x21, 1, 10, 1, 0, 0, 0x40, 0x06, 0, 0}, watch.received());
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof WatchSettingFragment));
    }

    @Test
    public void firmwareUpgradeComparesTheWatchsVersionWithTheServersAndAsksFirst() {
        MWMainActivity activity = watchScreen(account());
        activity.findViewById(R.id.fragGpsWatch_functionUpgrade).performClick();
        Watch watch = new Watch("MW2 Watch");
        watch.found(adapter);
        assertArrayEquals(new byte[] {0x23}, watch.received());
        watch.send(watch.notify, version("3.0.21"));
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof WatchUpgradeFragment));
        View screen = TestApp.screen(activity).getView();
        TextView latest = screen.findViewById(R.id.fragWatchUpgrade_latestFwVersion);
        assertEquals("3.0.21", ((TextView) screen.findViewById(R.id.fragWatchUpgrade_currentFwVersion)).getText().toString());
        String served = TestApp.backend().first("content", "key", "firmware_mw2").row("value").str("version");
        assertTrue(TestApp.waitFor(() -> served.equals(latest.getText().toString())));

        // a newer firmware for a watch before 3.0.60: the watch screen asks before it downloads
        screen.findViewById(R.id.fragWatchUpgrade_confirm).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GPSWatchFragment));
        assertEquals(served, activity.getPref().getDownloadFwFileName());
        assertTrue(TestApp.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("GPSWatchFragment") instanceof SimpleConfirmDialogFragment));

        // confirmed, it downloads the server's firmware and reconnects to send it
        activity.getSupportFragmentManager().findFragmentByTag("GPSWatchFragment").getView()
                .findViewById(R.id.dialogFragSimpleConfirm_left).performClick();
        Watch again = new Watch("MW2 Watch");
        again.found(adapter);
        assertArrayEquals(new byte[] {0x11}, again.received());
    }

    @Test
    public void upgradeNowDownloadsTheServersFirmwareAndSendsItOnTheOpenConnection() throws Exception {
        MWMainActivity activity = watchScreen(account());
        activity.findViewById(R.id.fragGpsWatch_functionUpgrade).performClick();
        Watch watch = new Watch("MW2 Watch");
        watch.found(adapter);
        watch.send(watch.notify, version("3.0.60"));
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof WatchUpgradeFragment));
        View screen = TestApp.screen(activity).getView();
        assertTrue(TestApp.waitFor(() -> ((TextView) screen.findViewById(R.id.fragWatchUpgrade_latestFwVersion)).length() > 0));
        screen.findViewById(R.id.fragWatchUpgrade_confirm).performClick();
        // the watch opens the file, then takes it 16 bytes a packet: the zip as downloaded
        assertTrue(TestApp.waitFor(() -> watch.received()[0] == MyWatchGattAttributes.BLE_CMD_FILE_OPEN));
        watch.send(watch.notify, new byte[] {0x30, 0, 0, 0, 0, 0, 0, 0, 0, 1});
        File zip = new File(activity.getPref().getM1Folder(), "tempfile.zip");
        assertNotNull(new ZipInputStream(new FileInputStream(zip)).getNextEntry());
        assertArrayEquals(Arrays.copyOf(Files.readAllBytes(zip.toPath()), 16), Arrays.copyOfRange(watch.received(), 4, 20));
    }
}
