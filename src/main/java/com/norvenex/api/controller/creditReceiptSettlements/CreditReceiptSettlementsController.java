/*
 * The constructor builds a CreditSettlementsAPI service from the base Retrofit, and start enqueues
 * the call with the request's fields in the API's order. Retrofit then calls back this object. A
 * 2xx answer hands its body text to onSuccess. A non-2xx answer reports its HTTP code with an
 * empty message. A body read error or a network failure reports the exception message with code 0.
 */
package com.norvenex.api.controller.creditReceiptSettlements;

import com.norvenex.api.BaseController;
import com.norvenex.api.callback.CreditReceiptSettlementsDownloadCallBack;
import com.norvenex.api.client.CreditSettlementsAPI;
import com.norvenex.api.model.request.DownloadSettlementsRequest;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends one credit-receipt settlements request and reports the answer through the callback on the
 * main thread (the callers dismiss a dialog and show toasts).
 */
public class CreditReceiptSettlementsController extends BaseController<DownloadSettlementsRequest> implements Callback<ResponseBody> {

    private CreditReceiptSettlementsDownloadCallBack creditReceiptSettlementsDownloadCallBack;
    private CreditSettlementsAPI service;

    public CreditReceiptSettlementsController(CreditReceiptSettlementsDownloadCallBack creditReceiptSettlementsDownloadCallBack) {
        this.creditReceiptSettlementsDownloadCallBack = creditReceiptSettlementsDownloadCallBack;
        // The Retrofit is built once per controller, so the base URL is read when the controller
        // is created, not on each start.
        service = getRetrofit().create(CreditSettlementsAPI.class);
    }

    @Override
    public void start(DownloadSettlementsRequest body) {
        service.downloadSettlements(body.getAction(), body.getAppKey(), body.getLocationID(), body.getCustomerID(),
                body.getCustomerReceiptOriginalKey(), body.getCustomerReceiptNumber()).enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            try {
                creditReceiptSettlementsDownloadCallBack.onSuccess(response.body().string());
            } catch (IOException e) {
                creditReceiptSettlementsDownloadCallBack.OnFailure(e.getMessage(), 0);
            }
        } else {
            // Code 0 never comes from HTTP, so callers can use it to tell transport failures from
            // server errors.
            creditReceiptSettlementsDownloadCallBack.OnFailure("", response.code());
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        creditReceiptSettlementsDownloadCallBack.OnFailure(t.getMessage(), 0);
    }
}
