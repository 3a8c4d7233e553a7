/*
 * Shows payment totals and the payments made on the given secondary display. Total, surcharge and
 * amount saved are kept in fields so each setter redraws the whole totals line with the latest
 * values of the others. Payments are redrawn from the list passed on each call. Every amount is
 * formatted with the profile's decimal places.
 */
package com.norvenex.dualDisplay;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;
import android.widget.TextView;

import com.norvenex.adapter.PaymentAdapter;
import com.norvenex.util.ProfileData;
import com.norvenex.util.Utility;
import com.smartsell.sale.R;

import java.util.ArrayList;

/**
 * The customer's screen on a second display during payment: the total with its surcharge, the
 * amount saved and the payments made.
 */
public class DualDisplayManager extends Presentation {

    private TextView dual_totals;
    private TextView dual_payments;
    /**
     * Excludes the surcharge; showTotals adds the two for the grand total.
     */
    private double total;
    private double surcharge;
    private double amountSaved;

    /**
     * The views are bound here, so the setters can be called before the presentation is shown.
     */
    public DualDisplayManager(Context context, Display display) {
        super(context, display);
        setContentView(R.layout.dual_display);
        findViews();
    }

    private void findViews() {
        dual_totals = findViewById(R.id.dual_totals);
        dual_payments = findViewById(R.id.dual_payments);
    }

    /**
     * Changing the surcharge alone still redraws the grand total: total 100 with surcharge 5 shows
     * 105.00 and 5.00 at two decimal places.
     */
    public void setSurcharge(double surcharge) {
        this.surcharge = surcharge;
        showTotals();
    }

    public void setTotal(double total, double surcharge) {
        this.total = total;
        this.surcharge = surcharge;
        showTotals();
    }

    public void setAmountSaved(double amountSaved) {
        this.amountSaved = amountSaved;
        showTotals();
    }

    public void setPayment(ArrayList<PaymentAdapter> payments) {
        StringBuilder text = new StringBuilder();
        for (PaymentAdapter p : payments) text.append(p.getType()).append("  ").append(format(p.getAmount())).append('\n');
        // Trimming drops the newline after the last payment; an empty list clears the text.
        dual_payments.setText(text.toString().trim());
    }

    private void showTotals() {
        dual_totals.setText(getContext().getString(R.string.dual_display_totals, format(total + surcharge), format(surcharge), format(amountSaved)));
    }

    private static String format(double value) {
        return Utility.getDecimalPlaceString(ProfileData.getInstance().getDecimalPlaces(), value);
    }
}
