package com.norvenex.util;

public class Constant {
    public static final String PAX_SUCCESS = "000000";
    // "1945" turns on the open clock-in checks of the time clock
    public static final String cero = "1945";
    public static final String DEFAULT_CUSTOMER_TYPE = "COM1";
    // printer role (printer table printer_type) of the receipt printer
    public static final int receipts_printer = 1;
}
