/*
 * Turns clicks on ten digit views, a backspace view and an OK view into an amount in the target
 * field, once keyBoard() has attached the handlers. The amount lives only in the field. Each key
 * rereads its digits, computes the new digit count and hands it to type(), which formats the count
 * and reports it.
 */
package com.norvenex.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.smartsell.sale.R;

/**
 * On-screen numeric keypad for an amount: digits shift in from the right at the profile's decimal
 * places (1, 2, 3 give 0.01, 0.12, 1.23), the first key replacing the amount shown; backSpace
 * drops the last digit. Each key reports the amount left in the field, in minor units.
 */
public class SampleKeyboard {

    private static final String TAG = "SampleKeyboard";
    /**
     * Ordered by digit, so a view's index in this array is the digit it types.
     */
    private static final int[] KEYS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
            R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
    private View keyboardRoot;
    private EditText target;
    private ImageView backSpace;
    private SampleKeyboardKeyClickListener keyClickListener;
    private SampleKeyboardOkClickListener okClickListener;
    private boolean firstKey = true;

    public SampleKeyboard(View keyboardRoot, Context context, EditText target, ImageView backSpace) {
        this.keyboardRoot = keyboardRoot;
        this.target = target;
        this.backSpace = backSpace;
    }

    public void setSampleKeyboardKeyClickListener(SampleKeyboardKeyClickListener keyClickListener) {
        this.keyClickListener = keyClickListener;
    }

    public void setSampleKeyboardClickListener(SampleKeyboardOkClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    public void keyBoard() {
        for (int i = 0; i < KEYS.length; i++) {
            final int key = i;
            keyboardRoot.findViewById(KEYS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With 2 places and "1.23" shown, key 4 gives 123 * 10 + 4 = 1234, shown as
                    // "12.34"; the first key uses only its own digit.
                    type(firstKey ? key : digits() * 10 + key);
                }
            });
        }
        backSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer division drops the last digit: "12.34" gives 123, shown as "1.23";
                // "0.00" stays 0.
                type(digits() / 10);
            }
        });
        keyboardRoot.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okClickListener != null) okClickListener.clickOk();
            }
        });
    }

    private void type(long value) {
        firstKey = false;
        // A count beyond the int range is ignored, which keeps the cast for clickKey in range;
        // firstKey is already cleared, so the next key appends.
        if (value > Integer.MAX_VALUE) return;
        int places = ProfileData.getInstance().getDecimalPlaces();
        target.setText(Utility.getDecimalPlaceString(places, value / Math.pow(10, places)));
        Log.d(TAG, "typed " + value + ", field " + target.getText());
        if (keyClickListener != null) keyClickListener.clickKey((int) digits());
    }

    /**
     * Every non-digit, the decimal mark included, is removed, so "12.34" reads as 1234 and an
     * empty field reads as 0.
     */
    private long digits() {
        String digits = target.getText().toString().replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    public interface SampleKeyboardKeyClickListener {
        void clickKey(int value);
    }

    public interface SampleKeyboardOkClickListener {
        void clickOk();
    }
}
