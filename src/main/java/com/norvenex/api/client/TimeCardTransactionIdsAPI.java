/*
 * Declares the Retrofit form POST that asks the server for a number of time-card transaction ids
 * and returns the raw answer body.
 */
package com.norvenex.api.client;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TimeCardTransactionIdsAPI {

    /**
     * requiredNoOfIds is an int and is sent in the form as its decimal text; the other fields are
     * sent as strings.
     */
    @FormUrlEncoded
    @POST("modules/timecards.php")
    Call<ResponseBody> generatingTimeCardsTransactionIds(
            @Field("action") String action,
            @Field("key_id") String key,
            @Field("location_id") String locationId,
            @Field("app_version") String appVersion,
            @Field("master_username") String masterUsername,
            @Field("username") String username,
            @Field("api_calling_from") String apiCallingFrom,
            @Field("required_no_of_ids") int requiredNoOfIds
    );
}
