/*
 * Stand-in for the DantSu ESC/POS library's BluetoothConnection (the library is not served here): a
 * paired printer reached by an android.bluetooth RFCOMM socket on the serial port profile (SPP) uuid.
 */
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.IOException;
import java.util.UUID;

public class BluetoothConnection extends DeviceConnection {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothDevice device;
    private BluetoothSocket socket;

    /** device: the paired printer, or null when none was found (connect() then fails). */
    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public BluetoothConnection connect() throws IOException {
        disconnect();
        if (device == null) throw new IOException("no paired Bluetooth printer");
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
        } catch (SecurityException e) {
            throw new IOException(e);
        }
        return this;
    }

    @Override
    public BluetoothConnection disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        outputStream = null;
        return this;
    }
}
