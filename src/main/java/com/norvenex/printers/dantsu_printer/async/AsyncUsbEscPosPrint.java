package com.norvenex.printers.dantsu_printer.async;

import android.content.Context;

import com.norvenex.adapter.ExternalPrinterAdapter;

/**
 * Prints a formatted job on a USB printer in the background.
 */
public class AsyncUsbEscPosPrint extends AsyncEscPosPrint {

    public AsyncUsbEscPosPrint(Context context, OnPrintFinished onPrintFinished, ExternalPrinterAdapter printer) {
        super(onPrintFinished, printer);
    }
}
