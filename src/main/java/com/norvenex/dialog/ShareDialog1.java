/*
 * Builds an AlertDialog that shows a receipt's text under a title made from the report type and
 * the bill's invoice number, with one Share button. Share sends the same text as plain text
 * through the system chooser, with the title as subject.
 */
package com.norvenex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.norvenex.models.OpenBillReceipt;
import com.norvenex.util.Constant;
import com.smartsell.sale.R;

/**
 * Shows a bill's text; Share hands it to another app through an ACTION_SEND share intent.
 */
public class ShareDialog1 extends AlertDialog {

    private static final String TAG = "ShareDialog1";

    public ShareDialog1(final Context context, OpenBillReceipt openBillReceipt, final String receiptText, int reportType) {
        super(context);
        // Only CUSTOMER_ORDER_REPORT_TYPE_TO_SHARE gets the customer-order title; any other
        // reportType is titled as a held bill. The invoice number fills the string's format
        // argument.
        final String subject = context.getString(reportType == Constant.CUSTOMER_ORDER_REPORT_TYPE_TO_SHARE
                ? R.string.share_dialog_customer_order : R.string.share_dialog_hold_bill, openBillReceipt.getMainInvoiceNumber());
        setTitle(subject);
        setMessage(receiptText);
        setButton(BUTTON_POSITIVE, context.getString(R.string.open_bills_item_dialog_layout_btn_share_order), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "share " + subject);
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, receiptText);
                // The chooser asks for the target app each time and reuses the subject as its
                // title.
                context.startActivity(Intent.createChooser(send, subject));
            }
        });
    }
}
