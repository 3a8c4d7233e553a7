package com.norvenex.models;

/**
 * A payment gateway a payment method can go through: its code and shown name.
 */
public class PaymentGateway {
    public String pgCode;
    public String pgName;
}
