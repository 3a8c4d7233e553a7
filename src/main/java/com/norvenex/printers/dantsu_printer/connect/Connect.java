package com.norvenex.printers.dantsu_printer.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;

/**
 * Finds the printer devices: a paired Bluetooth printer by its MAC address, a USB printer by its device id.
 */
public class Connect {

    private static final String TAG = "Connect";

    /** The connection to the paired device with this address; it fails on connect when none is paired. */
    public static DeviceConnection getBluetoothDevice(Context context, String macAddress) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        BluetoothDevice found = null;
        try {
            if (adapter != null) {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    if (device.getAddress().equalsIgnoreCase(macAddress)) found = device;
                }
            }
        } catch (SecurityException e) {
            Log.d(TAG, "no Bluetooth permission: " + e.getMessage());
        }
        return new BluetoothConnection(found);
    }

    /** The attached USB device with this id, or null. */
    public static UsbDevice getUSBDevice(Context context, int deviceId) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) return null;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getDeviceId() == deviceId) return device;
        }
        return null;
    }
}
