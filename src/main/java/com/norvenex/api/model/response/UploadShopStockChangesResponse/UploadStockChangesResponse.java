package com.norvenex.api.model.response.UploadShopStockChangesResponse;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer {"result": {..., "Status": 1}, "error": ""}, as Gson reads it.
 */
public class UploadStockChangesResponse {

    private Result result;
    private String error;

    public Result getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    /**
     * The answer's result: its status, 1 when the server did what was asked.
     */
    public static class Result {
        @SerializedName("Status")
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
