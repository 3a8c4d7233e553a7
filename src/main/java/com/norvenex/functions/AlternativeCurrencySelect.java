/*
 * Builds a choice list from the bill's base currency followed by the database's enabled
 * alternative currencies, remembers the picked code and its rate in fields, and renders and prints
 * the bill with every amount divided by that rate. printBillItems reads those fields, so it prints
 * in whatever was last selected, or in the constructor's currency at rate 1 if nothing was. The
 * listener hears onPrintFinished when printing succeeds or fails, when no printer or bill is
 * available, and when the dialog is cancelled.
 */
package com.norvenex.functions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norvenex.adapter.AlternativeCurrencyAdapter;
import com.norvenex.adapter.ExternalPrinterAdapter;
import com.norvenex.models.OpenBillReceipt;
import com.norvenex.models.Receipt1;
import com.norvenex.printers.dantsu_printer.DantsuReceiptPrinter;
import com.norvenex.util.CommonMethod;
import com.norvenex.util.DataBase;
import com.smartsell.sale.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Asks in which currency to print a bill (the base one or an enabled alternative currency), then
 * prints its pre-bill in it on the receipt printer; the print type is the bill type.
 */
public class AlternativeCurrencySelect {

    private static final String TAG = "AlternativeCurrencySelect";
    private final Context context;
    private final String title, billType;
    private final OpenBillReceipt openBillReceipt;
    private AlternativeCurrencySelectListener listener;
    private String selectedCurrency;
    /**
     * Divisor for every printed amount; 1 means the base currency.
     */
    private double currencyRate = 1;

    public interface AlternativeCurrencySelectListener {
        void onCurrencySelected(String selectedCurrency, double currencyRate);

        void onPrintFinished();
    }

    public AlternativeCurrencySelect(Context context, String currency, String title, OpenBillReceipt openBillReceipt, String billType) {
        this.context = context;
        this.selectedCurrency = currency;
        this.title = title;
        this.openBillReceipt = openBillReceipt;
        this.billType = billType;
    }

    /** Lists the currencies; a choice goes to onCurrencySelected, backing out to onPrintFinished. */
    public void selectCurrencyDialog(AlternativeCurrencySelectListener alternativeCurrencySelectListener) {
        listener = alternativeCurrencySelectListener;
        final ArrayList<AlternativeCurrencyAdapter> currencies = new DataBase(context).getEnabledAlternativeCurrency();
        // One slot more than the alternatives because index 0 holds the base currency, so dialog
        // index i maps to currencies.get(i - 1) for every i of 1 or more.
        final String[] codes = new String[currencies.size() + 1];
        codes[0] = selectedCurrency;
        for (int i = 0; i < currencies.size(); i++) codes[i + 1] = currencies.get(i).getCode();
        new AlertDialog.Builder(context).setTitle(title).setItems(codes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedCurrency = codes[which];
                // Example: with one alternative of rate 4, picking index 1 sets the rate to 4, so
                // a 10.00 price later prints as 2.50.
                currencyRate = which == 0 ? 1 : currencies.get(which - 1).getValue();
                listener.onCurrencySelected(selectedCurrency, currencyRate);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Backing out without a choice still ends the flow through onPrintFinished, so the
                // caller hears back on every path.
                listener.onPrintFinished();
            }
        }).show();
    }

    /** The bill's text with its amounts in the selected currency. */
    public String getBillText() {
        StringBuilder text = new StringBuilder(title).append('\n').append(openBillReceipt).append('\n');
        for (Receipt1.CartItem item : openBillReceipt.getItems()) {
            // Locale.US forces a dot as the decimal separator whatever the device locale; quantity
            // keeps three decimals, the converted unit price two.
            text.append(String.format(Locale.US, "%s  %.3f x %.2f\n", item.name, item.qty, item.price / currencyRate));
        }
        // The total is OpenBillReceipt.getTotal, the unrounded sum of qty times price, converted
        // with the same rate.
        return text.append(String.format(Locale.US, "TOTAL %s %.2f", selectedCurrency, openBillReceipt.getTotal() / currencyRate)).toString();
    }

    public void printBillItems() {
        ExternalPrinterAdapter printer = new DataBase(context).getReceiptPrinter();
        Log.d(TAG, "printBillItems " + openBillReceipt + " in " + selectedCurrency);
        // With no receipt printer configured or no bill, a failure toast is shown and the listener
        // is still told printing finished.
        if (printer == null || openBillReceipt == null) {
            CommonMethod.showToast(context, R.string.dantsu_receipt_printer_printer_con_fail);
            printFinished();
            return;
        }
        // The bill goes as a single text block; Integer.parseInt needs billType to be numeric
        // text, otherwise a NumberFormatException is thrown before printing starts.
        new DantsuReceiptPrinter(context, printer, Collections.singletonList(getBillText()), 0, null, null, Integer.parseInt(billType)) {
            @Override
            public void printSuccess() {
                // Success and failure both end in printFinished.
                printFinished();
            }

            @Override
            public void printUnSuccess() {
                printFinished();
            }
        }.print();
    }

    /**
     * Guarded because printBillItems can run without selectCurrencyDialog ever having set a
     * listener.
     */
    private void printFinished() {
        if (listener != null) listener.onPrintFinished();
    }
}
