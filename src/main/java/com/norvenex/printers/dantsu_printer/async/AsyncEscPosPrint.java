/*
 * Runs one formatted job per task on a background thread and reports the outcome on the main
 * thread. doInBackground takes the job passed to execute(), keeps it in printerData, and calls
 * print(true) so the text's format tags are applied. Any exception is logged and turned into
 * FINISH_PRINTER_ERROR. onPostExecute then hands that same job to onSuccess or onError. The
 * Bluetooth, TCP and USB subclasses shown here only pass the listener and printer to this
 * constructor.
 */
package com.norvenex.printers.dantsu_printer.async;

import android.os.AsyncTask;
import android.util.Log;

import com.norvenex.adapter.ExternalPrinterAdapter;

/**
 * Prints an AsyncEscPosPrinter job with its text formatting in the background, then tells
 * OnPrintFinished on the main thread.
 */
public abstract class AsyncEscPosPrint extends AsyncTask<AsyncEscPosPrinter, Void, Integer> {

    private static final String TAG = "AsyncEscPosPrint";
    public static final int FINISH_SUCCESS = 1;
    public static final int FINISH_PRINTER_ERROR = 2;
    private final OnPrintFinished onPrintFinished;
    private final ExternalPrinterAdapter printer;
    private AsyncEscPosPrinter printerData;

    public interface OnPrintFinished {
        void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException);

        void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter);
    }

    protected AsyncEscPosPrint(OnPrintFinished onPrintFinished, ExternalPrinterAdapter printer) {
        this.onPrintFinished = onPrintFinished;
        this.printer = printer;
    }

    @Override
    protected Integer doInBackground(AsyncEscPosPrinter... printersData) {
        // Only the first job is printed. It is kept in a field so onPostExecute can hand the same
        // object back to the listener.
        printerData = printersData[0];
        try {
            Log.d(TAG, "printing to " + printer.getPrinterConnectionMethod() + " " + printer.deviceAddress);
            printerData.print(true);
            return FINISH_SUCCESS;
        } catch (Exception e) {
            // Any failure, from a missing connection to an I/O error during printing, is logged
            // and reported as FINISH_PRINTER_ERROR.
            Log.d(TAG, "print failed: " + e);
            return FINISH_PRINTER_ERROR;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // result is unboxed for the comparison. From doInBackground it is only ever FINISH_SUCCESS
        // or FINISH_PRINTER_ERROR, so onError always receives FINISH_PRINTER_ERROR.
        if (result == FINISH_SUCCESS) onPrintFinished.onSuccess(printerData);
        else onPrintFinished.onError(printerData, result);
    }
}
