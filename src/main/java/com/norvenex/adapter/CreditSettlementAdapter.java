/*
 * Holds one settlement record as immutable public fields, each set once in the constructor.
 */
package com.norvenex.adapter;

/**
 * One settlement of a credit receipt: an amount paid later against the receipt's invoice.
 */
public class CreditSettlementAdapter {
    public final String customer_id;
    /**
     * The amount and date are kept as the text passed in; nothing here parses or checks them.
     */
    public final String settle_amount;
    public final String settle_date;
    public final String payment_type;
    public final String terminal_key;
    public final String original_key;
    public final String settlement_id;
    public final String invoice_main_number;
    public final int is_other_settlement_option;
    public final String other_option_type;

    /**
     * The parameters follow the field order. Nine of the ten are Strings, so swapped arguments
     * still compile, and callers must keep the order.
     */
    public CreditSettlementAdapter(String customer_id, String settle_amount, String settle_date, String payment_type,
                                   String terminal_key, String original_key, String settlement_id,
                                   String invoice_main_number, int is_other_settlement_option, String other_option_type) {
        this.customer_id = customer_id;
        this.settle_amount = settle_amount;
        this.settle_date = settle_date;
        this.payment_type = payment_type;
        this.terminal_key = terminal_key;
        this.original_key = original_key;
        this.settlement_id = settlement_id;
        this.invoice_main_number = invoice_main_number;
        this.is_other_settlement_option = is_other_settlement_option;
        this.other_option_type = other_option_type;
    }
}
