/*
 * Builds a Retrofit call from the profile's app key, location and logged user plus the given
 * action, transaction id and voucher code, runs it synchronously on a pooled background thread,
 * and reads result.voucher_value when result.Status is 1. Any other outcome becomes null, which
 * routes to error instead of voucherValidationSuccess.
 */
package com.norvenex.job;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvenex.api.BaseController;
import com.norvenex.api.client.ValidateVoucherAPI;
import com.norvenex.util.ProfileData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends a voucher code to the server under a transaction id: action "VALIDATE_VOUCHERS" gives its
 * value (0 when unknown or used; the server marks it used), "VOUCHER_STATUS_CHANGE" frees it again.
 * Started by its constructor; voucherValidationSuccess or error() run on the main thread.
 */
public abstract class ValidateVoucher extends BaseController<String> {

    private static final String TAG = "ValidateVoucher";

    private final String action;
    private final String transactionId;

    public ValidateVoucher(Context context, String action, String transactionId, String voucherCode) {
        // The fields must be set before start, which reads them while building the call.
        this.action = action;
        this.transactionId = transactionId;
        start(voucherCode);
    }

    @Override
    public void start(String voucherCode) {
        ProfileData profile = ProfileData.getInstance();
        // The call is built on the calling thread but only executed in doInBackground; the fixed
        // "APP" argument is sent with every request.
        final Call<ResponseBody> call = getRetrofit().create(ValidateVoucherAPI.class).validateVoucher(action, profile.getAppKey(),
                profile.getLocationID(), transactionId, voucherCode, profile.getLoggedUser(), "APP");
        new AsyncTask<Void, Void, Double>() {
            @Override
            protected Double doInBackground(Void... voids) {
                try {
                    Response<ResponseBody> response = call.execute();
                    // A non-2xx HTTP code counts as failure without the body being read.
                    if (!response.isSuccessful()) return null;
                    JSONObject result = new JSONObject(response.body().string()).getJSONObject("result");
                    // The conditional's type is Double, so a Status other than 1 yields null
                    // rather than 0.
                    return result.getInt("Status") == 1 ? result.getDouble("voucher_value") : null;
                } catch (IOException | JSONException e) {
                    Log.d(TAG, "voucher not validated: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Double voucherValue) {
                if (voucherValue == null) {
                    error();
                } else {
                    voucherValidationSuccess(voucherValue);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public abstract void voucherValidationSuccess(double voucherValue);

    public abstract void error();
}
