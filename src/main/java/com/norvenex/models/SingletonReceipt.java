package com.norvenex.models;

/**
 * Holds the current receipt, the one the sale screen fills and the payment settles.
 */
public class SingletonReceipt {

    private static SingletonReceipt instance;
    private final Receipt1 receipt = new Receipt1();

    public static SingletonReceipt getInstance() {
        if (instance == null) instance = new SingletonReceipt();
        return instance;
    }

    public Receipt1 getReceipt() {
        return receipt;
    }
}
