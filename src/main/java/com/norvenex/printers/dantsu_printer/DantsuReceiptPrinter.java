/*
 * Sends one receipt job to an ESC/POS printer over network, Bluetooth or USB, and reports the
 * result through the abstract printSuccess and printUnSuccess. print() builds the connection from
 * the adapter's configured method. USB first asks for device permission, and the granted broadcast
 * reaches usbReceiver, which continues with the same dispatch. selectPrintingMethod then chooses
 * styled ESC/POS printing (connectionMethod), plain-text printing or big-image printing from the
 * adapter's settings. Each of these runs as an async task whose callback reports success or
 * failure. setQR must be called before print() for the QR bitmap to reach the task.
 */
package com.norvenex.printers.dantsu_printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.tcp.TcpConnection;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.norvenex.adapter.ExternalPrinterAdapter;
import com.norvenex.printers.dantsu_printer.async.AsyncBigImagePrinting1;
import com.norvenex.printers.dantsu_printer.async.AsyncBluetoothEscPosPrint;
import com.norvenex.printers.dantsu_printer.async.AsyncBulkPlainTextPrinting;
import com.norvenex.printers.dantsu_printer.async.AsyncEscPosPrint;
import com.norvenex.printers.dantsu_printer.async.AsyncEscPosPrinter;
import com.norvenex.printers.dantsu_printer.async.AsyncPlainTextPrinting;
import com.norvenex.printers.dantsu_printer.async.AsyncTcpEscPosPrint;
import com.norvenex.printers.dantsu_printer.async.AsyncUsbEscPosPrint;
import com.norvenex.printers.dantsu_printer.connect.Connect;
import com.norvenex.util.CommonMethod;
import com.norvenex.util.Constant;
import com.smartsell.sale.R;

import java.util.List;

public abstract class DantsuReceiptPrinter {

    private static final String TAG = "ReceiptPrinter";
    private Context context;
    /**
     * Receipt text entries; plain-text printing prints each entry as its own job when there is
     * more than one.
     */
    private List<String> rInfoList;
    /**
     * A value of 1 asks the printing task to open the cash drawer; other values do not.
     */
    private int cashDrawer;
    private Bitmap receiptBitmap;
    private Bitmap QR;
    private String hPath;
    private ExternalPrinterAdapter ext_printer;
    /**
     * A value of 1 selects the header-receipt style setting; any other value selects the KOT style
     * setting.
     */
    private int receiptType;
    /**
     * Index of the next rInfoList entry during bulk printing; only printBulk's success handler
     * advances it, and nothing here sets it back to zero.
     */
    private int bulkPrintingCount = 0;


    /**
     * Used for both the PendingIntent and the IntentFilter, so the permission result reaches
     * usbReceiver only while the two match.
     */
    private static final String ACTION_USB_PERMISSION = "com.smartsell.saleUSB_PERMISSION";

    public DantsuReceiptPrinter(Context context, ExternalPrinterAdapter ext_printer, List<String> rInfoList, int cashDrawer, String hPath, Bitmap receiptBitmap , int receiptType) {
        this.context = context;
        this.rInfoList = rInfoList;
        this.cashDrawer = cashDrawer;
        this.receiptBitmap = receiptBitmap;
        this.hPath = hPath;
        this.ext_printer = ext_printer;
        this.receiptType = receiptType;
    }

    /**
     * Connection types are matched by exact, case-sensitive strings; "Wifi" and "Network" both use
     * TCP port 9100 with a timeout of 4000, and any unknown type does nothing.
     */
    public void print() {

        String connection_type = ext_printer.getPrinterConnectionMethod();
        String printer_address = ext_printer.deviceAddress; // ip or mac address

        // connection_type wifi & network
        boolean isNet = connection_type.equals("Wifi") || connection_type.equals("Network");

        // connect wifi & network
        if (isNet) selectPrintingMethod(new TcpConnection(printer_address, 9100, 4000));
        else {
            // usb priner
            if (connection_type.equals("USB")) requestUSBPermission(); // first request usb permission

            // bluetooth printer
            else if (connection_type.equals("Bluetooth")) selectPrintingMethod(Connect.getBluetoothDevice(context, printer_address));
        }
    }

