/*
 * A mutable holder of the eight values of a time-card transaction ids request, set one by one.
 * Each value matches a form field of TimeCardTransactionIdsAPI.
 */
package com.norvenex.api.model.request;

/**
 * The strings stay null and the count stays 0 until they are set.
 */
public class TimeCardTransactionIdRequest {
    private String action;
    /**
     * Matches the key_id form field.
     */
    private String key;
    private String locationId;
    private String appVersion;
    private String masterUsername;
    private String username;
    /**
     * Matches the api_calling_from form field.
     */
    private String apiCallingFrom;
    /**
     * The number of ids to ask for. Because it is an int, an unset count is 0 rather than null.
     */
    private int requiredNoOfIds;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getMasterUsername() {
        return masterUsername;
    }

    public void setMasterUsername(String masterUsername) {
        this.masterUsername = masterUsername;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getApiCallingFrom() {
        return apiCallingFrom;
    }

    public void setApiCallingFrom(String apiCallingFrom) {
        this.apiCallingFrom = apiCallingFrom;
    }

    public int getRequiredNoOfIds() {
        return requiredNoOfIds;
    }

    public void setRequiredNoOfIds(int requiredNoOfIds) {
        this.requiredNoOfIds = requiredNoOfIds;
    }
}
