package com.norvenex.util;

public class Constant {
    public static final String PAX_SUCCESS = "000000";
    // "1945" turns on the open clock-in checks of the time clock
    public static final String cero = "1945";
    public static final String DEFAULT_CUSTOMER_TYPE = "COM1";
    // card terminal (Wallee) payments
    public static final String PG_WALLEE = "WALLEE";
    public static final String WALLEE_SUCCESS = "WalleeSuccess";

    // Weight/price-embedded barcodes: the feature id, and the barcode type whose embedded value is the quantity
    public static final String featureWeightEmbedded = "21";
    public static final int WEIGHT_EMBEDDED = 1;
    // printer role (printer table printer_type) of the receipt printer
    public static final int receipts_printer = 1;
    // open bills: report types of a shared bill (also the pre-bill print types)
    public static final int CUSTOMER_ORDER_REPORT_TYPE_TO_SHARE = 3;
    public static final int HOLD_INVOICE_REPORT_TYPE_TO_SHARE = 5;

    // ---- Payment (PaymentDialog) ----
    public static final String featureMultiPayment = "12";
    // R.integer.loading_layout of the screen layouts that hide the payment dialog's keypad
    public static final int layout_normal = 1, layout_land = 2, layout_600_normal = 3, layout_820_normal = 4;
    public static final String PG_PAX = "PAX";
    public static final String PG_SKIP_PG = "SKIP_PG";
    // not "1945": card payments with gateways offer the entry that skips the gateway
    public static final String nineThreeFourPos = "0";
}
