package com.norvenex.printers.dantsu_printer.async;

import android.content.Context;
import android.util.Log;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.norvenex.util.Constant;

import java.util.Collections;

/**
 * Prints one of several texts (kitchen orders) printed one after another, as plain text with its cut;
 * the cash drawer of a receipts printer opens after the last one when asked. Call setQR() before execute().
 */
public abstract class AsyncBulkPlainTextPrinting extends AsyncPrinting {

    private static final String TAG = "AsyncBulkPlainTextPrint";
    private final String text;
    private final String hPath;
    private final boolean openCashDrawer;

    /** index: this text's place (from 0) among total texts. */
    public AsyncBulkPlainTextPrinting(DeviceConnection printerConnection, String text, String hPath, Context context, int paperSize,
                                      boolean openCashDrawer, int printerType, int index, int total) {
        super(printerConnection, paperSize);
        this.text = text;
        this.hPath = hPath;
        this.openCashDrawer = openCashDrawer && printerType == Constant.receipts_printer && index == total - 1;
        Log.d(TAG, "printing " + (index + 1) + " of " + total);
    }

    @Override
    void addContent() {
        job.addTextToPrint(Collections.singletonList(text), null, openCashDrawer, hPath, qr, 2);
    }
}
