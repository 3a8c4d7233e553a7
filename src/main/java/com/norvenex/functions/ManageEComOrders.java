/*
 * Posts an accept or reject action for one e-commerce order to the server's ecom_orders module on
 * a background thread, sending the order number, channel code and the receipt's comment. Only when
 * the server answers with result.Status 1 are the new status and comment written to the database;
 * any other outcome leaves the stored status unchanged. The boolean outcome then reaches the
 * callback method that matches the action, on the main thread.
 */
package com.norvenex.functions;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvenex.fragments.home.HomeFragment;
import com.norvenex.models.OpenBillReceipt;
import com.norvenex.util.DataBase;
import com.norvenex.util.UserFunction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Accepts or rejects (with the receipt's comment) a new e-commerce order on the server, and keeps
 * its new status in the database for ECommerceChannelOrderStatusAPICaller to upload.
 */
public class ManageEComOrders {

    private static final String TAG = "ManageEComOrders";
    private final OpenBillReceipt openBillReceipt;
    private final DataBase dataBase;

    public interface EComOrderCallback {
        void acceptOrder(boolean status);

        void rejectOrder(boolean status);
    }

    public ManageEComOrders(OpenBillReceipt openBillReceipt, DataBase dataBase, Context context, HomeFragment homeFragment) {
        this.openBillReceipt = openBillReceipt;
        this.dataBase = dataBase;
    }

    public void acceptOrder(EComOrderCallback callback) {
        send(true, callback);
    }

    public void rejectOrder(EComOrderCallback callback) {
        send(false, callback);
    }

    /**
     * accept decides the action sent, the status stored and which callback method receives the
     * result.
     */
    private void send(final boolean accept, final EComOrderCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                HashMap<String, String> form = new HashMap<>();
                form.put("action", accept ? "ACCEPT_ORDER" : "REJECT_ORDER");
                form.put("order_number", openBillReceipt.getMainInvoiceNumber());
                form.put("channel_code", openBillReceipt.geteComChannelChannelCode());
                form.put("comment", openBillReceipt.getComment());
                String answer = UserFunction.postData(UserFunction.baseURL() + "modules/ecom_orders.php", form);
                try {
                    // A missing answer, a Status other than 1, or unparsable JSON all yield false
                    // before anything is stored.
                    if (answer == null || new JSONObject(answer).getJSONObject("result").getInt("Status") != 1) return false;
                } catch (JSONException e) {
                    Log.d(TAG, "bad answer: " + e);
                    return false;
                }
                // The stored status is keyed by the main invoice number, the same value sent as
                // order_number.
                dataBase.setEComOrderStatus(openBillReceipt.getMainInvoiceNumber(), accept ? "ACCEPTED" : "REJECTED", openBillReceipt.getComment());
                return true;
            }

            @Override
            protected void onPostExecute(Boolean status) {
                Log.d(TAG, (accept ? "accept " : "reject ") + openBillReceipt + ": " + status);
                // Runs on the main thread; status is false for any failure, so the callback gets
                // both outcomes.
                if (accept) callback.acceptOrder(status);
                else callback.rejectOrder(status);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
