package com.norvenex.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Push messages reach the screens through this LiveData, which every instance shares; the push
 * receiver posts to it.
 */
public class FirebasePushViewModel extends ViewModel {
    private static final MutableLiveData<String> messageLiveData = new MutableLiveData<>();

    public LiveData<String> getMessageLiveData() {
        return messageLiveData;
    }

    /**
     * Hands a push message's data to the observing screens; callable from any thread.
     */
    public static void postMessage(String data) {
        messageLiveData.postValue(data);
    }
}
