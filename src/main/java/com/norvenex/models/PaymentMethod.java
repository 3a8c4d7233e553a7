package com.norvenex.models;

/**
 * Payment method names as PaymentDialog selects them. Payment options store the card method as
 * "Card"; CommonMethod.convertCardToCreditCard turns it into cardPayment.
 */
public class PaymentMethod {
    public static final String cashPayment = "Cash";
    public static final String cardPayment = "Credit Card";
    public static final String chequePayment = "Cheque";
    public static final String creditPayment = "Credit";
    public static final String creditNotePayment = "Credit Note";
    public static final String pointsPayment = "Points";
    public static final String staffPayment = "Staff";
    public static final String voucher = "Voucher";
    public static final String multiPayment = "Multi Payment";
    public static final String cashBenefit = "Cash Benefit";
}
