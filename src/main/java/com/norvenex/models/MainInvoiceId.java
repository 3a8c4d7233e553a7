package com.norvenex.models;

/**
 * The invoice number DataBase2 makes for a receipt being paid.
 */
public class MainInvoiceId {

    private final String mainInvoiceNumber;

    public MainInvoiceId(String mainInvoiceNumber) {
        this.mainInvoiceNumber = mainInvoiceNumber;
    }

    public String getMainInvoiceNumber() {
        return mainInvoiceNumber;
    }
}
