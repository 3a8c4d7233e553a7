package com.norvenex.job;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvenex.util.UserFunction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the server for a new transaction id of a type (e.g. "VOUCHERS") and hands it to
 * getTransactionId on the main thread. With flag set, getTransactionId also gets "" when the
 * server gives no id, so the caller's next request still runs and reports the failure.
 */
public abstract class GenerateStockTransferId extends AsyncTask<Void, Void, String> {

    private static final String TAG = "GenerateStockTransferId";

    private final String appKey;
    private final String locationId;
    private final String type;
    private final boolean flag;

    public GenerateStockTransferId(Context context, String appKey, String locationId, String type, boolean flag) {
        this.appKey = appKey;
        this.locationId = locationId;
        this.type = type;
        this.flag = flag;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("action", "GENERATE_TRANSFER_ID");
        postData.put("key_id", appKey);
        postData.put("location_id", locationId);
        postData.put("type", type);
        String response = UserFunction.postData(UserFunction.baseURL() + "modules/stock_transfers.php", postData);
        if (response == null) return null;
        try {
            JSONObject result = new JSONObject(response).getJSONObject("result");
            return result.getInt("Status") == 1 ? result.getString("transfer_id") : null;
        } catch (JSONException e) {
            Log.d(TAG, "no transaction id: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String transferId) {
        if (transferId != null) {
            getTransactionId(transferId);
        } else if (flag) {
            getTransactionId("");
        }
    }

    public abstract void getTransactionId(String transferId);
}
