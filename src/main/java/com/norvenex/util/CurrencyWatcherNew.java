/*
 * Forwards the three TextWatcher callbacks to abstract counterparts. Changes before and during an
 * edit are passed through untouched. After an edit, the field is first trimmed to the allowed
 * number of decimals, and only then does the subclass see it.
 */
package com.norvenex.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

/**
 * TextWatcher for an amount field: keeps at most decimalPlaces digits after the decimal mark and
 * hands each change on to the subclass.
 */
public abstract class CurrencyWatcherNew implements TextWatcher {

    private static final String TAG = "CurrencyWatcherNew";
    private EditText editText;
    private int decimalPlaces;
    private String label;

    public CurrencyWatcherNew(EditText editText, int decimalPlaces, String label) {
        this.editText = editText;
        this.decimalPlaces = decimalPlaces;
        this.label = label;
    }

    public abstract void beforeTextChange(CharSequence s, int start, int count, int after);

    public abstract void onTextChange(CharSequence s, int start, int before, int count);

    public abstract void afterTextChange(Editable s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeTextChange(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextChange(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        Editable text = editText.getText();
        // The mark is whichever of the first '.' and the first ',' comes later. It is -1 when the
        // text has neither.
        int mark = Math.max(text.toString().indexOf('.'), text.toString().indexOf(','));
        // Example: with decimalPlaces 2 and text 12.345, mark is 2 and 6 - 2 - 1 = 3 decimals
        // exceed 2. Everything from index 5 is deleted, leaving 12.34. With 0 decimal places the
        // mark itself is removed as well.
        if (mark >= 0 && text.length() - mark - 1 > decimalPlaces) {
            Log.d(TAG, label + ": only " + decimalPlaces + " decimals in " + text);
            // Editing the Editable here fires afterTextChanged again. The second pass finds no
            // excess decimals and does no further deletion.
            text.delete(decimalPlaces == 0 ? mark : mark + 1 + decimalPlaces, text.length());
        }
        afterTextChange(s);
    }
}
