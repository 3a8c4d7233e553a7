package com.norvenex.models;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A receipt being rung up: its cart items and their total.
 */
public class Receipt1 {

    private final ArrayList<CartItem> items = new ArrayList<>();
    private final ReceiptWrapper receiptWrapper = new ReceiptWrapper();

    public ArrayList<CartItem> getItems() {
        return items;
    }

    public void addItem(CartItem item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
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
            return total;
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
