/*
 * Holds shared UI helpers: short toasts and a non-cancelable alert with one or two buttons. Its
 * payment helpers map between the payment-option name "Card" and PaymentMethod.cardPayment. They
 * also compute a method's surcharge from its stored payment option.
 */
package com.norvenex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class CommonMethod {

    /**
     * Callbacks for showAlertDialog. onNegativeButton can only fire when a negative button text
     * was given.
     */
    public interface AlertDialogListener {
        void onPositiveButton();

        void onNegativeButton();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showAlertDialog(Context context, String title, String message, String positiveText, String negativeText,
                                       final AlertDialogListener listener) {
        // Because of setCancelable(false), back presses and outside taps do not close the dialog.
        // The user must press a button, so one listener method runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButton();
                    }
                });
        // A null negativeText gives a dialog with only the positive button.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onNegativeButton();
                }
            });
        }
        builder.show();
    }

    // ---- Payment (PaymentDialog) ----

    /** Payment options name the card method "Card"; the payment screen selects it as PaymentMethod.cardPayment. */
    public static String convertCardToCreditCard(String paymentMethod) {
        return "Card".equals(paymentMethod) ? com.norvenex.models.PaymentMethod.cardPayment : paymentMethod;
    }

    /**
     * This is the inverse of convertCardToCreditCard. Payment options and gateways look the card
     * method up by the name "Card".
     */
    public static String convertCreditCardToCard(String paymentMethod) {
        return com.norvenex.models.PaymentMethod.cardPayment.equals(paymentMethod) ? "Card" : paymentMethod;
    }

    /** The surcharge of the method's payment option on the amount, or null when the method has no option. */
    public static com.norvenex.models.Surcharge getSurchargeValue(DataBase dataBase, double amount, String paymentMethod) {
        // The option is looked up by its stored name, so a card payment is converted to "Card"
        // first.
        com.norvenex.models.PaymentOptionModel option = dataBase.getPaymentOptionCashDetails(convertCreditCardToCard(paymentMethod));
        if (option == null) return null;
        // The surcharge is a percentage of the amount, rounded to the profile's decimal places.
        // For example, an amount of 200 with a surcharge of 2.5 gives 200 * 2.5 / 100 = 5.0. The
        // row name is the method as passed in, followed by " Surcharge".
        return new com.norvenex.models.Surcharge(Utility.round(amount * option.getSurcharge() / 100, ProfileData.getInstance().getDecimalPlaces()),
                paymentMethod + " Surcharge");
    }
}
