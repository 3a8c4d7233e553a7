package com.norvenex.job;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norvenex.viewmodels.FirebasePushViewModel;

import org.json.JSONObject;

/**
 * The app's push receiver: each message's data goes to FirebasePushViewModel, whose observers
 * (the PIN pad refreshes its users) act on it.
 */
public class FirebasePushService extends FirebaseMessagingService {

    private static final String TAG = "FirebasePushService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived " + remoteMessage.getData());
        FirebasePushViewModel.postMessage(new JSONObject(remoteMessage.getData()).toString());
    }
}
