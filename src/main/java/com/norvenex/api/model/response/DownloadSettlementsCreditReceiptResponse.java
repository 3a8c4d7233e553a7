/*
 * A mutable pair holding the invoice's remaining credit and its list of settlements, filled
 * through setters.
 */
package com.norvenex.api.model.response;

import com.norvenex.adapter.CreditSettlementAdapter;

import java.util.ArrayList;

/**
 * A credit receipt's settlements and the credit left on its invoice.
 */
public class DownloadSettlementsCreditReceiptResponse {
    /**
     * Defaults to 0.0 when it is never set.
     */
    private double invoiceCreditBalance;
    /**
     * Stays null until set. The getter returns the stored list itself, so changes made through it
     * show in this object.
     */
    private ArrayList<CreditSettlementAdapter> creditSettlementAdapterList;

    public double getInvoiceCreditBalance() {
        return invoiceCreditBalance;
    }

    public void setInvoiceCreditBalance(double invoiceCreditBalance) {
        this.invoiceCreditBalance = invoiceCreditBalance;
    }

    public ArrayList<CreditSettlementAdapter> getCreditSettlementAdapterList() {
        return creditSettlementAdapterList;
    }

    public void setCreditSettlementAdapterList(ArrayList<CreditSettlementAdapter> creditSettlementAdapterList) {
        this.creditSettlementAdapterList = creditSettlementAdapterList;
    }
}
