/*
 * An immutable record of public fields, each set once by the constructor.
 */
package com.norvenex.api.model.response;

/**
 * One record of a customer's purchase history as the server answers it.
 */
public class DownloadCustomerHistoryRecord {
    public final String customer_id;
    public final String first_receipt_date;
    public final String last_receipt_date;
    /**
     * The receipt count and total spend are kept as text, as given; only the loyalty points are
     * numeric.
     */
    public final String no_of_receipts;
    public final String total_spendings;
    public final double customer_loyalty_points;

    /**
     * Arguments follow the field order. The first five are Strings, so a swap compiles without
     * notice.
     */
    public DownloadCustomerHistoryRecord(String customer_id, String first_receipt_date, String last_receipt_date,
                                         String no_of_receipts, String total_spendings, double customer_loyalty_points) {
        this.customer_id = customer_id;
        this.first_receipt_date = first_receipt_date;
        this.last_receipt_date = last_receipt_date;
        this.no_of_receipts = no_of_receipts;
        this.total_spendings = total_spendings;
        this.customer_loyalty_points = customer_loyalty_points;
    }
}
