/*
 * Sends a time-card ID request through Retrofit and relays the outcome to a
 * TimeCardTransactionIdsCallBack. start unpacks the request object into the form-field arguments
 * of TimeCardTransactionIdsAPI. It then queues the call asynchronously, with this object as the
 * Retrofit callback. A successful HTTP status passes the body text to onSuccess. A non-success
 * status, an unreadable body or a transport error goes to OnFailure with the current message and
 * code.
 */
package com.norvenex.api.controller.TimeCardTransactionIdGenerateController;

import com.norvenex.api.BaseController;
import com.norvenex.api.callback.TimeCardTransactionIdsCallBack;
import com.norvenex.api.client.TimeCardTransactionIdsAPI;
import com.norvenex.api.model.request.TimeCardTransactionIdRequest;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimeCardTransactionIdGenerateController extends BaseController<TimeCardTransactionIdRequest> implements Callback<ResponseBody> {

    TimeCardTransactionIdsCallBack timeCardTransactionIdsCallBack;
    /**
     * Stays empty unless onFailure replaces it with the throwable's message.
     */
    private String networkErrorMessage = "";
    /**
     * Stays 0 unless an unsuccessful HTTP response sets it. A transport failure on a new
     * controller therefore reports code 0.
     */
    private int code = 0;
    TimeCardTransactionIdsAPI service;

    public TimeCardTransactionIdGenerateController(TimeCardTransactionIdsCallBack timeCardTransactionIdsCallBack) {
        this.timeCardTransactionIdsCallBack = timeCardTransactionIdsCallBack;
        service = getRetrofit().create(TimeCardTransactionIdsAPI.class);
    }

    @Override
    public void start(TimeCardTransactionIdRequest body) {
        Call<ResponseBody> call = service.generatingTimeCardsTransactionIds(
                body.getAction(),
                body.getKey(),
                body.getLocationId(),
                body.getAppVersion(),
                body.getMasterUsername(),
                body.getUsername(),
                body.getApiCallingFrom(),
                body.getRequiredNoOfIds());

        call.enqueue(this);

    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            try {
                // The whole body is read as text here. An IOException while reading is reported
                // through OnFailure with the fields still at their starting values.
                timeCardTransactionIdsCallBack.onSuccess(response.body().string());
            } catch (IOException e) {
                timeCardTransactionIdsCallBack.OnFailure(networkErrorMessage, code);
                e.printStackTrace();
            }
        } else {
            code = response.code();
            timeCardTransactionIdsCallBack.OnFailure(networkErrorMessage, code);
        }

    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        networkErrorMessage = t.getMessage();
        timeCardTransactionIdsCallBack.OnFailure(networkErrorMessage, code);
    }
}
