package com.norvenex.models;

/**
 * A payment option (payment_option table): its method, cash rounding (interval and rule ids of
 * CashRoundingServiceImpl, and the payment name of the rounding row) and its surcharge percentage.
 */
public class PaymentOptionModel {

    private final String paymentMethod;
    private final int cashRoundingEnable;
    private final int cashRoundingIntervalId;
    private final int cashRoundingRuleId;
    private final String cashRoundingPaymentType;
    private final double surcharge;

    public PaymentOptionModel(String paymentMethod, int cashRoundingEnable, int cashRoundingIntervalId, int cashRoundingRuleId,
                              String cashRoundingPaymentType, double surcharge) {
        this.paymentMethod = paymentMethod;
        this.cashRoundingEnable = cashRoundingEnable;
        this.cashRoundingIntervalId = cashRoundingIntervalId;
        this.cashRoundingRuleId = cashRoundingRuleId;
        this.cashRoundingPaymentType = cashRoundingPaymentType;
        this.surcharge = surcharge;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public int getCashRoundingEnable() {
        return cashRoundingEnable;
    }

    public int getCashRoundingIntervalId() {
        return cashRoundingIntervalId;
    }

    public int getCashRoundingRuleId() {
        return cashRoundingRuleId;
    }

    public String getCashRoundingPaymentType() {
        return cashRoundingPaymentType;
    }

    /** Surcharge percentage of the paid amount. */
    public double getSurcharge() {
        return surcharge;
    }
}
