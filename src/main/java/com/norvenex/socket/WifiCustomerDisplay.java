/*
 * Builds the display text once in the constructor, on the calling thread, then sends it from a
 * background thread to every configured display in turn. Each display gets its own TCP connection
 * with a 3-second connect timeout. The text is written as UTF-8 and the socket is closed by
 * try-with-resources; nothing is read back. A display that cannot be parsed or reached is logged
 * and skipped, so the remaining displays are still tried.
 */
package com.norvenex.socket;

import android.os.AsyncTask;
import android.util.Log;

import com.norvenex.models.Receipt1;
import com.norvenex.util.ProfileData;
import com.norvenex.util.Utility;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sends the receipt (type 1: at payment) as text lines, its items and total, to each customer
 * display of the settings (ProfileData.getSpCustomerDisplays(), "host:port" over TCP).
 */
public class WifiCustomerDisplay extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "WifiCustomerDisplay";
    private final String text;
    private final List<String> displays;

    public WifiCustomerDisplay(Receipt1 receipt, int type) {
        int decimalPlaces = ProfileData.getInstance().getDecimalPlaces();
        // Type 1 puts a PAYMENT line first; any other type starts straight with the items.
        StringBuilder b = new StringBuilder(type == 1 ? "PAYMENT\n" : "");
        for (Receipt1.CartItem item : receipt.getItems()) b.append(item).append('\n');
        // Each item line is the item's toString(), and the grand total is formatted with the
        // profile's decimal places.
        text = b.append("TOTAL ").append(Utility.getDecimalPlaceString(decimalPlaces, receipt.getReceiptWrapper().getReceiptGrandTotal())).append('\n').toString();
        displays = ProfileData.getInstance().getSpCustomerDisplays();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (String display : displays) {
            // An entry without a colon throws ArrayIndexOutOfBoundsException and a non-numeric
            // port throws NumberFormatException. Both are RuntimeExceptions caught below, so that
            // entry is only logged.
            String[] address = display.trim().split(":");
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 3000);
                socket.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                Log.d(TAG, "customer display " + display + " not reached: " + e);
            }
        }
        return null;
    }
}
