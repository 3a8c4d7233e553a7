package com.norvenex.printers.dantsu_printer.async;

import android.content.Context;

import com.norvenex.adapter.ExternalPrinterAdapter;

/**
 * Prints a formatted job on a Bluetooth printer in the background.
 */
public class AsyncBluetoothEscPosPrint extends AsyncEscPosPrint {

    public AsyncBluetoothEscPosPrint(Context context, OnPrintFinished onPrintFinished, ExternalPrinterAdapter printer) {
        super(onPrintFinished, printer);
    }
}
