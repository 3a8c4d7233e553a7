/*
 * Holds one customer's id, first name, e-mail, phone and redeemable points as values fixed by the
 * constructor; Receipt1.clear builds the walk-in default with Constant.DEFAULT_CUSTOMER_TYPE as
 * id, empty texts and zero points.
 */
package com.norvenex.models;

/**
 * A customer of the customer table, with the loyalty points the customer can redeem.
 */
public class Customer1 {

    private final String customerId;
    private final String customerFirstName;
    private final String email;
    private final String phone;
    private final double loyaltyPoints;

    /**
     * Arguments are stored as given, nulls included; no getter substitutes a default.
     */
    public Customer1(String customerId, String customerFirstName, String email, String phone, double loyaltyPoints) {
        this.customerId = customerId;
        this.customerFirstName = customerFirstName;
        this.email = email;
        this.phone = phone;
        this.loyaltyPoints = loyaltyPoints;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerFirstName() {
        return customerFirstName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public double getLoyaltyPoints() {
        return loyaltyPoints;
    }
}