    /**
     * Continues a USB print after the permission dialog; printing starts only when permission is
     * granted and both the manager and the device, looked up again by deviceId, are found.
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "_onReceive_action_ " + action);

            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {

                    UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    UsbDevice usbDevice = Connect.getUSBDevice(context, ext_printer.deviceId);

                    Log.d(TAG, "_onReceive_ " + intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true) && usbManager != null && usbDevice != null) {
                        selectPrintingMethod(new UsbConnection(usbManager, usbDevice));
                    }
                }
            }
            // The receiver removes itself after each broadcast, so each requestUSBPermission call
            // registers it again before asking.
            context.unregisterReceiver(usbReceiver);
        }
    };

    /**
     * Shared by the three connectionMethod tasks: an error reports printUnSuccess and then shows
     * the failure toast, while success reports printSuccess.
     */
    AsyncEscPosPrint.OnPrintFinished onPrintFinished = new AsyncEscPosPrint.OnPrintFinished() {
        @Override
        public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {
            Log.d("Async.OnPrintFinished", "AsyncBluetoothEscPosPrint.OnPrintFinished : An error occurred !");
            printUnSuccess();
            CommonMethod.showToast(context, R.string.dantsu_receipt_printer_printer_con_fail);
        }

        @Override
        public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
            Log.d("Async.OnPrintFinished", "AsyncBluetoothEscPosPrint.OnPrintFinished : Print is finished !");
            printSuccess();
        }
    };

    /**
     * A missing UsbManager only shows a toast here, while a missing device also reports
     * printUnSuccess.
     */
    private void requestUSBPermission() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            CommonMethod.showToast(context, R.string.dantsu_receipt_printer_printer_con_fail);
        } else {
            UsbDevice usbDevice = Connect.getUSBDevice(context, ext_printer.deviceId);
            if (usbDevice == null) {
                CommonMethod.showToast(context, R.string.dantsu_receipt_printer_printer_con_fail);
                printUnSuccess();
            } else {
                int flags;
                // API 34 and above get FLAG_IMMUTABLE, API 31 to 33 FLAG_MUTABLE, and older
                // versions no flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    flags = PendingIntent.FLAG_IMMUTABLE;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flags = PendingIntent.FLAG_MUTABLE;
                } else {
                    flags = 0;
                }
                PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 123, new Intent(ACTION_USB_PERMISSION), flags);
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                // the result arrives in usbReceiver, which then starts printing
                ContextCompat.registerReceiver(context, usbReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
                usbManager.requestPermission(usbDevice, permissionIntent);
            }
        }
    }

    private void selectPrintingMethod(DeviceConnection printerConnection) {
        // Example: textOrGraphic 0, receiptType 1 and isStyledHeaderReceiptEnable 2 lead to
        // connectionMethod, while a style value of 1 leads to plain text; only the value 2 counts
        // as styling on.
        if (ext_printer.textOrGraphic == 0) {

            boolean headerStyleConfiguration = false;
            if (receiptType == 1){
                if (ext_printer.isStyledHeaderReceiptEnable == 2){
                    headerStyleConfiguration = true;
                }
            }else{
                if (ext_printer.isStyledKOTEnable == 2){
                    headerStyleConfiguration = true;
                }
            }

            if (headerStyleConfiguration){
                connectionMethod(printerConnection);
            }else {
                plainTextPrinting(printerConnection);
            }

        } else {

            // For graphic output, printingMethod 0 prints the receipt bitmap and any other value
            // uses styled ESC/POS.
            if (ext_printer.printingMethod == 0) bigImagePrinting(printerConnection);
            else connectionMethod(printerConnection);
        }
    }

    /**
     * Every connection that is neither TCP nor Bluetooth takes the USB branch; here that is only
     * the UsbConnection built in usbReceiver.
     */
    private void connectionMethod(DeviceConnection printerConnection) {
        // onPrintFinished receives the success or error result of the async print

        // Wifi or Network print
        if (printerConnection instanceof TcpConnection) {
            AsyncTcpEscPosPrint asyncTcpEscPosPrint = new AsyncTcpEscPosPrint(context, onPrintFinished, ext_printer);
            asyncTcpEscPosPrint.execute(getAsyncEscPosPrinter(printerConnection));

        }
        // Bluetooth printer
        else if (printerConnection instanceof BluetoothConnection) {
            AsyncBluetoothEscPosPrint asyncBluetoothEscPosPrint = new AsyncBluetoothEscPosPrint(context, onPrintFinished, ext_printer);
            asyncBluetoothEscPosPrint.execute(getAsyncEscPosPrinter(printerConnection));

        }
        // USB PRINTER
        else {
            AsyncUsbEscPosPrint asyncUsbEscPosPrint = new AsyncUsbEscPosPrint(context, onPrintFinished, ext_printer);
            asyncUsbEscPosPrint.execute(getAsyncEscPosPrinter(printerConnection));
        }
    }

    /**
     * paperSize 1 selects the 58 mm values (48f and 32); any other value selects the 80 mm values
     * (78f and 47). These are passed with 203 and the connection, then the receipt lines, bitmap,
     * drawer flag, hPath, QR and receiptType are added.
     */
    public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection printerConnection) {
        Log.d(TAG, "printBluetooth_speed 6");

        float papperSize;
        int nLine;
        if (ext_printer.paperSize == 1) {
            Log.d(TAG, "getAsyncEscPosPrinter: ppr_size_58_mm");
            // ppr_size_58_mm
            papperSize = 48f;
            nLine = 32; // 32
        } else {
            Log.d(TAG, "getAsyncEscPosPrinter: ppr_size_80_mm");
            // ppr_size_80_mm
            papperSize = 78f;
            nLine = 47; // 47
        }
        Log.d(TAG, "printBluetooth_speed 7");

        return new AsyncEscPosPrinter(printerConnection, 203, papperSize, nLine).addTextToPrint(rInfoList, receiptBitmap, cashDrawer == 1, hPath, QR, receiptType);
    }

    private void bigImagePrinting(DeviceConnection printerConnection) {

        Log.d(TAG, "bigImagePrinting: printer 1");
        Log.d(TAG, "bigImagePrinting: printer 1");

        // A null bitmap fails at once with printUnSuccess and a toast, without touching the
        // printer.
        if(receiptBitmap != null){
            AsyncBigImagePrinting1 asyncBigImagePrinting = new AsyncBigImagePrinting1(printerConnection, receiptBitmap, QR, hPath, cashDrawer == 1, ext_printer.paperSize, ext_printer) {
                @Override
                public void onError() {
                    printUnSuccess();
                    CommonMethod.showToast(context, R.string.dantsu_receipt_printer_printer_con_fail);
                    Log.d(TAG, "bigImagePrinting: fail");
                }

                @Override
                public void onSuccess() {
                    printSuccess();
                    Log.d(TAG, "bigImagePrinting: pass");
                }
            };
            asyncBigImagePrinting.execute();
        }else{
            Log.d(TAG, "Bitmap null");
            printUnSuccess();
            CommonMethod.showToast(context, R.string.dantsu_receipt_printer_printer_con_fail);
        }
    }

    private void plainTextPrinting(DeviceConnection printerConnection) {

        // Bulk printing for kitchen orders
        if (rInfoList.size() > 1) {
            printBulk(printerConnection);

        } else {

            AsyncPlainTextPrinting asyncPlainTextPrinting = new AsyncPlainTextPrinting(printerConnection, rInfoList, hPath, context, ext_printer.paperSize, cashDrawer == 1, Constant.receipts_printer,ext_printer) {
                @Override
                public void onError() {
                    printUnSuccess();
                    CommonMethod.showToast(context, R.string.dantsu_receipt_printer_printer_con_fail);
                }

                @Override
                public void onSuccess() {
                    printSuccess();
                }
            };
            // The QR is handed over before execute so the task has it when it runs.
            asyncPlainTextPrinting.setQR(QR);
            asyncPlainTextPrinting.execute();
        }
    }

    /**
     * Prints one entry per task and starts the next from the success callback. With 3 entries it
     * prints index 0, then 1, then 2, and reports printSuccess when the count reaches 2 = size -
     * 1. Any failure stops the chain with printUnSuccess, and later entries are not printed.
     */
    private void printBulk(DeviceConnection printerConnection) {
        AsyncBulkPlainTextPrinting asyncBulkPlainTextPrinting = new AsyncBulkPlainTextPrinting(printerConnection, rInfoList.get(bulkPrintingCount), hPath, context, ext_printer.paperSize, cashDrawer == 1, Constant.receipts_printer, bulkPrintingCount, rInfoList.size()) {
            @Override
            public void onError() {
                printUnSuccess();
                CommonMethod.showToast(context, R.string.dantsu_receipt_printer_printer_con_fail);
            }

            @Override
            public void onSuccess() {
                if (rInfoList.size() - 1 == bulkPrintingCount) {
                    printSuccess();
                } else {
                    bulkPrintingCount += 1;
                    printBulk(printerConnection);
                }
            }
        };
        asyncBulkPlainTextPrinting.setQR(QR);
        asyncBulkPlainTextPrinting.execute();
    }

    /**
     * Must be called before print(); every printing path reads QR when its task is created.
     */
    public void setQR(Bitmap QR) {
        this.QR = QR;
    }

    /**
     * Subclasses receive the job's outcome here.
     */
    public abstract void printSuccess();
    public abstract void printUnSuccess();
}
