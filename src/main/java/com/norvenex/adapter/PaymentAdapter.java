package com.norvenex.adapter;

/**
 * A payment row of a receipt being paid (payment_temp table) or of a saved advance payment.
 */
public class PaymentAdapter {

    private final String id;
    private final String type;
    private final double amount;
    private final double balance;
    private final String referance;
    /** The profile's default surcharge on a method without surcharge: the amount saved. */
    public double defaultSurchargeValue;
    public boolean isAdvance;

    public PaymentAdapter(String id, String type, double amount, double balance, String referance) {
        this.id = id;
        this.type = type;
        this.amount = amount;
        this.balance = balance;
        this.referance = referance;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }

    public double getBalance() {
        return balance;
    }

    public String getReferance() {
        return referance;
    }
}
