/*
 * Opens a NumberInputDialog capped at 25.004 and presses its keys, reading the edit text after
 * each press. It checks how digits enter, how the cap and backspace behave, and that OK passes the
 * typed value to clickDone.
 */
package com.norvenex.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.norvenex.util.DataBase;
import com.smartsell.sale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumberInputDialogTest {

    private static String press(Dialog dialog, int... ids) {
        for (int id : ids) dialog.findViewById(id).performClick();
        return ((TextView) dialog.findViewById(R.id.edit_text)).getText().toString();
    }

    @Test
    public void typesUpToTheCapAndGivesTheValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DataBase(activity);
        List<Double> done = new ArrayList<>();
        // clickDone is overridden to record the value and dismiss, so the test sees what OK hands
        // over.
        NumberInputDialog dialog = new NumberInputDialog(activity, 25.004) {
            @Override
            public void clickDone(double price) {
                done.add(price);
                dismiss();
            }
        };
        dialog.setTitle("Part");
        dialog.show();
        assertEquals("Part (25.00)", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("25.00", press(dialog));
        // Digits fill from the right with two decimals, so 1, 2, 3, 4 read 12.34. A fifth digit
        // would make 123.45, above the 25.00 cap, so the 5 is ignored; backspace then drops the
        // last digit to give 1.23.
        assertEquals("12.34", press(dialog, R.id.one, R.id.two, R.id.three, R.id.four));
        assertEquals("12.34", press(dialog, R.id.five));
        assertEquals("1.23", press(dialog, R.id.back_space));
        // After clearing, typing 2, 5, 0, 0 gives 25.00, which does not pass the 25.004 cap and is
        // accepted.
        assertEquals("25.00", press(dialog, R.id.back_space, R.id.back_space, R.id.back_space, R.id.two, R.id.five, R.id.zero, R.id.zero));
        press(dialog, R.id.ok);
        assertEquals(List.of(25.0), done);
    }
}
