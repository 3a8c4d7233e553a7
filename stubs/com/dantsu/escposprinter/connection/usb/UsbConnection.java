/*
 * Stand-in for the DantSu ESC/POS library's UsbConnection (the library is not served here): a USB
 * printer, written to by UsbDeviceConnection.bulkTransfer on its bulk OUT endpoint once the app holds
 * the permission for the device.
 */
package com.dantsu.escposprinter.connection.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.IOException;
import java.io.OutputStream;

public class UsbConnection extends DeviceConnection {

    private final UsbManager usbManager;
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;

    public UsbConnection(UsbManager usbManager, UsbDevice device) {
        this.usbManager = usbManager;
        this.device = device;
    }

    @Override
    public UsbConnection connect() throws IOException {
        disconnect();
        // This stub reports a missing permission, and any other failure to connect, as an
        // IOException, whereas the DantSu library signals connection failures with its own
        // EscPosConnectionException.
        if (!usbManager.hasPermission(device)) throw new IOException("no permission for the USB printer");
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface itf = device.getInterface(i);
            for (int j = 0; j < itf.getEndpointCount(); j++) {
                UsbEndpoint endpoint = itf.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    open(itf, endpoint);
                    return this;
                }
            }
        }
        throw new IOException("the USB device has no bulk output");
    }

    private void open(UsbInterface itf, final UsbEndpoint endpoint) throws IOException {
        final UsbDeviceConnection c = usbManager.openDevice(device);
        if (c == null || !c.claimInterface(itf, true)) throw new IOException("cannot open the USB printer");
        connection = c;
        usbInterface = itf;
        outputStream = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                while (len > 0) {
                    int n = c.bulkTransfer(endpoint, b, off, Math.min(len, 16384), 4000);
                    if (n <= 0) throw new IOException("USB transfer failed");
                    off += n;
                    len -= n;
                }
            }
        };
    }

    @Override
    public UsbConnection disconnect() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
        outputStream = null;
        return this;
    }
}
