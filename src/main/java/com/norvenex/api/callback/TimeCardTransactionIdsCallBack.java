/*
 * Receives either the body of a time-card ids answer or a failure message with a code.
 */
package com.norvenex.api.callback;

public interface TimeCardTransactionIdsCallBack {
    void onSuccess(String body);

    void OnFailure(String msg, int code);
}
