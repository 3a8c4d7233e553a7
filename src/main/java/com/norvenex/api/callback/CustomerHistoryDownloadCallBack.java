package com.norvenex.api.callback;

/**
 * What DownloadCustomerHistoryController reports: the answer's body, or a failure.
 */
public interface CustomerHistoryDownloadCallBack {
    void onSuccess(String body);

    void OnFailure(String msg, int code);
}
