/*
 * Collects card payment details and passes them to the subclass's confirm only when the card
 * number is not blank and the expiry month and year parse into range. onCreate inflates the
 * layout, binds the fields through findViews and installs the confirm listener, so the fields are
 * null before the dialog is created. The dialog dismisses itself before calling confirm, so
 * confirm runs with this dialog already closed.
 */
package com.norvenex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.smartsell.sale.R;

/**
 * Takes a card's details (number, expiry, type, reference and amount in the given currency) and
 * hands them to confirm.
 */
public abstract class CardDetailsDialog extends Dialog {

    /**
     * Shown as the amount field's hint, naming the currency the value is typed in.
     */
    private final String currency;
    private EditText cardNo, expMonth, expYear, type, reference, value;
    private Button confirm;

    public CardDetailsDialog(Activity activity, String currency) {
        super(activity);
        this.currency = currency;
    }

    /**
     * Receives the trimmed card number and the parsed expiry; type, reference and value are passed
     * exactly as typed, untrimmed and unchecked.
     */
    public abstract void confirm(String cardNo, int expMonth, int expYear, String type, String reference, String value);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_details_dialog);
        setTitle(R.string.card_details_title);
        findViews();
        value.setHint(currency);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both are parsed up front, so a blank or non-numeric month or year becomes 0,
                // which the range check below rejects; month 13 or an empty year both fail there.
                int month = toInt(expMonth), year = toInt(expYear);
                if (cardNo.getText().toString().trim().isEmpty()) {
                    cardNo.setError(getContext().getString(R.string.payment_dialogs_invalid));
                } else if (month < 1 || month > 12 || year < 1) {
                    expMonth.setError(getContext().getString(R.string.payment_dialogs_invalid));
                } else {
                    dismiss();
                    CardDetailsDialog.this.confirm(cardNo.getText().toString().trim(), month, year, type.getText().toString(),
                            reference.getText().toString(), value.getText().toString());
                }
            }
        });
    }

    /**
     * Any text that is not a whole number, including empty and decimal input such as "3.5", yields
     * 0 instead of an exception.
     */
    private static int toInt(EditText e) {
        try {
            return Integer.parseInt(e.getText().toString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private void findViews() {
        cardNo = findViewById(R.id.card_no);
        expMonth = findViewById(R.id.card_exp_month);
        expYear = findViewById(R.id.card_exp_year);
        type = findViewById(R.id.card_type);
        reference = findViewById(R.id.card_reference);
        value = findViewById(R.id.card_value);
        confirm = findViewById(R.id.card_confirm);
    }
}
