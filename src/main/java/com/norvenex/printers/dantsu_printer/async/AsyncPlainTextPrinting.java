package com.norvenex.printers.dantsu_printer.async;

import android.content.Context;
import android.util.Log;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.norvenex.adapter.ExternalPrinterAdapter;
import com.norvenex.util.Constant;

import java.util.List;

/**
 * Prints receipt texts as plain text (header image, texts, QR code, cut), opening the cash drawer of a
 * receipts printer when asked; call setQR() before execute().
 */
public abstract class AsyncPlainTextPrinting extends AsyncPrinting {

    private static final String TAG = "AsyncPlainTextPrinting";
    private final List<String> rInfoList;
    private final String hPath;
    private final boolean openCashDrawer;

    public AsyncPlainTextPrinting(DeviceConnection printerConnection, List<String> rInfoList, String hPath, Context context, int paperSize,
                                  boolean openCashDrawer, int printerType, ExternalPrinterAdapter printer) {
        super(printerConnection, paperSize);
        this.rInfoList = rInfoList;
        this.hPath = hPath;
        this.openCashDrawer = openCashDrawer && printerType == Constant.receipts_printer;
        Log.d(TAG, "printing to " + printer.getPrinterConnectionMethod() + " " + printer.deviceAddress);
    }

    @Override
    void addContent() {
        job.addTextToPrint(rInfoList, null, openCashDrawer, hPath, qr, 1);
    }
}
