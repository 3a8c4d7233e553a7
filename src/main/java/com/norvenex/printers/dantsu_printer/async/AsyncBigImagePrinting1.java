package com.norvenex.printers.dantsu_printer.async;

import android.graphics.Bitmap;
import android.util.Log;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.norvenex.adapter.ExternalPrinterAdapter;

import java.util.Collections;

/**
 * Prints a receipt drawn as one (tall) bitmap: header image, the receipt in raster bands, QR code, cut,
 * and the cash drawer when asked.
 */
public abstract class AsyncBigImagePrinting1 extends AsyncPrinting {

    private static final String TAG = "AsyncBigImagePrinting1";
    private final Bitmap receipt;
    private final String hPath;
    private final boolean openCashDrawer;

    public AsyncBigImagePrinting1(DeviceConnection printerConnection, Bitmap receipt, Bitmap qr, String hPath, boolean openCashDrawer,
                                  int paperSize, ExternalPrinterAdapter printer) {
        super(printerConnection, paperSize);
        this.receipt = receipt;
        this.qr = qr;
        this.hPath = hPath;
        this.openCashDrawer = openCashDrawer;
        Log.d(TAG, "printing to " + printer.getPrinterConnectionMethod() + " " + printer.deviceAddress);
    }

    @Override
    void addContent() {
        job.addTextToPrint(Collections.<String>emptyList(), receipt, openCashDrawer, hPath, qr, 1);
    }
}
