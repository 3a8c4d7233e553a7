package com.norvenex.adapter;

/**
 * An alternative currency of the currency table: its code and its rate (base amount = amount x rate).
 */
public class AlternativeCurrencyAdapter {

    private final String code;
    private final double value;

    public AlternativeCurrencyAdapter(String code, double value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public double getValue() {
        return value;
    }
}
