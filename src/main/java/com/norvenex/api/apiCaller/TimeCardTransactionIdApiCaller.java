/*
 * Requests a number of time-card transaction IDs as soon as an instance is constructed. It sends
 * the fixed action GENERATE_TIMECARDS_IDS with the key, location, app version and requested count,
 * empty user names, and APP as the calling source. The reply reaches onSuccess or OnFailure
 * through TimeCardTransactionIdGenerateController, and both end in the subclass's onResponse. A
 * successful parse passes the result's unique_ids as strings; any failure passes an empty list.
 */
package com.norvenex.api.apiCaller;

import com.norvenex.api.callback.TimeCardTransactionIdsCallBack;
import com.norvenex.api.controller.TimeCardTransactionIdGenerateController.TimeCardTransactionIdGenerateController;
import com.norvenex.api.model.request.TimeCardTransactionIdRequest;
import com.norvenex.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TimeCardTransactionIdApiCaller implements TimeCardTransactionIdsCallBack {

    private final String apiKey;
    private final String deviceLocationId;
    private final int numberOfIds;
    private final String appVersion;

    public TimeCardTransactionIdApiCaller(String apiKey, String deviceLocationId, String appVersion, int numberOfIds) {
        this.apiKey = apiKey;
        this.appVersion = appVersion;
        this.deviceLocationId = deviceLocationId;
        this.numberOfIds = numberOfIds;
        // The request is sent during construction, after the final fields above are set, so the
        // request is built from the constructor arguments. Nothing outside the constructor starts
        // it.
        startAPI();
    }


    private void startAPI() {
        TimeCardTransactionIdRequest timeCardTransactionIdRequest = setDataForGeneratingTransactionIdRequest();
        new TimeCardTransactionIdGenerateController(this).start(timeCardTransactionIdRequest);
    }

    private TimeCardTransactionIdRequest setDataForGeneratingTransactionIdRequest() {
        TimeCardTransactionIdRequest timeCardTransactionIdRequest = new TimeCardTransactionIdRequest();
        timeCardTransactionIdRequest.setAction("GENERATE_TIMECARDS_IDS");
        timeCardTransactionIdRequest.setKey(apiKey);
        timeCardTransactionIdRequest.setLocationId(deviceLocationId);
        timeCardTransactionIdRequest.setAppVersion(appVersion);
        timeCardTransactionIdRequest.setMasterUsername("");
        timeCardTransactionIdRequest.setUsername("");
        timeCardTransactionIdRequest.setApiCallingFrom("APP");
        timeCardTransactionIdRequest.setRequiredNoOfIds(numberOfIds);

        return timeCardTransactionIdRequest;
    }

    @Override
    public void onSuccess(String body) {
        JSONObject jsonObject;
        try {
            // Any exception in parsing is caught here. In that case onResponse gets no IDs.
            jsonObject = new JSONObject(body);
            System.out.println("kkkkkkkkkkkkkkkkkkkkkkkkkkk" + jsonObject);
            JSONObject result = jsonObject.getJSONObject("result");
            JSONArray unique_idsArray = result.getJSONArray("unique_ids");
            // The array is turned back into JSON text and passed to Utility for conversion, so the
            // list order follows the server's array.
            List<String> uniqueIds = Utility.convertJsonArrayToList(unique_idsArray.toString());
            onResponse(uniqueIds);
        } catch (Exception e) {
            e.printStackTrace();
            onResponse(new ArrayList<String>());
        }
    }


    @Override
    public void OnFailure(String msg, int code) {
        // Failures are printed, and onResponse gets no IDs.
        System.out.println("boomm" + code);
        onResponse(new ArrayList<String>());
    }

    public abstract void onResponse(List<String> uniqueIds);
}
