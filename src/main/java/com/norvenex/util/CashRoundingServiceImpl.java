package com.norvenex.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds to a multiple of the interval with id 1..9 (0.05, 0.10, 0.25, 0.50, 1, 5, 10, 50, 100) by
 * rule 1 (nearest, halves up), 2 (up) or 3 (down); other ids leave the amount as it is. The
 * whole-unit intervals also let the cashier round by hand (manualRoundingIntervalIds).
 */
public class CashRoundingServiceImpl implements CashRoundingService {

    private static final double[] INTERVALS = {0.05, 0.10, 0.25, 0.50, 1, 5, 10, 50, 100};
    public static final int[] manualRoundingIntervalIds = {5, 6, 7, 8, 9};

    @Override
    public int roundCashJapanCurrency(int amount, int intervalId, int ruleId) {
        return (int) roundCashCommonCurrency(amount, intervalId, ruleId);
    }

    @Override
    public double roundCashCommonCurrency(double amount, int intervalId, int ruleId) {
        if (intervalId < 1 || intervalId > INTERVALS.length) return amount;
        BigDecimal interval = BigDecimal.valueOf(INTERVALS[intervalId - 1]);
        RoundingMode mode = ruleId == 2 ? RoundingMode.CEILING : ruleId == 3 ? RoundingMode.FLOOR : RoundingMode.HALF_UP;
        return BigDecimal.valueOf(amount).divide(interval, 0, mode).multiply(interval).doubleValue();
    }
}
