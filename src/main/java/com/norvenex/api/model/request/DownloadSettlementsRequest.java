/*
 * A mutable holder of the six values CreditReceiptSettlementsController sends. It is filled
 * through setters before start is called, and any field never set stays null.
 */
package com.norvenex.api.model.request;

/**
 * The fields of a credit-receipt settlements request.
 */
public class DownloadSettlementsRequest {
    private String action;
    /**
     * Sent under the form field key_id.
     */
    private String appKey;
    private String locationID;
    private String customerID;
    /**
     * Sent as original_key; customerReceiptNumber is sent as receipt_no.
     */
    private String customerReceiptOriginalKey;
    private String customerReceiptNumber;

    /**
     * The controller passes these getters in the order action, app key, location, customer,
     * original key, receipt number, which matches the API's parameter order.
     */
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getCustomerReceiptOriginalKey() {
        return customerReceiptOriginalKey;
    }

    public void setCustomerReceiptOriginalKey(String customerReceiptOriginalKey) {
        this.customerReceiptOriginalKey = customerReceiptOriginalKey;
    }

    public String getCustomerReceiptNumber() {
        return customerReceiptNumber;
    }

    public void setCustomerReceiptNumber(String customerReceiptNumber) {
        this.customerReceiptNumber = customerReceiptNumber;
    }
}
