/*
 * Turns a scanned or typed barcode into a product code and a quantity, which it hands to a
 * listener. When ProductsDB.checkDuplicateBarcode returns 1 for the whole barcode, that barcode
 * goes out with quantity one. Otherwise, if the weight-embedded feature is on, the barcode is cut
 * into fixed-width segments whose widths come from ProfileData, and the weight segment becomes the
 * quantity. Other input produces an alert dialog instead of a callback.
 */
package com.norvenex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.norvenex.database.ProductsDB;
import com.smartsell.sale.R;

public class BarcodeValidator {

    private static final String TAG = "BarcodeValidator";
    private DataBase dataBase;
    /**
     * Gets focus back when a weight-embedded barcode is too short or matches several products, so
     * the user can scan again.
     */
    private View barcode_focus;
    private CatchProductListener catchProductListener;
    private Context context;

    /**
     * Only INTERNAL_BARCODE plays the scanner beep; EXTERNAL_BARCODE and any other value skip it
     * and are otherwise handled the same.
     */
    public static final int INTERNAL_BARCODE = 1;
    public static final int EXTERNAL_BARCODE = 2;

    public BarcodeValidator(Context context, View barcode_focus, CatchProductListener catchProductListener) {
        this.context = context;
        dataBase = new DataBase(context);
        this.barcode_focus = barcode_focus;
        this.catchProductListener = catchProductListener;
    }

