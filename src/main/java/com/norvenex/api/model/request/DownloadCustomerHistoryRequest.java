/*
 * A plain mutable holder filled through setters. DownloadCustomerHistoryController reads each
 * getter to fill the matching form field.
 */
package com.norvenex.api.model.request;

/**
 * The fields of a customer-history request.
 */
public class DownloadCustomerHistoryRequest {
    private String action;
    /**
     * Sent under the form field key_id.
     */
    private String keyId;
    private String locationId;
    /**
     * Any field left unset stays null when start reads it.
     */
    private String customerId;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
