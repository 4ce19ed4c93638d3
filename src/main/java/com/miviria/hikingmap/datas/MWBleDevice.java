package com.miviria.hikingmap.datas;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a Bluetooth LE scan with its signal strength (RSSI, in dBm) and the icon to
 * show for it (0 for none).
 */
public class MWBleDevice {
    private BluetoothDevice device;
    private int rssi;
    private int resId;

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getRssi() {
        return rssi;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
