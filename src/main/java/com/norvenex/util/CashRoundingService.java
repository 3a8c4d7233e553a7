package com.norvenex.util;

/**
 * Cash rounding of a due amount by a rounding interval and rule (ids of CashRoundingServiceImpl).
 */
public interface CashRoundingService {

    int roundCashJapanCurrency(int amount, int intervalId, int ruleId);

    double roundCashCommonCurrency(double amount, int intervalId, int ruleId);
}
