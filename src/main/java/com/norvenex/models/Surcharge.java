package com.norvenex.models;

/**
 * The surcharge on a payment: its value and the payment name of its row.
 */
public class Surcharge {

    private final double value;
    private final String paymentType;

    public Surcharge(double value, String paymentType) {
        this.value = value;
        this.paymentType = paymentType;
    }

    public double getValue() {
        return value;
    }

    public String getPaymentType() {
        return paymentType;
    }
}
