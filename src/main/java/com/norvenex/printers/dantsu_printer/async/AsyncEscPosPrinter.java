package com.norvenex.printers.dantsu_printer.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * One print job for the async printing tasks: the printer's connection and paper, and what to print.
 */
public class AsyncEscPosPrinter {

    private static final String TAG = "AsyncEscPosPrinter";
    private final DeviceConnection printerConnection;
    private final int printerDpi;
    private final float printerWidthMM;
    private List<String> texts = Collections.emptyList();
    private Bitmap receiptBitmap;
    private Bitmap qr;
    private boolean openCashDrawer;
    private String hPath;

    /** charsPerLine is the paper's line length (32 or 47); the printer wraps long lines itself. */
    public AsyncEscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int charsPerLine) {
        this.printerConnection = printerConnection;
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        Log.d(TAG, "paper " + printerWidthMM + " mm, " + charsPerLine + " characters a line");
    }

    /**
     * rInfoList: the receipts' texts, each printed and cut on its own; receiptBitmap, when given, is printed
     * instead; hPath: the header image file printed first; qr printed last.
     */
    public AsyncEscPosPrinter addTextToPrint(List<String> rInfoList, Bitmap receiptBitmap, boolean openCashDrawer, String hPath, Bitmap qr, int receiptType) {
        this.texts = rInfoList;
        this.receiptBitmap = receiptBitmap;
        this.openCashDrawer = openCashDrawer;
        this.hPath = hPath;
        this.qr = qr;
        Log.d(TAG, "receipt type " + receiptType);
        return this;
    }

    /** Connects, prints the job (texts with or without their format tags), cuts, opens the drawer if asked, disconnects. */
    void print(boolean formatted) throws IOException {
        if (printerConnection == null) throw new IOException("no printer");
        EscPosPrinter printer = new EscPosPrinter(printerConnection, printerDpi, printerWidthMM);
        try {
            Bitmap header = hPath == null ? null : BitmapFactory.decodeFile(hPath);
            if (header != null) printer.printImage(header);
            if (receiptBitmap != null) {
                printer.printImage(receiptBitmap);
            } else {
                for (int i = 0; i < texts.size(); i++) {
                    if (i > 0) printer.cutPaper();
                    if (formatted) printer.printFormattedText(texts.get(i));
                    else printer.printText(texts.get(i));
                }
            }
            if (qr != null) printer.printImage(qr);
            printer.cutPaper();
            if (openCashDrawer) printer.openCashBox();
        } finally {
            printer.disconnectPrinter();
        }
    }
}
