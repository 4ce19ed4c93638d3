package com.miviria.hikingmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.datas.DBMyTrack;
import com.miviria.hikingmap.frgs.DialogFragmentMessage;
import com.miviria.hikingmap.frgs.GPXTracksFragment;
import com.miviria.hikingmap.frgs.MapAboutFragment;
import com.miviria.hikingmap.frgs.MapFragment;
import com.miviria.hikingmap.services.UploadOsmMapService;
import com.miviria.hikingmap.services.utils.MyWatchGattAttributes;
import com.miviria.hikingmap.utils.consts.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

/** Offline maps. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest extends TestApp {

    @Test
    public void updateMapDownloadsTheArchiveAndItsMapsAreFoundByName() {
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        tap(activity.findViewById(R.id.activityMain_tabMore));
        activity.findViewById(R.id.fragMoreOptionNew_updateMap).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof MapFragment));
        assertTrue(TestApp.waitFor(() -> activity.getPref().getOsmVer() == 3));

        EditText search = activity.findViewById(R.id.mapFrag_search);
        assertTrue(TestApp.waitFor(() -> {
            search.setText("Yushan");
            TestApp.idle();
            return TestApp.texts(activity.findViewById(R.id.mapFrag_searchResult)).contains("Yushan Main Peak, Nantou");
        }));

        // asked again with the current version: the server has nothing newer
        activity.getSupportFragmentManager().popBackStack();
        TestApp.idle();
        activity.findViewById(R.id.fragMoreOptionNew_updateMap).performClick();
        assertTrue(TestApp.waitFor(() -> message(activity) != null));
        assertEquals("目前為最新版", message(activity));
        assertEquals(3, activity.getPref().getOsmVer());

        // the map's about page names the version the phone holds
        dismissMessage(activity);
        activity.getSupportFragmentManager().popBackStack();
        TestApp.idle();
        activity.findViewById(R.id.fragMoreOptionNew_mapAbout).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof MapAboutFragment));
        assertEquals("圖資: 3", ((TextView) activity.findViewById(R.id.fragMapAbout_mapVer)).getText().toString());
    }

    @Test
    public void aTrackIsSentToTheWatchByTheUploadService() throws Exception {
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        // a GPX file shared to the app becomes one of the user's tracks on the server
        File gpx = new File(activity.getFilesDir(), "Ridge walk.gpx");
        Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>Ridge walk</name><trkseg>"
                + "<trkpt lat=\"24.10\" lon=\"121.10\"><ele>900</ele></trkpt>"
                + "<trkpt lat=\"24.11\" lon=\"121.12\"><ele>950</ele></trkpt>"
                + "<trkpt lat=\"24.12\" lon=\"121.13\"><ele>990</ele></trkpt></trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
        activity.handleSendText(new Intent(Intent.ACTION_SEND).setData(Uri.fromFile(gpx)));
        assertTrue(TestApp.waitFor(() -> TestApp.backend().first("tracks", "uid", 101L, "track_name", "Ridge walk") != null));

        // the map screen brings the user's tracks into the local track store
        tap(activity.findViewById(R.id.activityMain_tabMore));
        activity.findViewById(R.id.fragMoreOptionNew_updateMap).performClick();
        assertTrue(TestApp.waitFor(() -> !new DBMyTrack(activity).getUploadTracks().isEmpty()));
        activity.getSupportFragmentManager().popBackStack();
        TestApp.idle();

        activity.findViewById(R.id.fragMoreOptionNew_uploadTrack).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.screen(activity) instanceof GPXTracksFragment));
        View list = activity.findViewById(R.id.fragGpxTracks_tracks);
        assertTrue(TestApp.waitFor(() -> TestApp.texts(list).contains("Ridge walk")));
        ((RecyclerView) list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemViewGpxTrack_check).performClick();
        activity.findViewById(R.id.fragGpxTracks_download).performClick();
        TestApp.idle();
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.fragGpxTracks_uploadFile)).getText().toString());
        assertTrue(Consts.isDownloadFileExists(activity, Consts.osmZipName));
        byte[] zip = Files.readAllBytes(Consts.getFile(activity, Consts.osmZipName).toPath());

        // the broadcast reaches WakefulBroadcastReceiverOsm, which queues the upload service's work
        JobScheduler jobs = activity.getSystemService(JobScheduler.class);
        assertTrue(TestApp.waitFor(() -> shadowOf(jobs).getPendingJob(20200520) != null));
        assertEquals(UploadOsmMapService.class.getName(), shadowOf(jobs).getPendingJob(20200520).getService().getClassName());
        // the system starts the service: it scans for the watch, off the main thread
        Robolectric.buildService(UploadOsmMapService.class).create();
        TextView address = activity.findViewById(R.id.fragGpxTracks_address);
        BluetoothAdapter adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        assertTrue(TestApp.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()));
        assertEquals("Scanning for devices...", address.getText().toString());

        // a watch answers the scan; after the scan period the service connects to it
        BluetoothDevice watch = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(watch).setName("MW3 Watch");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(watch, -40, new byte[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Connect...00:11:22:33:44:55", address.getText().toString());
        BluetoothGatt gatt = shadowOf(watch).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(MyWatchGattAttributes.UUID_BLE_SERVICE_MYWATCH, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID id : new UUID[]{MyWatchGattAttributes.UUID_BLE_CHAR_MYWATCH_0002, MyWatchGattAttributes.UUID_BLE_CHAR_MYWATCH_0003, MyWatchGattAttributes.UUID_BLE_CHAR_MYWATCH_0004}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        shadowOf(gatt).addDiscoverableService(service);
        // the stack reports writes later, on its own thread: the test reports them (Robolectric's
        // GATT would report them inside writeCharacteristic, before the service counts the packet)
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        BluetoothGattCharacteristic write = service.getCharacteristic(MyWatchGattAttributes.UUID_BLE_CHAR_MYWATCH_0002);
        shadowOf(watch).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        TestApp.idle();
        // the service opens the file TRACKS/<zip name without .zip> on the watch
        String name = Consts.osmZipName.substring(0, Consts.osmZipName.length() - 4);
        assertEquals("30 01 TRACKS " + name, command(write.getValue()));
        BluetoothGattCharacteristic notify = service.getCharacteristic(MyWatchGattAttributes.UUID_BLE_CHAR_MYWATCH_0003);
        BluetoothGattCallback stack = shadowOf(gatt).getGattCallback();
        notify.setValue(new byte[]{48, 0, 0, 0, 0, 0, 0, 0, 0, 1});
        stack.onCharacteristicChanged(gatt, notify);

        // the watch takes the packets: the stack reports each one written, the watch asks for more
        // after every 32nd
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] sent = write.getValue();
        for (int index = 0; sent[0] == 49; index++) {
            assertEquals(index, (sent[1] & 0xff) | (sent[2] & 0xff) << 8 | (sent[3] & 0xff) << 16);
            received.write(sent, 4, sent.length - 4);
            stack.onCharacteristicWrite(gatt, write, BluetoothGatt.GATT_SUCCESS);
            if (write.getValue() == sent) {
                notify.setValue(new byte[]{49});
                stack.onCharacteristicChanged(gatt, notify);
            }
            sent = write.getValue();
        }
        assertArrayEquals(zip, received.toByteArray());
        assertEquals("32 01 TRACKS " + name, command(sent));
        notify.setValue(new byte[]{50});
        stack.onCharacteristicChanged(gatt, notify);
        assertTrue(TestApp.waitFor(() -> "已傳送完成".equals(message(activity))));

        // again with no watch around: the scan ends with the message that none was found
        dismissMessage(activity);
        activity.findViewById(R.id.fragGpxTracks_download).performClick();
        TestApp.idle();
        Robolectric.buildService(UploadOsmMapService.class).create();
        assertTrue(TestApp.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("找不到裝置或連接裝置不支援此功能", message(activity));
    }

    private static void dismissMessage(MWMainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragmentMessage && f.getView() != null) {
                f.getView().findViewById(R.id.dialogFragMessage_ok).performClick();
            }
        }
        TestApp.idle();
    }

    /** A file command the service wrote: command and type bytes in hex, then the folder and file names. */
    private static String command(byte[] b) {
        String names = new String(b, 2, b.length - 2, StandardCharsets.US_ASCII).replaceAll("\u0000+", " ").trim();
        return String.format("%02x %02x %s", b[0], b[1], names);
    }

    /** The text of the message dialog a screen shows, or null. */
    private static String message(MWMainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragmentMessage && f.getView() != null) {
                return ((TextView) f.getView().findViewById(R.id.dialogFragMessage_content)).getText().toString();
            }
        }
        return null;
    }
}
