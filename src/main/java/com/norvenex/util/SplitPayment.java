/*
 * Keeps the unpaid balance in the receipt's currency, and shows and asks for amounts in the
 * alternative one by dividing by alternativeValue. Each payment-option button opens a
 * NumberInputDialog. A confirmed amount goes to pay(), which records it through
 * dataBase.addPayment, lowers and rounds the balance, and calls the subclass hooks.
 */
package com.norvenex.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvenex.dialog.NumberInputDialog;
import com.norvenex.models.PaymentMethod;
import com.norvenex.models.PaymentOptionModel;
import com.smartsell.sale.R;

import java.util.ArrayList;

/**
 * The split-bill screen inside the payment dialog: the cashier picks a method, NumberInputDialog
 * asks the part's amount (in the chosen currency, capped at the balance), and the part becomes a
 * payment row. splitPayment() follows each part and finishSplitPayment() the part that pays the
 * balance; splitBack() returns to the payment screen.
 */
public abstract class SplitPayment implements View.OnClickListener {

    private static final String TAG = "SplitPayment";
    private final Context context;
    private final DataBase dataBase;
    private final int preReceiptProcessingType;
    private final String alternativeCurrency;
    private final double alternativeValue;
    /**
     * Read once at construction, so a change to the profile's decimal places during the split is
     * not seen.
     */
    private final int decimalPlaces = ProfileData.getInstance().getDecimalPlaces();
    /**
     * Holds each method once, in the order it was first paid; getSplitSelectedPaymentMethod
     * decides from it.
     */
    private final ArrayList<String> paidMethods = new ArrayList<>();
    private double balance;
    private double payAmount;
    /**
     * Cleared only by the back button; nothing here sets it again.
     */
    private boolean split = true;
    private TextView split_balance;
    private Button split_back;

    public SplitPayment(Context context, DataBase dataBase, int preReceiptProcessingType, String mainInvoiceNumber, LinearLayout splitWrapper,
                        double availableAmount, String alternativeCurrency, double alternativeValue, String userName, String table,
                        String orderType, String invoiceDateTime, double totalDiscount) {
        this.context = context;
        this.dataBase = dataBase;
        this.preReceiptProcessingType = preReceiptProcessingType;
        this.alternativeCurrency = alternativeCurrency;
        this.alternativeValue = alternativeValue;
        this.balance = availableAmount;
        Log.d(TAG, "split of " + mainInvoiceNumber + " " + availableAmount);
        loadResource(splitWrapper);
    }

    private void loadResource(LinearLayout splitWrapper) {
        // The wrapper is emptied first so that the split layout is not added beside earlier views.
        splitWrapper.removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.split_payment_layout, splitWrapper, true);
        split_balance = view.findViewById(R.id.split_balance);
        split_back = view.findViewById(R.id.split_back);
        split_back.setOnClickListener(this);
        LinearLayout methods = view.findViewById(R.id.split_methods);
        for (PaymentOptionModel option : dataBase.getPaymentOptionList(false)) {
            Button button = new Button(context);
            button.setText(option.getPaymentMethod());
            button.setOnClickListener(this);
            methods.addView(button);
        }
        showBalance();
    }

    private void showBalance() {
        // With balance 100, alternativeValue 4 and 2 places, this shows "25.00".
        split_balance.setText(context.getString(R.string.split_payment_balance, Utility.getDecimalPlaceString(decimalPlaces, balance / alternativeValue)));
    }

    @Override
    public void onClick(View view) {
        if (view == split_back) {
            split = false;
            splitBack();
            return;
        }
        // Any other click comes from a method button, whose label is the method name.
        final String method = CommonMethod.convertCardToCreditCard(((Button) view).getText().toString());
        // Balance 10, alternativeValue 3, 2 places: cap is 3.33. Typing 3.33 pays 10, where 3.33 *
        // 3 = 9.99 would leave 0.01 and never finish.
        final double cap = Utility.round(balance / alternativeValue, decimalPlaces);
        NumberInputDialog dialog = new NumberInputDialog(context, cap) {
            @Override
            public void clickDone(double value) {
                dismiss();
                // Zero or a negative entry only closes the dialog.
                if (value > 0) {
                    // the whole cap pays the whole balance, whatever the currency's rounding
                    pay(method, value >= cap ? balance : Utility.round(value * alternativeValue, decimalPlaces));
                }
            }
        };
        dialog.setTitle(method);
        dialog.setTxtDescription(alternativeCurrency);
        dialog.show();
    }

    private void pay(String method, double amount) {
        dataBase.addPayment(method, amount, 0.00, "", 0, 0, 0, "", 0.00, method, "-1", -1);
        payAmount = amount;
        // Rounding after each part keeps sums such as 10 - 3.33 - 6.67 at exactly 0 rather than a
        // tiny float remainder that would block finishing.
        balance = Utility.round(balance - amount, decimalPlaces);
        if (!paidMethods.contains(method)) paidMethods.add(method);
        showBalance();
        // splitPayment runs for every part, the last one included, and finishSplitPayment follows
        // once the balance reaches 0 or below.
        splitPayment();
        if (balance <= 0) finishSplitPayment();
    }

    public int getReceiptProcessingType() {
        return preReceiptProcessingType;
    }

    public int getSplitReceiptPreProcessingType() {
        return preReceiptProcessingType;
    }

    /** The one method of all parts, or multi payment. */
    public String getSplitSelectedPaymentMethod() {
        // With no part paid the list is empty, so this also returns multi payment.
        return paidMethods.size() == 1 ? paidMethods.get(0) : PaymentMethod.multiPayment;
    }

    public double getBalance() {
        return balance;
    }

    /** The last part's amount. */
    public double getPayAmount() {
        return payAmount;
    }

    /** Whether a part has been paid. */
    public boolean isSplitPayment() {
        return !paidMethods.isEmpty();
    }

    /** Whether the split screen is open. */
    public boolean isSplit() {
        return split;
    }

    public abstract void splitBack();

    public abstract void splitPayment();

    public abstract void finishSplitPayment();
}
