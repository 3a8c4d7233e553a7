/*
 * Shows a full-screen numeric entry dialog that is driven only by an on-screen keypad and caps the
 * entered amount at a maximum. The maximum is rounded to the profile's decimal places when the
 * dialog is built. onCreate wires the views and then hands the field to SampleKeyboard. A text
 * watcher pulls any over-limit entry back to the last keyed value. OK either clamps the text to
 * the maximum or passes the value to the subclass through clickDone.
 */
package com.norvenex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenex.util.CurrencyWatcherNew;
import com.norvenex.util.ProfileData;
import com.norvenex.util.SampleKeyboard;
import com.norvenex.util.Utility;
import com.smartsell.sale.R;

public abstract class NumberInputDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private EditText edit_text;
    private TextView txtDescription, txtTitle;
    private ImageView back_space, close;
    private View keyboard;
    private String title, description;
    private double maxValue;

    private String TAG = "NumberInputDialog";

    private String lastValue = "";

    public NumberInputDialog(Context context, double maxValue) {
        super(context, R.style.AppTheme);
        this.context = context;
        // Rounding here means the pre-filled text, the title and every comparison below all use
        // the same precision as the displayed value.
        this.maxValue = Utility.round(maxValue, ProfileData.getInstance().getDecimalPlaces());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.number_input_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.tra_black)));
        setCancelable(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        findView();
        // findView must run before init, because init dereferences every view it looks up.
        init();
    }

    private void init() {
        SampleKeyboard sampleKeyboard = new SampleKeyboard(keyboard, context, edit_text, back_space);
        // A one-element array lets the anonymous listeners update the value. Within init it hides
        // the String field of the same name.
        double[] lastValue = {0};
        sampleKeyboard.setSampleKeyboardKeyClickListener(new SampleKeyboard.SampleKeyboardKeyClickListener() {
            @Override
            public void clickKey(int value) {
                // The keypad reports an integer in minor units, so 1250 with 2 decimal places is
                // stored as 12.50.
                lastValue[0] = value / (Math.pow(10, ProfileData.getInstance().getDecimalPlaces()));
            }
        });
        sampleKeyboard.setSampleKeyboardClickListener(new SampleKeyboard.SampleKeyboardOkClickListener() {
            @Override
            public void clickOk() {
                double value = Utility.convertLocaleDouble(edit_text.getText().toString(), ProfileData.getInstance().getDecimalPlaces());
                // An over-limit value is replaced by the maximum and the dialog stays open.
                // clickDone only ever receives a value no greater than maxValue.
                if (value > maxValue) {
                    edit_text.setText(Utility.getDecimalPlaceString(ProfileData.getInstance().getDecimalPlaces(), maxValue));
                } else {
                    clickDone(value);
                }
            }
        });
        sampleKeyboard.keyBoard();
        edit_text.addTextChangedListener(new CurrencyWatcherNew(edit_text, ProfileData.getInstance().getDecimalPlaces(), "Value") {
            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {
                double value = Utility.convertLocaleDouble(s.toString(), ProfileData.getInstance().getDecimalPlaces());
                Log.d(TAG, "_onTextChanged_point_ value=" + value + " maxValue=" + maxValue + " lastNumber=" + lastValue[0]);
                // If typing 9 turns 10.00 into 100.09 against a maximum of 10, the text is reset
                // to the last keyed value and the cursor moves back to the end.
                if (value > maxValue) {
                    edit_text.setText(Utility.getDecimalPlaceString(ProfileData.getInstance().getDecimalPlaces(), lastValue[0]));
                    edit_text.setSelection(edit_text.getText().length());
                }
            }

            @Override
            public void beforeTextChange(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChange(Editable s) {

            }
        });
        // Consuming every touch keeps focus and the system keyboard away, so input comes only from
        // the keypad.
        edit_text.setOnTouchListener(otl);
        edit_text.setCursorVisible(false);
        edit_text.setText(Utility.getDecimalPlaceString(ProfileData.getInstance().getDecimalPlaces(), maxValue));
        // title and description are read here, so setTitle and setTxtDescription must be called
        // before show(). A null title is concatenated as "null".
        txtTitle.setText(title + " (" + Utility.getDecimalPlaceString(ProfileData.getInstance().getDecimalPlaces(), maxValue) + ")");
        txtDescription.setText(description);
    }

    private View.OnTouchListener otl = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    private void findView() {
        edit_text = findViewById(R.id.edit_text);
        txtDescription = findViewById(R.id.description);
        txtTitle = findViewById(R.id.title);
        close = findViewById(R.id.close);
        close.setOnClickListener(this);
        keyboard = findViewById(R.id.keyboard);
        back_space = findViewById(R.id.back_space);
    }

    public void setTxtDescription(String txtDescription) {
        this.description = txtDescription;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public abstract void clickDone(double price);

    @Override
    public void onClick(View v) {
        if (v == close) {
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Dialog's own back handling only cancels when the dialog is cancelable, which onCreate
        // disables. The explicit dismiss still closes the dialog on back.
        super.onBackPressed();
        dismiss();
    }
}
