/*
 * Declares one Retrofit form POST that sends its parameters as form fields under the server's
 * names and returns the answer as a raw body for the caller to parse.
 */
package com.norvenex.api.client;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The back-office call that answers the settlements of one credit receipt.
 */
public interface CreditSettlementsAPI {

    /**
     * appKey is sent under the form field key_id, and originalKey under original_key.
     */
    @FormUrlEncoded
    @POST("modules/credit_settlements.php")
    Call<ResponseBody> downloadSettlements(
            @Field("action") String action,
            @Field("key_id") String appKey,
            @Field("location_id") String locationId,
            @Field("customer_id") String customerId,
            @Field("original_key") String originalKey,
            @Field("receipt_no") String receiptNo
    );
}
