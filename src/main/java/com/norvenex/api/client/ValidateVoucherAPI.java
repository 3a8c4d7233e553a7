/*
 * Declares two Retrofit POST calls to the same voucher-validation endpoint. One sends the values
 * as form-encoded fields and returns the raw response body. The other sends a
 * ValidateVoucherRequest object as the request body and lets the configured converter build an
 * UploadStockChangesResponse.
 */
package com.norvenex.api.client;

import com.norvenex.api.model.request.ValidateVoucherRequest;
import com.norvenex.api.model.response.UploadShopStockChangesResponse.UploadStockChangesResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ValidateVoucherAPI {


    @FormUrlEncoded
    @POST("modules/validate_shop_vouhcers.php")
    Call<ResponseBody> validateVoucher(
            @Field("action") String action,
            @Field("key_id") String key_id,
            @Field("location_id") String location_id,
            @Field("api_transaction_id") String api_transaction_id,
            @Field("voucher_code") String voucer_code,
            @Field("login_user") String login_user,
            @Field("api_calling_from") String api_calling_from
    );

    @POST("modules/validate_shop_vouhcers.php")
    Call<UploadStockChangesResponse> validateVoucher(@Body ValidateVoucherRequest body);

}
