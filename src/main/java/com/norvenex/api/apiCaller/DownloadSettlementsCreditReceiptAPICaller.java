/*
 * Shows a progress dialog when startDownload begins and dismisses it at the start of either
 * callback, so it stays up for the whole round trip through CreditReceiptSettlementsController.
 * The request combines the constructor values with the app key and location ID read from
 * ProfileData when startDownload runs. On a Status of 1, the result object is mapped into a
 * DownloadSettlementsCreditReceiptResponse. That response holds the invoice credit balance and one
 * CreditSettlementAdapter per settlement record.
 */
package com.norvenex.api.apiCaller;

import android.content.Context;

import com.norvenex.adapter.CreditSettlementAdapter;
import com.norvenex.api.callback.CreditReceiptSettlementsDownloadCallBack;
import com.norvenex.api.controller.creditReceiptSettlements.CreditReceiptSettlementsController;
import com.norvenex.api.model.request.DownloadSettlementsRequest;
import com.norvenex.api.model.response.DownloadSettlementsCreditReceiptResponse;
import com.norvenex.dialog.SalesPlayProgressDialog;
import com.norvenex.util.CommonMethod;
import com.norvenex.util.ProfileData;
import com.smartsell.sale.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the credit settlements for one receipt, identified by customer, original terminal key
 * and receipt number. Subclasses get success() or failed().
 */
public abstract class DownloadSettlementsCreditReceiptAPICaller implements CreditReceiptSettlementsDownloadCallBack {


    private Context context;

    private String originalTerminalKey;
    private String receiptNo;

    private String action;
    private String customerID;

    /**
     * Created once per caller with the constructor's context and shown again on each
     * startDownload.
     */
    private SalesPlayProgressDialog salesPlayProgressDialog;


    public DownloadSettlementsCreditReceiptAPICaller(Context context, String action, String customerID, String originalTerminalKey, String receiptNo) {
        this.context = context;
        this.action = action;
        this.customerID = customerID;
        this.originalTerminalKey = originalTerminalKey;
        this.receiptNo = receiptNo;
        salesPlayProgressDialog = new SalesPlayProgressDialog(context);
    }

    public void startDownload(){
        // Shown before the request is queued, so only a later onSuccess or OnFailure closes it.
        salesPlayProgressDialog.show();
        startAPI();
    }

    private void startAPI(){
        DownloadSettlementsRequest requestBody = setData();
        new CreditReceiptSettlementsController(this).start(requestBody);
    }

    /**
     * ProfileData is read here, at request time, not in the constructor.
     */
    private DownloadSettlementsRequest setData(){
        DownloadSettlementsRequest downloadSettlementsRequest = new DownloadSettlementsRequest();
        downloadSettlementsRequest.setAction(action);
        downloadSettlementsRequest.setAppKey(ProfileData.getInstance().getAppKey());
        downloadSettlementsRequest.setLocationID(ProfileData.getInstance().getLocationID());
        downloadSettlementsRequest.setCustomerID(customerID);
        downloadSettlementsRequest.setCustomerReceiptOriginalKey(originalTerminalKey);
        downloadSettlementsRequest.setCustomerReceiptNumber(receiptNo);
        return downloadSettlementsRequest;
    }

    @Override
    public void onSuccess(String body) {
        // Dismissed before the body is checked, so the dialog also closes when parsing fails or
        // Status is not 1.
        salesPlayProgressDialog.dismiss();
        if (body != null){
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    JSONObject result = jsonObject.getJSONObject("result");
                    // Fails the parse when the response has no "error" field
                    jsonObject.getString("error");
                    // A parse error or a Status other than 1 ends in failed().
                    if (result.getInt("Status") == 1){
                        try {
                            System.out.println(result);
                            success(setResponseDataToModel(result));
                        }catch (JSONException e){
                            failed();
                            e.printStackTrace();
                        }

                    } else {
                        failed();
                    }
                }catch (JSONException e){
                    failed();
                    e.printStackTrace();
                }
            }
        }


    /**
     * The invoice_credit_balance and the array are read before the loop, so a missing balance
     * fails the response even when the count is 0. The declared count bounds the loop. A count of
     * 2 with three records reads two. A count larger than the array makes getJSONObject throw,
     * which onSuccess turns into failed().
     */
    private DownloadSettlementsCreditReceiptResponse setResponseDataToModel(JSONObject object)throws JSONException{
        DownloadSettlementsCreditReceiptResponse creditReceiptResponse = new DownloadSettlementsCreditReceiptResponse();
        ArrayList<CreditSettlementAdapter> creditSettlementAdapterList = new ArrayList<>();

        int noOfCreditSettlementRecords =  object.getInt("credit_settlement_records_count");
        double invoiceCreditBalance = object.getDouble("invoice_credit_balance");
        JSONArray creditSettlementRecordsArray = object.getJSONArray("credit_settlement_records");

        for (int i =0; i<noOfCreditSettlementRecords; i++){
            JSONObject creditSettlementRecord = creditSettlementRecordsArray.getJSONObject(i);

            String terminal_key = creditSettlementRecord.getString("terminal_key");
            String customer_id = creditSettlementRecord.getString("customer_id");
            String invoice_main_number = creditSettlementRecord.getString("invoice_main_number");
            String settle_date = creditSettlementRecord.getString("settle_date");
            String settle_amount = creditSettlementRecord.getString("settle_amount");
            String payment_type = creditSettlementRecord.getString("payment_type");
            String settlement_id = creditSettlementRecord.getString("settlement_id");
            String original_key = creditSettlementRecord.getString("original_key");
            // Read as an int, unlike the other fields, which are kept as strings. A missing key in
            // any record throws and fails the whole response.
            int is_other_settlement_option = creditSettlementRecord.getInt("is_other_settlement_option");
            String other_option_type = creditSettlementRecord.getString("other_option_type");


            // The arguments follow the CreditSettlementAdapter constructor's order, not the order
            // the fields were read in, so any change here must keep that order.
            CreditSettlementAdapter creditSettlementAdapter = new CreditSettlementAdapter(
                    customer_id,
                    settle_amount,
                    settle_date,
                    payment_type,
                    terminal_key,
                    original_key,
                    settlement_id,
                    invoice_main_number,
                    is_other_settlement_option,
                    other_option_type
            );





            creditSettlementAdapterList.add(creditSettlementAdapter);
        }

        // The balance and list are set only after every record has parsed, so success never
        // receives a partial list.
        creditReceiptResponse.setInvoiceCreditBalance(invoiceCreditBalance);
        creditReceiptResponse.setCreditSettlementAdapterList(creditSettlementAdapterList);
        return creditReceiptResponse;
    }

    @Override
    public void OnFailure(String msg, int code) {
        // On a transport or HTTP failure, the dialog is dismissed and a toast shown before
        // failed() is called.
        salesPlayProgressDialog.dismiss();
        CommonMethod.showToast(context, R.string.download_settle_credit_receipt_api_internet_required);
        failed();
    }

    public abstract void success(DownloadSettlementsCreditReceiptResponse creditReceiptResponse);
    public abstract void failed();
}