    /**
     * Gives no return value; the result reaches the caller only through
     * catchProductListener.catchProduct, or not at all when a dialog is shown.
     */
    public void setBarcode(String barcode, int type) {
        if (type == INTERNAL_BARCODE) {
            // Each scan creates its own player, and the completion listener releases it once the
            // beep has finished.
            MediaPlayer bleep = MediaPlayer.create(context, R.raw.scanner_beep);
            bleep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            bleep.start();
        }
        // The exact-barcode lookup is tried first, so a stored barcode is never parsed as a
        // weight-embedded one.
        if (barcode.length() > 0) {
            if (ProductsDB.checkDuplicateBarcode(barcode) == 1)
                catchProductListener.catchProduct(barcode, 1);
            else if (dataBase.getFeature(Constant.featureWeightEmbedded)) {
                // Each value below is the end offset of its segment within the barcode
                int digitsForPrefix = ProfileData.getInstance().getNumberOfDigitsForPrefix();

                // Example: prefix 2, product code 5, PLU 0, weight 3, decimal 2, checksum 1 give
                // offsets 2, 7, 7, 10, 12 and 13, so the barcode needs at least 13 characters.
                int digitsForProductCode = digitsForPrefix + ProfileData.getInstance().getNumberOfDigitsForProductCode();

                int digitsForPLU = digitsForProductCode + ProfileData.getInstance().getNumberOfDigitsForPLU();

                int digitsForWeight = digitsForPLU + ProfileData.getInstance().getNumberOfDigitsForWeight();

                int decimalForWeight = digitsForWeight + ProfileData.getInstance().getNumberOfDecimalForWeight();

                int digitsForChecksum = decimalForWeight + ProfileData.getInstance().getNumberOfDigitsForChecksum();

                int barcodeType = ProfileData.getInstance().getBarcodeType();


                Log.d(TAG, "getData: digitsForPrefix:" + ProfileData.getInstance().getNumberOfDigitsForPrefix());
                Log.d(TAG, "getData: digitsForProductCode:" + ProfileData.getInstance().getNumberOfDigitsForProductCode());
                Log.d(TAG, "getData: digitsForPLU:" + ProfileData.getInstance().getNumberOfDigitsForPLU());
                Log.d(TAG, "getData: digitsForWeight:" + ProfileData.getInstance().getNumberOfDigitsForWeight());
                Log.d(TAG, "getData: decimalForWeight:" + ProfileData.getInstance().getNumberOfDecimalForWeight());
                Log.d(TAG, "getData: digitsForChecksum:" + ProfileData.getInstance().getNumberOfDigitsForChecksum());
                Log.d(TAG, "getData: getBarcodeType:" + ProfileData.getInstance().getBarcodeType());

                Log.d(TAG, "_setBarcode_ barcode_length=" + barcode.length() + " digitsForChecksum=" + digitsForChecksum);
                // Characters after the checksum end offset are ignored; the prefix, PLU and
                // checksum are only logged.
                if (barcode.length() >= digitsForChecksum) {
                    String prefix = barcode.substring(0, digitsForPrefix);
                    String productCode = barcode.substring(digitsForPrefix, digitsForProductCode);
                    String PLU = barcode.substring(digitsForProductCode, digitsForPLU);
                    String weight = barcode.substring(digitsForPLU, digitsForWeight);
                    String decimalWeight = barcode.substring(digitsForWeight, decimalForWeight);
                    String checksum = barcode.substring(decimalForWeight, digitsForChecksum);


                    Log.d(TAG, "_setBarcode_ prefix = " + prefix);
                    Log.d(TAG, "_setBarcode_ productCode = " + productCode);
                    Log.d(TAG, "_setBarcode_ PLU = " + PLU);
                    Log.d(TAG, "_setBarcode_ weight = " + weight);
                    Log.d(TAG, "_setBarcode_ decimalWeight = " + decimalWeight);
                    Log.d(TAG, "_setBarcode_ checksum = " + checksum);

                    double qty;

                    // With a weight-embedded type, the joined text (e.g. "012" and "50" become
                    // "012.50") is passed to Utility.getNumuricString and used as the quantity
                    // itself.
                    if (barcodeType == Constant.WEIGHT_EMBEDDED) {
                        qty = Utility.getNumuricString(weight + "." + decimalWeight);
                    } else {
                        // Any other barcode type treats the segment as a price and divides it by
                        // the product's stored price, e.g. 25.00 / 10.00 gives 2.5.
                        double productPrice = dataBase.getProductPrice(productCode);
                        qty = Utility.getNumuricString(weight + "." + decimalWeight) / productPrice;
                    }


                    Log.d(TAG, "getData: prefix:" + prefix);
                    Log.d(TAG, "getData: productCode:" + productCode);
                    Log.d(TAG, "getData: weight:" + weight);
                    Log.d(TAG, "getData: decimalWeight:" + decimalWeight);
                    Log.d(TAG, "getData: checksum:" + checksum);
                    Log.d(TAG, "getData: qty:" + qty);
                    Log.d(TAG, "getData: digitsForChecksum:" + digitsForChecksum);
                    Log.d(TAG, "getData: barcodeLength:" + barcode.length());


                    // A product code that matches more than one product gets a dialog instead of a
                    // guess, and no callback is made.
                    if (ProductsDB.checkDuplicateBarcode(productCode) > 1) {
                        barcode_focus.requestFocus();
                        new AlertDialog.Builder(context)
                                .setMessage(R.string.barcode_validator_both_product_found)
                                .setNegativeButton("OK", null).show();
                        return;
                    }
                    catchProductListener.catchProduct(productCode, qty);
                } else {
                    // The barcode is shorter than the summed segment widths, so it is rejected
                    // before any substring call could go out of range.
                    barcode_focus.requestFocus();
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.barcode_validator_invalid_barcode_number)
                            .setNegativeButton("OK", null).show();
                }
            } else {

                // Reached when the barcode has no single exact match and the weight-embedded
                // feature is off.
                new AlertDialog.Builder(context)
                        .setMessage("Wrong barcode,Try again.")
                        .setNegativeButton("OK", null).show();
            }
        } else {
            // An empty barcode is rejected without any lookup; the beep may already have played.
            new AlertDialog.Builder(context)
                    .setMessage("Wrong barcode,Try again.")
                    .setNegativeButton("OK", null).show();
        }
    }

    /**
     * Receives either the full barcode with quantity 1, or the product code cut from a
     * weight-embedded barcode with its computed quantity.
     */
    public interface CatchProductListener {
        void catchProduct(String barcode, double qty);
    }
}
