/*
 * Sync state codes; UploadTimeCardsClockingLogs sets failed before sending, uploaded once
 * accepted.
 */
package com.norvenex.models;

public class DataSyncStatus {
    public static final int NEW_RECORD = 0;
    public static final int UPLOADED_RECORD = 1;
    public static final int UPLOAD_FAILED_RECORD = 2;
}
