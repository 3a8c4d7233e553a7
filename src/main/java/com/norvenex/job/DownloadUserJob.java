/*
 * Fetches the user list for an app key from the server's users module on a background thread and,
 * if the answer has Status 1, replaces the stored users with it. finishUserDownload then runs on
 * the main thread whether users were stored or not, so it does not tell success from failure.
 */
package com.norvenex.job;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvenex.util.DataBase;
import com.norvenex.util.UserFunction;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Downloads the device's users from the server and stores them. Started by its constructor.
 */
public abstract class DownloadUserJob {

    private static final String TAG = "DownloadUserJob";

    public DownloadUserJob(final String appKey, Context context, final DataBase db) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                HashMap<String, String> postData = new HashMap<>();
                postData.put("action", "DOWNLOAD_USERS");
                postData.put("key_id", appKey);
                String response = UserFunction.postData(UserFunction.baseURL() + "modules/users.php", postData);
                try {
                    JSONObject result = new JSONObject(response).getJSONObject("result");
                    if (result.getInt("Status") == 1) {
                        JSONArray array = result.getJSONArray("users");
                        // Each row holds username, name and pin in that order, the layout
                        // replaceUsers receives.
                        String[][] users = new String[array.length()][];
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject u = array.getJSONObject(i);
                            users[i] = new String[]{u.getString("username"), u.getString("name"), u.getString("pin")};
                        }
                        // Only reached when every user parsed, so one bad entry leaves the
                        // existing users untouched.
                        db.replaceUsers(users);
                    }
                } catch (Exception e) {
                    // Any exception, including a missing or malformed answer, is only logged.
                    Log.d(TAG, "users not downloaded: " + e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                finishUserDownload();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public abstract void finishUserDownload();
}
