package com.norvenex.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Push messages reach the screens through this LiveData; the push receiver posts to it.
 */
public class FirebasePushViewModel extends ViewModel {
    private final MutableLiveData<String> messageLiveData = new MutableLiveData<>();

    public LiveData<String> getMessageLiveData() {
        return messageLiveData;
    }
}
