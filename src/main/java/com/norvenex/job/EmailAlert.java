/*
 * Posts the caller's form to the given URL in the background after adding the alert type, and
 * hands the raw answer, or null, to response on the main thread.
 */
package com.norvenex.job;

import android.content.Context;
import android.os.AsyncTask;

import com.norvenex.util.UserFunction;

import java.util.HashMap;

/**
 * Posts an alert e-mail request to the server; response() gets the answer, or null.
 */
public abstract class EmailAlert extends AsyncTask<Void, Void, String> {

    private final String url;
    private final HashMap<String, String> postData;
    private final int type;
    private final Context context;

    public EmailAlert(String url, HashMap<String, String> postData, int type, Context context) {
        this.url = url;
        this.postData = postData;
        this.type = type;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Writes into the caller's own map, so alert_type stays in it afterwards; type 3, for
        // instance, is sent as "3".
        postData.put("alert_type", String.valueOf(type));
        return UserFunction.postData(url, postData);
    }

    @Override
    protected void onPostExecute(String s) {
        response(s);
    }

    public abstract void response(String response);
}
