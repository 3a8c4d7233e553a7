/*
 * Reads time card rows in the requested sync statuses, gets ids from
 * TimeCardTransactionIdApiCaller for rows that lack one, then posts all rows that have an id as a
 * JSON array to the timecards module on a new thread. The server's accepted list of transaction
 * ids decides which rows become uploaded; every other row keeps the failed status set up front, so
 * a later run that includes that status picks it up again.
 */
package com.norvenex.job;

import android.util.Log;

import com.norvenex.api.apiCaller.TimeCardTransactionIdApiCaller;
import com.norvenex.models.DataSyncStatus;
import com.norvenex.util.DataBase;
import com.norvenex.util.UserFunction;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Uploads the time card rows in the given sync statuses. Rows without a transaction id get one
 * from the server first. Rows are marked failed until the server takes them. Started by its
 * constructor.
 */
public class UploadTimeCardsClockingLogs {

    private static final String TAG = "UploadTimeCards";
    private final String appKey;
    private final String locationId;
    private final DataBase db;

    public UploadTimeCardsClockingLogs(String appKey, String locationId, DataBase db, String appVersion, int[] syncStatuses) {
        this.appKey = appKey;
        this.locationId = locationId;
        this.db = db;
        final ArrayList<HashMap<String, String>> rows = db.getTimeCardsLogs(syncStatuses);
        // With nothing to send, no id request and no upload happen.
        if (rows.isEmpty()) return;
        final ArrayList<HashMap<String, String>> withoutId = new ArrayList<>();
        for (HashMap<String, String> row : rows) {
            // Every row is marked failed before any network call, so a crash or lost answer never
            // leaves a row looking uploaded.
            db.updateTimeCardsLog(row.get("id"), row.get("transaction_id"), DataSyncStatus.UPLOAD_FAILED_RECORD);
            if (row.get("transaction_id") == null || row.get("transaction_id").isEmpty()) withoutId.add(row);
        }
        if (withoutId.isEmpty()) {
            upload(rows);
            return;
        }
        // Asks for exactly as many ids as rows lack one.
        new TimeCardTransactionIdApiCaller(appKey, locationId, appVersion, withoutId.size()) {
            @Override
            public void onResponse(List<String> uniqueIds) {
                // Ids are paired with rows by position; if fewer ids come back, the remaining rows
                // keep no id and send skips them. Each new id is saved at once, so the row keeps
                // it for a retry.
                for (int i = 0; i < withoutId.size() && i < uniqueIds.size(); i++) {
                    withoutId.get(i).put("transaction_id", uniqueIds.get(i));
                    db.updateTimeCardsLog(withoutId.get(i).get("id"), uniqueIds.get(i), DataSyncStatus.UPLOAD_FAILED_RECORD);
                }
                // The full row list is sent, so rows that already had an id go out in the same
                // request.
                upload(rows);
            }
        };
    }

    /** Sends the rows on a background thread (the id answer arrives on the main thread). */
    private void upload(final ArrayList<HashMap<String, String>> rows) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(rows);
            }
        }).start();
    }

    private void send(ArrayList<HashMap<String, String>> rows) {
        try {
            JSONArray records = new JSONArray();
            for (HashMap<String, String> row : rows) {
                // Rows still without an id are left out of the payload and stay failed.
                if (row.get("transaction_id") == null || row.get("transaction_id").isEmpty()) continue;
                // Each row map becomes a JSON object with all its columns as string fields.
                records.put(new JSONObject(row));
            }
            HashMap<String, String> postData = new HashMap<>();
            postData.put("action", "UPLOAD_TIMECARDS");
            postData.put("key_id", appKey);
            postData.put("location_id", locationId);
            postData.put("records", records.toString());
            String response = UserFunction.postData(UserFunction.baseURL() + "modules/timecards.php", postData);
            // No answer returns without changes, leaving every row marked failed.
            if (response == null) return;
            JSONObject result = new JSONObject(response).getJSONObject("result");
            JSONArray accepted = result.getJSONArray("accepted");
            // Matches each accepted id against all rows; e.g. accepted ["T2"] with rows T1 and T2
            // marks only T2 uploaded.
            for (int i = 0; i < accepted.length(); i++) {
                for (HashMap<String, String> row : rows) {
                    if (accepted.getString(i).equals(row.get("transaction_id"))) {
                        db.updateTimeCardsLog(row.get("id"), row.get("transaction_id"), DataSyncStatus.UPLOADED_RECORD);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "upload failed: " + e);
        }
    }
}
