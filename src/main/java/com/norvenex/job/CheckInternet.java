/*
 * Runs a two-step reachability test in the background: the active network must be connected, then
 * a plain TCP connect to the server's host and port must succeed within three seconds. Subclasses
 * receive the boolean through result on the main thread.
 */
package com.norvenex.job;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.norvenex.util.UserFunction;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Checks that the device has a network and that the server (the SERVER_URL setting) answers a
 * connection; result() gets the outcome on the main thread.
 */
public abstract class CheckInternet extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "CheckInternet";
    private final Context context;

    public CheckInternet(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) return false;
        try (Socket socket = new Socket()) {
            URL url = new URL(UserFunction.baseURL());
            // A URL without an explicit port reports -1, so the scheme's default is used, e.g. 443
            // for https; a malformed base URL also ends in the IOException branch.
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort()), 3000);
            return true;
        } catch (IOException e) {
            Log.d(TAG, "server not reachable: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean status) {
        result(status);
    }

    public abstract void result(Boolean status);
}
