/*
 * Shared constants for the payment code: integer transaction status codes, transaction and tender
 * type names, a log tag, string keys for error, transaction and authorization fields, and dialog
 * keys. The status codes are the consecutive values 100 to 103. Fields from LOG_TAG onward are
 * static but not final, so any code can reassign them at runtime.
 */
package com.norvenex.payment.util;

public class Constant {
    public static final int TRANSACTION_SUCCESSED = 100;
    public static final int TRANSACTION_FAILURE = 101;
    public static final int TRANSACTION_TIMEOOUT = 102;
    public static final int TRANSACTION_STATUS = 103;

    public static final String TRANS_TYPE_SALE = "SALE";
    public static final String TRANS_TYPE_RETURN = "RETURN";
    public static final String TRANS_TYPE_VOID = "VOID";
    public static final String TRANS_TYPE_ADJUST = "ADJUST";


    public static final String TENDER_TYPE_CREDIT = "CREDIT";
    public static final String TENDER_TYPE_EBT_FOODSTAMP = "EBT_FOODSTAMP";
    public static final String TENDER_TYPE_EBT_CASHBENEFIT = "EBT_CASHBENEFIT";

    /**
     * NetClient logs under this tag.
     */
    public static String LOG_TAG = "POS_LOG";
    /**
     * Holds 100, the same value as TRANSACTION_SUCCESSED; the two are separate constants and are
     * compared only against their own kind of value.
     */
    public static int PERMISSION_CODE = 100;
    public static String CONN_FAIL = "WalleeConnFail";
    public static String BATCH_TYPE = "BATCHCLOSE";

    public static String ERR_CODE = "errorCode";
    public static String ERR_TEXT = "errorText";
    public static String TRX_RESULT = "trxResult";
    public static String TRX_SYNC_NUM = "trxSyncNumber";
    public static String TRANS_REF_NUM = "transactionRefNumber";

    public static String EP2AUTH_RESULT = "ep2AuthResult";
    public static String EP2AUTH_CODE = "ep2AuthCode";
    public static String EP2AUTH_RES_CODE = "ep2AuthResponseCode";

    public static final String DIALOG_MESSAGE = "Message";
    public static final String DIALOG_TITLE = "Title";

}
