package com.norvenex.util;

import com.norvenex.models.Customer1;

/**
 * Values of the receipt being paid: its customer, whose loyalty points are redeemed.
 */
public class ReceiptDynamicData {

    private static ReceiptDynamicData instance;
    private String customerId = Constant.DEFAULT_CUSTOMER_TYPE;

    public static ReceiptDynamicData getInstance() {
        if (instance == null) instance = new ReceiptDynamicData();
        return instance;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /** The loyalty points of the receipt's customer. */
    public double getRedeemPoint() {
        Customer1 customer = DataBase2.getCustomerByCode(customerId);
        return customer == null ? 0 : customer.getLoyaltyPoints();
    }
}
