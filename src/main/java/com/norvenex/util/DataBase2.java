package com.norvenex.util;

import com.norvenex.models.OpenBillReceipt;

/**
 * Static look-ups on the last opened DataBase.
 */
public class DataBase2 {

    /** The customer order with this main invoice number (null when there is none). */
    public static OpenBillReceipt getCOByMainInvoiceNumber(String mainInvoiceNumber) {
        return DataBase.getInstance().getOpenBill(mainInvoiceNumber, true);
    }

    /** The hold bill or KOT with this main invoice number (null when there is none). */
    public static OpenBillReceipt getKOTByMainInvoiceNumber(String mainInvoiceNumber) {
        return DataBase.getInstance().getOpenBill(mainInvoiceNumber, false);
    }
}
