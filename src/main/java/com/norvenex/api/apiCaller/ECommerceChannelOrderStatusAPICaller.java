/*
 * On a pool thread, reads the pending e-commerce order status rows from the database and posts
 * them as one JSON array in a form to the server. It then marks as uploaded each order number
 * listed in the answer's result.accepted. When there are no rows, nothing is sent. A null answer
 * marks nothing. A JSON error is logged and ends the task, and the unmarked rows stay pending.
 */
package com.norvenex.api.apiCaller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvenex.util.DataBase;
import com.norvenex.util.UserFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uploads the kept e-commerce order statuses to the server, and marks the ones it took as
 * uploaded. Started by its constructor.
 */
public class ECommerceChannelOrderStatusAPICaller {

    private static final String TAG = "EComOrderStatusAPI";

    public ECommerceChannelOrderStatusAPICaller(Context context, final DataBase dataBase) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Each row is read by index 0 to 3 as order number, channel code, status and
                // comment.
                ArrayList<String[]> rows = dataBase.getEComOrderStatusesToUpload();
                if (rows.isEmpty()) return null;
                try {
                    JSONArray records = new JSONArray();
                    for (String[] r : rows) {
                        records.put(new JSONObject().put("order_number", r[0]).put("channel_code", r[1]).put("status", r[2]).put("comment", r[3]));
                    }
                    HashMap<String, String> form = new HashMap<>();
                    form.put("action", "UPLOAD_ORDER_STATUS");
                    form.put("records", records.toString());
                    String answer = UserFunction.postData(UserFunction.baseURL() + "modules/ecom_orders.php", form);
                    // Only the numbers the server lists are marked. If it accepts 3 of 5 rows, the
                    // other 2 stay pending.
                    JSONArray accepted = answer == null ? new JSONArray() : new JSONObject(answer).getJSONObject("result").getJSONArray("accepted");
                    for (int i = 0; i < accepted.length(); i++) dataBase.setEComOrderStatusUploaded(accepted.getString(i));
                    Log.d(TAG, "uploaded " + accepted.length() + " of " + rows.size());
                } catch (JSONException e) {
                    Log.d(TAG, "upload failed: " + e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
