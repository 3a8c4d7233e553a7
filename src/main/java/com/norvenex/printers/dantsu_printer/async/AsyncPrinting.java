package com.norvenex.printers.dantsu_printer.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.dantsu.escposprinter.connection.DeviceConnection;

/**
 * Base of the print tasks started with execute(): prints a plain (unformatted) job in the background,
 * then onSuccess() or onError() on the main thread.
 */
abstract class AsyncPrinting extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "AsyncPrinting";
    final AsyncEscPosPrinter job;
    Bitmap qr;

    /** paperSize 1: 58 mm paper, else 80 mm. */
    AsyncPrinting(DeviceConnection printerConnection, int paperSize) {
        job = new AsyncEscPosPrinter(printerConnection, 203, paperSize == 1 ? 48f : 78f, paperSize == 1 ? 32 : 47);
    }

    /** Puts what to print on the job. */
    abstract void addContent();

    public void setQR(Bitmap qr) {
        this.qr = qr;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            addContent();
            job.print(false);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "print failed: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean printed) {
        if (printed) onSuccess();
        else onError();
    }

    public abstract void onError();

    public abstract void onSuccess();
}
