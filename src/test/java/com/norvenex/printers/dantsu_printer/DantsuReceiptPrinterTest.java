package com.norvenex.printers.dantsu_printer;

import com.norvenex.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.norvenex.adapter.ExternalPrinterAdapter;
import com.norvenex.util.Constant;
import com.norvenex.util.DataBase;
import com.smartsell.sale.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import standin.NetworkPrinter;

@RunWith(RobolectricTestRunner.class)
public class DantsuReceiptPrinterTest {

    private static final String CUT = "\u001dVB\u0000";
    private static final String DRAWER = "\u001bp\u0000<\u00ff";
    private final Application ctx = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private NetworkPrinter standIn;

    /** Keeps what the app sends to a USB device's OUT endpoints (the shadow's own pipe closes with the interface). */
    @Implements(UsbDeviceConnection.class)
    public static class RecordingUsbConnection extends ShadowUsbDeviceConnection {
        static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            if (endpoint.getDirection() != UsbConstants.USB_DIR_OUT) return -1;
            sent.write(buffer, offset, length);
            return length;
        }
    }

    @After
    public void closeStandIn() throws Exception {
        if (standIn != null) standIn.close();
    }

    private void print(ExternalPrinterAdapter p, List<String> texts, int cashDrawer, String hPath, Bitmap bitmap, int type) {
        new DantsuReceiptPrinter(ctx, p, texts, cashDrawer, hPath, bitmap, type) {
            @Override
            public void printSuccess() {
                results.add("success");
            }

            @Override
            public void printUnSuccess() {
                results.add("fail");
            }
        }.print();
    }

    private void awaitResults(int n) throws InterruptedException {
        Waits.idleUntil(() -> results.size() >= n);
    }

    /** What the network printer stand-in got, once jobs connections have ended. */
    private String received(int jobs) throws InterruptedException {
        for (int i = 0; i < 250 && standIn.getConnections() < jobs; i++) Thread.sleep(20);
        assertEquals(jobs, standIn.getConnections());
        return new String(standIn.getReceived(), StandardCharsets.ISO_8859_1);
    }

    private static String read(InputStream in) throws Exception {
        byte[] b = new byte[1024];
        return new String(b, 0, in.read(b), StandardCharsets.ISO_8859_1);
    }

    private void assertFailedWithToast(String expected) {
        assertEquals(expected, results.toString());
        assertEquals(ctx.getString(R.string.dantsu_receipt_printer_printer_con_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkPrinterGetsReceiptCutAndDrawerKick() throws Exception {
        standIn = new NetworkPrinter(9100);
        new DataBase(ctx).addPrinter(new ExternalPrinterAdapter(Constant.receipts_printer, "Network", "127.0.0.1"));
        ExternalPrinterAdapter printer = new DataBase(ctx).getReceiptPrinter();
        print(printer, Collections.singletonList("Coffee 3.50\nTOTAL 3.50"), 1, null, null, 1);
        awaitResults(1);
        assertEquals("[success]", results.toString());
        String got = received(1);
        assertTrue(got, got.startsWith("\u001b@") && got.endsWith("Coffee 3.50\nTOTAL 3.50\n" + CUT + DRAWER));

        standIn.close();
        print(new ExternalPrinterAdapter(Constant.receipts_printer, "Wifi", "127.0.0.1"), Collections.singletonList("x"), 0, null, null, 1);
        awaitResults(2);
        assertFailedWithToast("[success, fail]");
    }

    @Test
    public void kitchenOrdersPrintOneAfterAnother() throws Exception {
        standIn = new NetworkPrinter(9100);
        print(new ExternalPrinterAdapter(Constant.receipts_printer, "Network", "127.0.0.1"), Arrays.asList("Order 1", "Order 2", "Order 3"), 1, null, null, 2);
        awaitResults(1);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals("[success]", results.toString());
        String got = received(3);
        assertTrue(got, got.matches("(?s)\u001b@.*Order 1\n" + CUT + "\u001b@.*Order 2\n" + CUT + "\u001b@.*Order 3\n" + CUT + DRAWER));
    }

    @Test
    public void graphicAndStyledHeaderPrinting() throws Exception {
        standIn = new NetworkPrinter(9100);
        ExternalPrinterAdapter graphic = new ExternalPrinterAdapter(Constant.receipts_printer, "Network", "127.0.0.1");
        graphic.textOrGraphic = 1;
        Bitmap receipt = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        receipt.eraseColor(Color.WHITE);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 2; y++) receipt.setPixel(x, y, Color.BLACK);
        print(graphic, Collections.singletonList("text"), 0, null, receipt, 1);
        awaitResults(1);
        assertEquals("[success]", results.toString());
        String got = received(1);
        assertTrue(got, got.contains("\u001dv0\u0000\u0002\u0000\u0002\u0000\u00ff\u0000\u00ff\u0000") && !got.contains("text") && got.endsWith(CUT));

        print(graphic, Collections.singletonList("text"), 0, null, null, 1);
        assertFailedWithToast("[success, fail]");

        File header = File.createTempFile("header", ".png");
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", header);
        ExternalPrinterAdapter styled = new ExternalPrinterAdapter(Constant.receipts_printer, "Network", "127.0.0.1");
        styled.isStyledHeaderReceiptEnable = 2;
        print(styled, Collections.singletonList("[C]<b>SHOP</b>\nTea"), 0, header.getPath(), null, 1);
        awaitResults(3);
        assertEquals("[success, fail, success]", results.toString());
        got = received(2).substring(got.length());
        assertTrue(got, got.matches("(?s)\u001b@.*\u001dv0\u0000\u0001\u0000\u0004\u0000.*\u001ba\u0001\u001bE\u0001SHOP\u001bE\u0000\n.*Tea\n.*" + CUT));
        header.delete();
    }

    @Test
    @Config(shadows = RecordingUsbConnection.class)
    public void bluetoothAndUsbPrinters() throws Exception {
        shadowOf(ctx).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ctx.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        print(new ExternalPrinterAdapter(Constant.receipts_printer, "Bluetooth", "00:11:22:33:44:55"), Collections.singletonList("BT receipt"), 0, null, null, 1);
        awaitResults(1);
        assertEquals("[success]", results.toString());
        String got = read(shadowOf(paired.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink());
        assertTrue(got, got.contains("BT receipt\n" + CUT));
        print(new ExternalPrinterAdapter(Constant.receipts_printer, "Bluetooth", "66:77:88:99:AA:BB"), Collections.singletonList("x"), 0, null, null, 1);
        awaitResults(2);
        assertFailedWithToast("[success, fail]");

        UsbManager usbManager = ctx.getSystemService(UsbManager.class);
        UsbInterface itf = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        itf.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new Parcelable[]{itf});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, 0, 0, 0, "Maker", "Printer", "1.0",
                new UsbConfiguration[]{config}, "SN1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);
        ExternalPrinterAdapter usb = new ExternalPrinterAdapter(Constant.receipts_printer, "USB", "");
        usb.deviceId = device.getDeviceId();
        print(usb, Collections.singletonList("USB receipt"), 1, null, null, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("[success, fail]", results.toString());
        usbManager.grantPermission(device);
        ctx.sendBroadcast(new Intent("com.smartsell.saleUSB_PERMISSION").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        awaitResults(3);
        assertEquals("[success, fail, success]", results.toString());
        got = new String(RecordingUsbConnection.sent.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(got, got.endsWith("USB receipt\n" + CUT + DRAWER));

        usb.deviceId = 999;
        print(usb, Collections.singletonList("x"), 0, null, null, 1);
        assertFailedWithToast("[success, fail, success, fail]");
    }
}
