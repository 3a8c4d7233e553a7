/*
 * Declares one Retrofit form POST of four form fields, with the answer returned as a raw body for
 * the caller to read.
 */
package com.norvenex.api.client;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The back-office call that answers a customer's purchase history.
 */
public interface CustomerHistoryAPI {

    /**
     * Each parameter becomes the form field named in its annotation.
     */
    @FormUrlEncoded
    @POST("modules/customer_history.php")
    Call<ResponseBody> downloadCustomerHistory(
            @Field("action") String action,
            @Field("key_id") String keyId,
            @Field("location_id") String locationId,
            @Field("customer_id") String customerId
    );
}
