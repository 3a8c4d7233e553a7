/*
 * Lets the cashier type a rounded amount in the selected currency: the base-currency amount is
 * divided by the rate for display, and the typed value is multiplied by the rate again before it
 * reaches onRound. Only amounts above zero are accepted; otherwise the dialog stays open with an
 * error.
 */
package com.norvenex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvenex.util.Utility;
import com.smartsell.sale.R;

import java.util.Locale;

/**
 * Asks the rounded amount to take, shown and typed in the selected currency; onRound gets it in
 * the base currency (typed amount times the currency's rate).
 */
public abstract class ManualRoundDialog extends Dialog {

    private static final String TAG = "ManualRoundDialog";
    /**
     * availableAmount is in the base currency; alternativeValue is the rate that turns one unit of
     * the selected currency into base currency.
     */
    private final double availableAmount, alternativeValue;
    private EditText amount;
    private Button ok;

    public ManualRoundDialog(Context context, double availableAmount, double alternativeValue) {
        super(context);
        this.availableAmount = availableAmount;
        this.alternativeValue = alternativeValue;
    }

    public abstract void onRound(double round);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_round_dialog);
        setTitle(R.string.manual_round_title);
        findViews();
        // At 150.00 available and rate 1.5 the field starts at 100.00; Locale.ENGLISH keeps a dot
        // as the decimal separator.
        amount.setText(String.format(Locale.ENGLISH, "%.2f", availableAmount / alternativeValue));
        // Selecting the suggested value lets the first keystroke replace it.
        amount.selectAll();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double typed = Utility.getNumuricString(amount.getText().toString());
                // Rejects zero and negative amounts and keeps the dialog open.
                if (typed <= 0) {
                    amount.setError(getContext().getString(R.string.payment_dialogs_invalid));
                    return;
                }
                Log.d(TAG, "_onClick_ " + typed);
                dismiss();
                // Typing 90.00 at rate 1.5 passes 135.0 to onRound.
                onRound(typed * alternativeValue);
            }
        });
    }

    private void findViews() {
        amount = findViewById(R.id.manual_round_amount);
        ok = findViewById(R.id.manual_round_ok);
    }
}
