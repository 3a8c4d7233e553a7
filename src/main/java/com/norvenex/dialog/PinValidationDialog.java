/*
 * Wraps an AlertDialog that takes a numeric PIN and checks it against the users in DataBase. The
 * title, message and button labels are read only when createNormalDialog builds the dialog, so
 * their setters must be called first. The positive button reports the PIN with its match result;
 * the negative button, back press and outside taps call onClose. dismissDialog closes the dialog
 * from outside.
 */
package com.norvenex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import com.norvenex.util.DataBase;
import com.smartsell.sale.R;

/**
 * Asks for a user PIN before a protected action; onResult says whether a user has that PIN,
 * onClose that the user cancelled.
 */
public abstract class PinValidationDialog {

    private static final String TAG = "PinValidationDialog";
    private final DataBase dataBase;
    private final Context context;
    private String positiveButton, negativeButton, title, message;
    private AlertDialog dialog;

    public PinValidationDialog(DataBase dataBase, Context context) {
        this.dataBase = dataBase;
        this.context = context;
    }

    public abstract void onResult(String pin, boolean result);

    public abstract void onClose();

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    public void setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void createNormalDialog() {
        final EditText pin = new EditText(context);
        // Numeric keypad with the digits masked.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pin.setHint(R.string.pin_insert_enter_pin);
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(pin)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String value = pin.getText().toString();
                        // Empty input fails without a database query; otherwise the PIN counts as
                        // valid when checkUserPin returns a non-empty string.
                        boolean valid = !value.isEmpty() && !dataBase.checkUserPin(value).isEmpty();
                        // Logs only the outcome, never the PIN.
                        Log.d(TAG, "_createNormalDialog_ valid=" + valid);
                        // AlertDialog closes after a button click, so a wrong PIN also closes it;
                        // asking again means calling createNormalDialog again.
                        onResult(value, valid);
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onClose();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        onClose();
                    }
                }).create();
        dialog.show();
    }

    public void dismissDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
