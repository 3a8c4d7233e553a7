package com.norvenex.util;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.norvenex.adapter.PaymentAdapter;
import com.norvenex.models.Customer1;
import com.norvenex.models.MainInvoiceId;

import java.util.ArrayList;

/**
 * Static look-ups over the last opened DataBase: invoice numbers, customers, the receipt's payments.
 */
public class DataBase2 {

    /** The next sale's invoice number: INV-n after n saved sales. */
    public static MainInvoiceId makeMainInvoiceNumber() {
        return new MainInvoiceId("INV-" + (countSales("!=") + 1));
    }

    /** The next advance payment's number: ADV-n after n saved advances. */
    public static MainInvoiceId makeTempInvoiceNumber() {
        return new MainInvoiceId("ADV-" + (countSales("=") + 1));
    }

    /** Sales whose processing type is (=) or is not (!=) the advance type 9 (PaymentDialog.CUSTOMER_ORDER_ADVANCE). */
    private static long countSales(String op) {
        return DatabaseUtils.longForQuery(DataBase.getInstance().getReadableDatabase(), "SELECT COUNT(*) FROM sale WHERE processing_type " + op + " ?",
                new String[]{"9"});
    }

    /** The customer with this code, or null when there is none. */
    public static Customer1 getCustomerByCode(String code) {
        try (Cursor c = DataBase.getInstance().getReadableDatabase().rawQuery("SELECT customer_id, first_name, email, phone, loyalty_points FROM customer WHERE customer_id = ?",
                new String[]{code == null ? "" : code})) {
            return c.moveToFirst() ? new Customer1(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getDouble(4)) : null;
        }
    }

    /** Every payment row of the receipt being paid, rounding and surcharge rows included. */
    public static ArrayList<PaymentAdapter> getAllTempPaymentMethods() {
        return DataBase.getInstance().getTempPaymentListForPrint();
    }

    /** The customer order with this main invoice number (null when there is none). */
    public static com.norvenex.models.OpenBillReceipt getCOByMainInvoiceNumber(String mainInvoiceNumber) {
        return DataBase.getInstance().getOpenBill(mainInvoiceNumber, true);
    }

    /** The hold bill or KOT with this main invoice number (null when there is none). */
    public static com.norvenex.models.OpenBillReceipt getKOTByMainInvoiceNumber(String mainInvoiceNumber) {
        return DataBase.getInstance().getOpenBill(mainInvoiceNumber, false);
    }
}
