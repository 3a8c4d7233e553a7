/*
 * The constructor builds a CustomerHistoryAPI service, and start enqueues the history call, with
 * this object as Retrofit's callback. Answers arrive on the main thread through BaseController's
 * executor. A 2xx answer gives its body text to onSuccess. A non-2xx answer gives OnFailure its
 * HTTP code. A failed body read or network failure gives OnFailure the exception message and code
 * 0.
 */
package com.norvenex.api.controller.customerHistory;

import com.norvenex.api.BaseController;
import com.norvenex.api.callback.CustomerHistoryDownloadCallBack;
import com.norvenex.api.client.CustomerHistoryAPI;
import com.norvenex.api.model.request.DownloadCustomerHistoryRequest;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends one customer-history request and reports the answer through the callback on the main
 * thread (the callers show toasts).
 */
public class DownloadCustomerHistoryController extends BaseController<DownloadCustomerHistoryRequest> implements Callback<ResponseBody> {

    private CustomerHistoryDownloadCallBack customerHistoryDownloadCallBack;
    private CustomerHistoryAPI service;

    public DownloadCustomerHistoryController(CustomerHistoryDownloadCallBack customerHistoryDownloadCallBack) {
        this.customerHistoryDownloadCallBack = customerHistoryDownloadCallBack;
        // The service is built when the controller is created, so the base URL in effect at that
        // point is used for every start.
        service = getRetrofit().create(CustomerHistoryAPI.class);
    }

    @Override
    public void start(DownloadCustomerHistoryRequest body) {
        service.downloadCustomerHistory(body.getAction(), body.getKeyId(), body.getLocationId(), body.getCustomerId())
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            try {
                customerHistoryDownloadCallBack.onSuccess(response.body().string());
            } catch (IOException e) {
                customerHistoryDownloadCallBack.OnFailure(e.getMessage(), 0);
            }
        } else {
            // The message is empty here; callers must rely on the HTTP code.
            customerHistoryDownloadCallBack.OnFailure("", response.code());
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        customerHistoryDownloadCallBack.OnFailure(t.getMessage(), 0);
    }
}
