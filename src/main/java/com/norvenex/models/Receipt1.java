package com.norvenex.models;

import com.norvenex.adapter.PaymentAdapter;
import com.norvenex.util.Constant;
import com.norvenex.util.ProfileData;
import com.norvenex.util.Utility;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A receipt being rung up: its cart items and their total, its customer, and once paid its payments.
 */
public class Receipt1 {

    private final ArrayList<CartItem> items = new ArrayList<>();
    private final ReceiptWrapper receiptWrapper = new ReceiptWrapper();
    private Customer1 customer;
    private ArrayList<PaymentAdapter> paymentMethodList;
    private double receiptPaidValue;

    public Receipt1() {
        clear();
    }

    public ArrayList<CartItem> getItems() {
        return items;
    }

    public void addItem(CartItem item) {
        items.add(item);
    }

    /**
     * Empties the receipt for the next sale, with the walk-in customer.
     */
    public void clear() {
        items.clear();
        customer = new Customer1(Constant.DEFAULT_CUSTOMER_TYPE, "", "", "", 0);
        paymentMethodList = new ArrayList<>();
        receiptPaidValue = 0;
    }

    public Customer1 getCustomer() {
        return customer;
    }

    public void setCustomer(Customer1 customer) {
        this.customer = customer;
    }

    /**
     * 1 for an order from an e-commerce channel; the sale screen's receipts are not.
     */
    public int getEComChannelWiseOrder() {
        return 0;
    }

    public ArrayList<PaymentAdapter> getPaymentMethodList() {
        return paymentMethodList;
    }

    public void setPaymentMethodList(ArrayList<PaymentAdapter> paymentMethodList) {
        this.paymentMethodList = paymentMethodList;
    }

    public double getReceiptPaidValue() {
        return receiptPaidValue;
    }

    public void setReceiptPaidValue(double receiptPaidValue) {
        this.receiptPaidValue = receiptPaidValue;
    }

    public ReceiptWrapper getReceiptWrapper() {
        return receiptWrapper;
    }

    /**
     * The receipt's totals.
     */
    public class ReceiptWrapper {
        public double getReceiptGrandTotal() {
            double total = 0;
            for (CartItem item : items) total += item.qty * item.price;
            return Utility.round(total, ProfileData.getInstance().getDecimalPlaces());
        }
    }

    /**
     * One cart line: a product with its quantity and unit price.
     */
    public static class CartItem {
        public final String productCode;
        public final String name;
        public final double qty;
        public final double price;

        public CartItem(String productCode, String name, double qty, double price) {
            this.productCode = productCode;
            this.name = name;
            this.qty = qty;
            this.price = price;
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "%s  %.3f x %.2f", name, qty, price);
        }
    }
}
