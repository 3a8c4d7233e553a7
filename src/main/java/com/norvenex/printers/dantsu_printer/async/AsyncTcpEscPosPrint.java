package com.norvenex.printers.dantsu_printer.async;

import android.content.Context;

import com.norvenex.adapter.ExternalPrinterAdapter;

/**
 * Prints a formatted job on a network printer in the background.
 */
public class AsyncTcpEscPosPrint extends AsyncEscPosPrint {

    public AsyncTcpEscPosPrint(Context context, OnPrintFinished onPrintFinished, ExternalPrinterAdapter printer) {
        super(onPrintFinished, printer);
    }
}
