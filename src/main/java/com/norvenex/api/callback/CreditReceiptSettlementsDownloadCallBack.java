package com.norvenex.api.callback;

/**
 * What CreditReceiptSettlementsController reports: the answer's body, or a failure.
 */
public interface CreditReceiptSettlementsDownloadCallBack {
    void onSuccess(String body);

    void OnFailure(String msg, int code);
}
