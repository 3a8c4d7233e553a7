/*
 * Builds a customer-history request from the given action and customer ID plus the app key and
 * location ID held in ProfileData, and hands it to DownloadCustomerHistoryController. The reply
 * comes back through onSuccess or OnFailure, and the subclass's success or failed is called from
 * there. On success the result object's records become a list of DownloadCustomerHistoryRecord
 * objects. A null body, a parse error, a missing result or error field, or a Status other than 1
 * calls failed(). A transport failure shows a toast first and then calls failed().
 */
package com.norvenex.api.apiCaller;

import android.content.Context;
import android.util.Log;

import com.norvenex.api.callback.CustomerHistoryDownloadCallBack;
import com.norvenex.api.controller.customerHistory.DownloadCustomerHistoryController;
import com.norvenex.api.model.request.DownloadCustomerHistoryRequest;
import com.norvenex.api.model.response.DownloadCustomerHistoryRecord;
import com.norvenex.util.CommonMethod;
import com.norvenex.util.ProfileData;
import com.smartsell.sale.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DownloadCustomerHistoryAPICaller implements CustomerHistoryDownloadCallBack {

    private static final String TAG = "DownloadCustomerHistory";

    private String action;
    /**
     * Used only for the toast in OnFailure.
     */
    private Context context;

    private String customerId;

    public DownloadCustomerHistoryAPICaller(Context _context, String _action, String _customerId){
        context = _context;
        action = _action;
        customerId = _customerId;
    }

    /**
     * Each call builds a new request and a new controller, so the same caller can start more than
     * one download.
     */
    public void startDownload(){
        startAPI();
    }

    private void startAPI(){
        DownloadCustomerHistoryRequest downloadCustomerHistoryRequest = setData();
        new DownloadCustomerHistoryController(this).start(downloadCustomerHistoryRequest);
    }


    /**
     * ProfileData is read when the request is built, so the app key and location ID are the ones
     * current when startDownload runs, not when the caller was constructed.
     */
    private DownloadCustomerHistoryRequest setData(){
        DownloadCustomerHistoryRequest downloadCustomerHistoryRequest =new DownloadCustomerHistoryRequest();
        downloadCustomerHistoryRequest.setAction(action);
        downloadCustomerHistoryRequest.setKeyId(ProfileData.getInstance().getAppKey());
        downloadCustomerHistoryRequest.setLocationId(ProfileData.getInstance().getLocationID());
        downloadCustomerHistoryRequest.setCustomerId(customerId);

        return downloadCustomerHistoryRequest;
    }

    @Override
    public void onSuccess(String body) {
        if (body != null) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                JSONObject result = jsonObject.getJSONObject("result");
                // Fails the parse when the response has no "error" field
                jsonObject.getString("error");
                if (result.getInt("Status") == 1) {
                    // Errors while mapping the records are caught here, apart from errors in the
                    // outer response shape, but both end in failed().
                    try {
                        System.out.println(result);
                        success(setResponseDataToModel(result));
                    } catch (JSONException e) {
                        failed();
                        e.printStackTrace();
                    }
                } else {
                    failed();
                }
            } catch (JSONException e) {
                failed();
                e.printStackTrace();
            }
        } else {
            failed();
        }
    }

    private List<DownloadCustomerHistoryRecord> setResponseDataToModel(JSONObject object)throws JSONException{
        List<DownloadCustomerHistoryRecord> customerHistoryRecords = new ArrayList<>();

        // The declared count, not the array length, bounds the loop. With a count of 2 and a
        // three-element array, only the first two records are read. With a count of 3 and two
        // elements, getJSONObject(2) throws, and onSuccess turns that into failed().
        int customerHistoryRecordsCount = object.getInt("customer_history_records_count");
        JSONArray customerHistoryRecordsArray = object.getJSONArray("customer_history_records");

        Log.d(TAG, "_customer_history_records_ "+ customerHistoryRecordsArray );
        for (int i =0; i<customerHistoryRecordsCount ;i++){
            JSONObject customerHistoryRecord = customerHistoryRecordsArray.getJSONObject(i);

            // A missing key in any record throws JSONException. The whole download then fails, so
            // success never gets a partial list.
            String customer_id = customerHistoryRecord.getString("customer_id");
            String first_receipt_date = customerHistoryRecord.getString("first_receipt_date");
            String last_receipt_date = customerHistoryRecord.getString("last_receipt_date");
            String no_of_receipts = customerHistoryRecord.getString("no_of_receipts");
            String total_spendings = customerHistoryRecord.getString("total_spendings");
            double customer_loyalty_points = customerHistoryRecord.getDouble("customer_loyalty_points");

            DownloadCustomerHistoryRecord downloadCustomerHistoryRecord =
                    new DownloadCustomerHistoryRecord(
                            customer_id,
                            first_receipt_date,
                            last_receipt_date,
                            no_of_receipts,
                            total_spendings,
                            customer_loyalty_points
                    );

            customerHistoryRecords.add(downloadCustomerHistoryRecord);
        }
        return customerHistoryRecords;
    }


    @Override
    public void OnFailure(String msg, int code) {
        // The message and code from the controller are not used; the same toast is shown for every
        // failure, before failed().
        CommonMethod.showToast(context, R.string.download_customer_history_api_internet_required);
        failed();
    }
    public abstract void success(List<DownloadCustomerHistoryRecord> downloadCustomerHistoryRecordList);
    public abstract void failed();
}
