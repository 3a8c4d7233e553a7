/*
 * Shows a four-digit PIN pad that either signs a user in and opens MainActivity, or, in time-clock
 * mode, records a clock-in or clock-out for the user whose PIN matched. After onCreate sets the
 * screen orientation, loadResource binds the views and attaches the keypad and TextWatcher, and
 * buttonClick wires the back and time-clock buttons. Digit presses go into editDisplay; when it
 * reaches four characters, the watcher calls validatePin, which looks the PIN up through
 * db.checkUserPin. The timeClockVisible flag decides whether a match goes to loginUser or enables
 * the clock buttons. loginUser updates login records, the session and alerts, then userAccepted
 * starts MainActivity and finishes this activity.
 */
package com.norvenex.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.norvenex.fragments.modelClass.SharedPref;
import com.norvenex.job.DownloadUserJob;
import com.norvenex.job.EmailAlert;
import com.norvenex.job.UploadTimeCardsClockingLogs;
import com.norvenex.models.DataSyncStatus;
import com.norvenex.util.CommonMethod;
import com.norvenex.util.Constant;
import com.norvenex.util.DataBase;
import com.norvenex.util.ProfileData;
import com.norvenex.util.SessionManager;
import com.norvenex.util.UserFunction;
import com.norvenex.util.Utility;
import com.norvenex.viewmodels.FirebasePushViewModel;
import com.smartsell.sale.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import salesplay.shreyans.MainActivity;

/**
 * The activity keeps two pieces of state that its click handlers share: timeClockVisible, which
 * selects login or time-clock handling of a valid PIN, and timeClockButtonStatus, which tells the
 * Go To POS button whether a clock-in or a clock-out was chosen.
 */
public class ActivityInsertPin extends AppCompatActivity {
    private static final String TAG = "ActivityInsertPin";
    private Button seven, eight, nine, one, two, three, four, five, six, clear, zero;
    private TextView label;
    private EditText editDisplay;
    private ImageView image1, image2, image3, image4, imageView, back;
    private Typeface face;
    private String pin = "";
    private Activity activity = this;
    private Context context = this;
    private SessionManager session;
    /**
     * Stays at 45 unless loginUser finds ONLINE_STANDERD_LICENSE_PERIOD in the message details, in
     * which case the trimmed number replaces it.
     */
    private int online_standard_license_period = 45;
    /**
     * Starts from UserFunction.online_app_customer and is overridden by the stored
     * IS_ONLINE_CUSTOMER value when one exists; a value of 1 makes loginUser run the subscription
     * check before it signs anyone in.
     */
    private int online_app_customer;
    /**
     * Set to true by the time-clock button and back to false by backToPreviousView and
     * userAccepted; validatePin reads it to decide what a matching PIN does.
     */
    private boolean timeClockVisible = false;
    private LinearLayout linearLayoutTimeClock, linearLayoutPin;
    private Button buttonClockIn;
    private Button buttonClockOut;
    private View buttonTimeClock;
    private View layoutTimeClock;
    private TextView textViewUserWithStatus;
    private TextView textViewClockTime;
    private Button buttonGoToPos;
    /**
     * Written by navigateToClockIn and navigateToClockOut and read later by the Go To POS handler,
     * so the right time card action is saved; before either runs, it holds the default 0, which
     * equals CLOCK_IN.
     */
    private int timeClockButtonStatus;
    private static final int CLOCK_IN = 0;
    private static final int CLOCK_OUT = 1;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_insert_pin);

        loadResource();
        buttonClick();

        // Reloads the message details so online_app_customer reflects the stored
        // IS_ONLINE_CUSTOMER value after the layout is rebuilt, using the same logic as onCreate.
        msg_data = db.getMSGDetails();
        online_app_customer = UserFunction.online_app_customer;
        if (msg_data.get("IS_ONLINE_CUSTOMER") != null) {
            online_app_customer = Integer.parseInt(msg_data.get("IS_ONLINE_CUSTOMER"));
        }
    }

    /**
     * Created in onCreate before loadResource runs, because loadResource calls db.getFeature;
     * every lookup and write in this activity goes through this one instance.
     */
    DataBase db;
    private HashMap<String, String> msg_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println(UserFunction.currentFrag + " ActivityInsertPin");
        // Loaded before loadResource because loadResource applies this typeface to the label.
        face = Typeface.createFromAsset(getAssets(), "fonts/BhashitaComplexBoldEnglish.ttf");
        session = new SessionManager(getApplicationContext());
        db = new DataBase(context);
        HashMap<String, String> config_details = db.getUserDetails();
        if (!config_details.isEmpty()) {
            // A stored ORIENTATION of 1 locks the screen to portrait, and any other number locks
            // it to landscape. Integer.parseInt throws if the stored value is missing or not
            // numeric.
            int orientation = Integer.parseInt(config_details.get("ORIENTATION"));
            if (orientation == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            // With no stored configuration, the screen is locked to whatever orientation it has
            // now, so it will not rotate afterwards.
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        setContentView(R.layout.activity_insert_pin);
        loadResource();
        buttonClick();

        msg_data = db.getMSGDetails();
        online_app_customer = UserFunction.online_app_customer;
        // A stored value such as "1" replaces the global default, which turns on the subscription
        // check in loginUser for users other than admin.
        if (msg_data.get("IS_ONLINE_CUSTOMER") != null) {
            online_app_customer = Integer.parseInt(msg_data.get("IS_ONLINE_CUSTOMER"));
        }

        // The ViewModel is scoped to this activity. LiveData delivers each message to updateData
        // only while the activity is at least started, so messages are not handled while it is
        // stopped.
        FirebasePushViewModel firebasePushViewModel =
                new ViewModelProvider(ActivityInsertPin.this).get(FirebasePushViewModel.class);

        firebasePushViewModel.
                getMessageLiveData().
                observe(ActivityInsertPin.this, this::updateData);
    }

    /**
     * The message text is not read; each delivered message only constructs a DownloadUserJob with
     * the app key, context and database, and its finish callback does nothing.
     */
    private void updateData(String data) {
        new DownloadUserJob(ProfileData.getInstance()
                .getAppKey(), context, db) {
            @Override
            public void finishUserDownload() {
            }
        };
    }

    private void buttonClick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToPreviousView();
            }
        });

        // Switches the pad into time-clock mode: it shows the clock-in/clock-out row and the back
        // button, hides the logo and this button, and sets timeClockVisible so the next matching
        // PIN enables the clock buttons instead of logging in.
        buttonTimeClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutTimeClock.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                buttonTimeClock.setVisibility(View.GONE);
                layoutTimeClock.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                timeClockVisible = true;
                label.setTextColor(context.getResources().getColor(R.color.text_color_dark));
                // Clearing the text fires the TextWatcher with length 0, which empties all four
                // dots, so any partly typed PIN is discarded on the mode switch.
                editDisplay.setText("");
                label.setText(context.getResources().getString(R.string.pin_insert_enter_pin));
            }
        });
    }

    private void keyBoard() {
        // for disable soft keyboard
        editDisplay.setInputType(InputType.TYPE_NULL);

        //limit the edittext characters between 1 to 4
        InputFilter[] filters = new InputFilter[1];
        // The filter caps the text at four characters, so a fifth key press is dropped and the PIN
        // can never grow past the length that triggers validation.
        filters[0] = new InputFilter.LengthFilter(4);
        editDisplay.setFilters(filters);
        editDisplay.requestFocus();

        // onClick actions
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each digit is inserted at the cursor position, not appended. Every insert fires
                // the TextWatcher, which updates the dots and validates once the length reaches
                // four.
                Editable editable = editDisplay.getText();
                int start = editDisplay.getSelectionStart();
                editable.insert(start, "1");
            }
        });
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = editDisplay.getText();
                int start = editDisplay.getSelectionStart();
                editable.insert(start, "2");
            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = editDisplay.getText();
                int start = editDisplay.getSelectionStart();
                editable.insert(start, "3");
            }
        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = editDisplay.getText();
                int start = editDisplay.getSelectionStart();
                editable.insert(start, "4");
            }
        });
        five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = editDisplay.getText();
                int start = editDisplay.getSelectionStart();
                editable.insert(start, "5");
            }
        });
        six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = editDisplay.getText();
                int start = editDisplay.getSelectionStart();
                editable.insert(start, "6");
            }
        });
        seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = editDisplay.getText();
                int start = editDisplay.getSelectionStart();
                editable.insert(start, "7");
            }
        });
        eight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = editDisplay.getText();
                int start = editDisplay.getSelectionStart();
                editable.insert(start, "8");
            }
        });
        nine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = editDisplay.getText();
                int start = editDisplay.getSelectionStart();
                editable.insert(start, "9");
            }
        });
        zero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = editDisplay.getText();
                int start = editDisplay.getSelectionStart();
                editable.insert(start, "0");
            }
        });
        // Deletes the character before the cursor and does nothing when the cursor is at position
        // 0. Because the PIN is no longer complete, it also disables both clock buttons and resets
        // the label, including any red invalid-PIN text.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = editDisplay.getText();
                int start = editDisplay.getSelectionStart();
                if (start > 0) {
                    editable.delete(start - 1, start);
                    label.setTextColor(context.getResources().getColor(R.color.text_color_dark));
                    buttonClockIn.setEnabled(false);
                    buttonClockIn.setTextColor(getResources().getColor(R.color.input_under_line));
                    buttonClockOut.setEnabled(false);
                    buttonClockOut.setTextColor(getResources().getColor(R.color.input_under_line));
                    label.setText(context.getResources().getString(R.string.pin_insert_enter_pin));
                }
            }
        });
    }

    private void validateEditText() {
        editDisplay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The number of filled dots follows the text length; for example, after two key
                // presses image1 and image2 use circle_pin and image3 and image4 use
                // circle_pin_empty.
                if (editDisplay.getText().length() == 1) {
                    image1.setBackgroundResource(R.drawable.circle_pin);
                    image2.setBackgroundResource(R.drawable.circle_pin_empty);
                    image3.setBackgroundResource(R.drawable.circle_pin_empty);
                    image4.setBackgroundResource(R.drawable.circle_pin_empty);
                } else if (editDisplay.getText().length() == 2) {
                    image1.setBackgroundResource(R.drawable.circle_pin);
                    image2.setBackgroundResource(R.drawable.circle_pin);
                    image3.setBackgroundResource(R.drawable.circle_pin_empty);
                    image4.setBackgroundResource(R.drawable.circle_pin_empty);
                } else if (editDisplay.getText().length() == 3) {
                    image1.setBackgroundResource(R.drawable.circle_pin);
                    image2.setBackgroundResource(R.drawable.circle_pin);
                    image3.setBackgroundResource(R.drawable.circle_pin);
                    image4.setBackgroundResource(R.drawable.circle_pin_empty);
                } else if (editDisplay.getText().length() == 4) {
                    image1.setBackgroundResource(R.drawable.circle_pin);
                    image2.setBackgroundResource(R.drawable.circle_pin);
                    image3.setBackgroundResource(R.drawable.circle_pin);
                    image4.setBackgroundResource(R.drawable.circle_pin);
                    Log.d(TAG, "_validatePin_ 1");
                    vibratePhone();
                    Log.d(TAG, "_validatePin_ 2");
                    validatePin(String.valueOf(s));
                } else if (editDisplay.getText().length() == 0) {
                    image1.setBackgroundResource(R.drawable.circle_pin_empty);
                    image2.setBackgroundResource(R.drawable.circle_pin_empty);
                    image3.setBackgroundResource(R.drawable.circle_pin_empty);
                    image4.setBackgroundResource(R.drawable.circle_pin_empty);
                } else {
                    label.setText(context.getResources().getString(R.string.pin_insert_enter_pin));
                    label.setTextColor(context.getResources().getColor(R.color.text_color_dark));
                    editDisplay.getText().clear();
                    image1.setBackgroundResource(R.drawable.circle_pin_empty);
                    image2.setBackgroundResource(R.drawable.circle_pin_empty);
                    image3.setBackgroundResource(R.drawable.circle_pin_empty);
                    image4.setBackgroundResource(R.drawable.circle_pin_empty);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Vibrates for 100 ms, using VibrationEffect on API 26 and later and the older duration
     * overload below that.
     */
    private void vibratePhone() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }

    /**
     * Binds every view field from the current layout, so it must run after each setContentView. At
     * the end it calls keyBoard and validateEditText, which need those fields and attach a fresh
     * set of listeners and a TextWatcher to the new views.
     */
    private void loadResource() {
        image1 = findViewById(R.id.imageview_circle1);
        image2 = findViewById(R.id.imageview_circle2);
        image3 = findViewById(R.id.imageview_circle3);
        image4 = findViewById(R.id.imageview_circle4);

        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        three = findViewById(R.id.three);
        four = findViewById(R.id.four);
        five = findViewById(R.id.five);
        six = findViewById(R.id.six);
        seven = findViewById(R.id.seven);
        eight = findViewById(R.id.eight);
        nine = findViewById(R.id.nine);
        zero = findViewById(R.id.zero);
        clear = findViewById(R.id.clear);

        label = findViewById(R.id.label);
        editDisplay = findViewById(R.id.edt_display);
        imageView = findViewById(R.id.imageView);

        back = findViewById(R.id.back);
        // The back button is hidden at first and only appears after the time-clock button switches
        // modes.
        back.setVisibility(View.GONE);

        linearLayoutTimeClock = findViewById(R.id.linearLayoutTimeClock);
        buttonClockIn = findViewById(R.id.buttonClockIn);
        buttonClockOut = findViewById(R.id.buttonClockOut);
        buttonTimeClock = findViewById(R.id.buttonTimeClock);
        layoutTimeClock = findViewById(R.id.layoutTimeClock);
        textViewUserWithStatus = findViewById(R.id.textViewUserWithStatus);
        textViewClockTime = findViewById(R.id.textViewClockTime);
        buttonGoToPos = findViewById(R.id.buttonGoToPos);
        linearLayoutPin = findViewById(R.id.linearLayoutPin);

        // The time-clock entry button is shown only when db.getFeature returns true for this key;
        // otherwise the pad offers login only.
        if (db.getFeature("16")) {
            buttonTimeClock.setVisibility(View.VISIBLE);
        } else {
            buttonTimeClock.setVisibility(View.GONE);
        }

        label.setTypeface(face);

        // hide the logo on small devices in landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Check device more than 7.5 inch
            if (Utility.getDisplaSize(activity) < 7.5) {
                // In landscape, the logo is hidden when Utility.getDisplaSize reports less than
                // 7.5 and shown otherwise; for example, 7.0 hides it and 10.1 shows it. In
                // portrait it is always shown.
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        // These two calls come last because both use views bound above; keyBoard also requests
        // focus for editDisplay so the digit buttons insert at its cursor.
        keyBoard();
        validateEditText();
    }

    /**
     * Called by the TextWatcher each time the text reaches four characters. The result of
     * checkUserPin drives one of three outcomes: an invalid-PIN display, a login, or enabling the
     * time-clock buttons.
     */
    private void validatePin(String pin) {
        Log.d(TAG, "_validatePin_ 3");
        //get the given pin number
        final HashMap<String, String> user =
                db.checkUserPin(pin);

        // if user is empty, entered pin is wrong
        if (user.isEmpty()) {
            // All four dots turn red and the label shows the invalid-PIN message in red until the
            // delayed reset below runs.
            image1.setBackgroundResource(R.drawable.circle_pin_red);
            image2.setBackgroundResource(R.drawable.circle_pin_red);
            image3.setBackgroundResource(R.drawable.circle_pin_red);
            image4.setBackgroundResource(R.drawable.circle_pin_red);
            label.setText(context.getResources().getString(R.string.pin_insert_invalid_pin));
            label.setTextColor(context.getResources().getColor(R.color.red));
            // After 2000 ms, the reset runs only if the text is still four characters long. If the
            // user has already pressed clear and the text is 3 characters, their input is left as
            // it is. The no-argument Handler posts to the current thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editDisplay.getText().length() == 4) {
                        editDisplay.setText("");
                        label.setText(context.getResources().getString(R.string.pin_insert_enter_pin));
                        label.setTextColor(context.getResources().getColor(R.color.text_color_dark));
                    }
                }
            }, 2000);
        } else {
            // In PIN mode a matching user goes straight to loginUser. In time-clock mode the clock
            // buttons are enabled and their listeners are replaced so they act on this user.
            if (!timeClockVisible) {
                Log.d(TAG, "_validatePin_ 4");
                loginUser(user);
            } else {
                buttonClockIn.setEnabled(true);
                buttonClockIn.setTextColor(getResources().getColor(R.color.green));
                buttonClockOut.setEnabled(true);
                buttonClockOut.setTextColor(getResources().getColor(R.color.table_red));
                String userName = user.get("SYSTEM__USER_USERNAME");
                // Get current date with format
                DateFormat formatter = new SimpleDateFormat("hh:mm aa");
                String machineTime = formatter.format(new Date());
                machineTime = machineTime.replace("am", "AM");
                machineTime = machineTime.replace("pm", "PM");
                // A separate final copy is needed because machineTime is reassigned above, and the
                // anonymous listeners can only capture effectively final variables.
                String finalMachineTime = machineTime;
                buttonClockIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When Constant.cero equals this string, clock-in first checks for an
                        // existing clock-in record for this username and shows a warning dialog
                        // instead of proceeding. Otherwise it goes straight to the confirmation
                        // panel.
                        if ("1945".equals(Constant.cero)) {
                            boolean isAddedClockIn = db.isAlreadyAddedClockInExist(user.get("SYSTEM__USER_USERNAME"));
                            if (isAddedClockIn) {
                                CommonMethod.showAlertDialog(
                                        context,
                                        "",
                                        context.getString(R.string.pin_insert_already_clock_in_warning),
                                        context.getString(R.string.pin_insert_btn_ok),
                                        null, new CommonMethod.AlertDialogListener() {
                                            @Override
                                            public void onPositiveButton() {
                                                // Dismissing the warning resets the pad and disables
                                                // both clock buttons, but the activity stays in
                                                // time-clock mode.
                                                clearPinPad();
                                            }

                                            @Override
                                            public void onNegativeButton() {

                                            }
                                        }
                                );
                            } else {
                                navigateToClockIn(finalMachineTime, userName);
                            }
                        } else {
                            navigateToClockIn(finalMachineTime, userName);
                        }
                    }
                });

                buttonClockOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This mirrors the clock-in check: under the same condition, clock-out
                        // proceeds only when a clock-in record exists, and otherwise warns.
                        // Without the condition it proceeds either way.
                        if ("1945".equals(Constant.cero)) {
                            boolean isAddedClockIn = db.isAlreadyAddedClockInExist(user.get("SYSTEM__USER_USERNAME"));
                            if (isAddedClockIn) {
                                navigateToClockOut(finalMachineTime, userName);
                            } else {
                                CommonMethod.showAlertDialog(
                                        context,
                                        "",
                                        context.getString(R.string.pin_insert_already_clock_out_warning),
                                        context.getString(R.string.pin_insert_btn_ok),
                                        null, new CommonMethod.AlertDialogListener() {
                                            @Override
                                            public void onPositiveButton() {
                                                clearPinPad();
                                            }

                                            @Override
                                            public void onNegativeButton() {

                                            }
                                        }
                                );
                            }
                        } else {
                            navigateToClockOut(finalMachineTime, userName);
                        }
                    }
                });

                // Nothing is saved until this button is pressed. It writes the time card record
                // chosen by timeClockButtonStatus, starts an upload, and then either logs the user
                // in after a clock-in or returns to the PIN pad after a clock-out.
                buttonGoToPos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("GO-TO-POS", "goooo to pos");
                        // The button is disabled at once so repeated taps cannot write duplicate
                        // records. On this handler's clock-out path it is re-enabled just before
                        // returning to the pad.
                        buttonGoToPos.setEnabled(false);
                        String CURRENT_DATE = "yyyy-MM-dd";
                        DateFormat dateFormat = new SimpleDateFormat(CURRENT_DATE, Locale.ENGLISH);
                        String CURRENT_TIME = "HH:mm:ss";
                        DateFormat timeFormat = new SimpleDateFormat(CURRENT_TIME, Locale.ENGLISH);
                        String CURRENT_DATETIME = "yyyy-MM-dd HH:mm:ss";
                        DateFormat dateTimeFormat = new SimpleDateFormat(CURRENT_DATETIME, Locale.ENGLISH);
                        if (timeClockButtonStatus == CLOCK_IN) {
                            // A clock-in creates a new record that fills the first date/time pair
                            // and leaves the second pair empty; the clock-out fallback below fills
                            // the opposite pair.
                            db.addCustomerTimeCardsLogs(
                                    user.get("SYSTEM__USER_USERNAME"),
                                    user.get("SYSTEM_USER_NAME"),
                                    dateFormat.format(new Date()),
                                    timeFormat.format(new Date()),
                                    "",
                                    "",
                                    "CREATE",
                                    dateTimeFormat.format(new Date())
                            );
                        } else if (timeClockButtonStatus == CLOCK_OUT) {
                            // A clock-out with an open clock-in updates that record with the
                            // clock-out date and time. Without one, a separate record holding only
                            // the clock-out pair is created, which can happen when the check in
                            // the clock-out listener was skipped.
                            boolean isAlreadyAddedClockIn = db.isAlreadyAddedClockInExist(user.get("SYSTEM__USER_USERNAME"));
                            if (isAlreadyAddedClockIn) {
                                db.updateCustomerTimeCardsLogs(
                                        user.get("SYSTEM__USER_USERNAME"),
                                        dateFormat.format(new Date()),
                                        timeFormat.format(new Date())
                                );
                            } else {
                                db.addCustomerTimeCardsLogs(
                                        user.get("SYSTEM__USER_USERNAME"),
                                        user.get("SYSTEM_USER_NAME"),
                                        "",
                                        "",
                                        dateFormat.format(new Date()),
                                        timeFormat.format(new Date()),
                                        "CREATE",
                                        dateTimeFormat.format(new Date())
                                );
                            }
                        }
                        // Upload new and previously failed time card logs
                        new UploadTimeCardsClockingLogs(
                                ProfileData.getInstance().getAppKey(),
                                ProfileData.getInstance().getLocationID(),
                                db,
                                ProfileData.getInstance().getAppVersion(),
                                new int[]{
                                        DataSyncStatus.NEW_RECORD,
                                        DataSyncStatus.UPLOAD_FAILED_RECORD
                                }
                        );
                        // After a clock-in the user goes on to loginUser, which can still refuse
                        // on an expired subscription. After a clock-out the pad returns to PIN
                        // mode with no login.
                        if (timeClockButtonStatus == CLOCK_IN) {
                            Log.d(TAG, "_validatePin_ 5");
                            loginUser(user);
                        } else {
                            buttonGoToPos.setEnabled(true);
                            backToPreviousView();
                        }
                    }
                });
            }
        }
    }

    /**
     * Only records the chosen action and shows the confirmation panel with the captured time and
     * the user's name; the database is not touched until Go To POS is pressed.
     */
    private void navigateToClockIn(String finalMachineTime, String userName) {
        timeClockButtonStatus = CLOCK_IN;
        textViewClockTime.setText(finalMachineTime);
        textViewUserWithStatus.setText(String.format("%s %s", userName, getString(R.string.pin_insert_clocked_in)));
        buttonGoToPos.setText(getString(R.string.pin_insert_go_to_pos));
        linearLayoutPin.setVisibility(View.GONE);
        layoutTimeClock.setVisibility(View.VISIBLE);
    }

    /**
     * Same as navigateToClockIn, but sets CLOCK_OUT and labels the confirm button OK instead of Go
     * To POS.
     */
    private void navigateToClockOut(String finalMachineTime, String userName) {
        timeClockButtonStatus = CLOCK_OUT;
        textViewClockTime.setText(finalMachineTime);
        textViewUserWithStatus.setText(String.format("%s %s", userName, getString(R.string.pin_insert_clocked_out)));
        buttonGoToPos.setText(getString(R.string.pin_insert_btn_ok));
        linearLayoutPin.setVisibility(View.GONE);
        layoutTimeClock.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the text fires the watcher, which empties the dots. timeClockVisible is left as it
     * is, so the pad stays in time-clock mode for the next PIN.
     */
    private void clearPinPad() {
        buttonClockIn.setEnabled(false);
        buttonClockIn.setTextColor(getResources().getColor(R.color.input_under_line));
        buttonClockOut.setEnabled(false);
        buttonClockOut.setTextColor(getResources().getColor(R.color.input_under_line));
        label.setTextColor(context.getResources().getColor(R.color.text_color_dark));
        editDisplay.setText("");
        label.setText(context.getResources().getString(R.string.pin_insert_enter_pin));
    }

    /**
     * Reached from a matching PIN in PIN mode, or from Go To POS after a clock-in. An expired
     * subscription returns early, before any login record, session or preference is changed;
     * otherwise the login is recorded, an optional alert is sent, and MainActivity opens.
     */
    private void loginUser(HashMap<String, String> user) {
        Log.d(TAG, "_validatePin_ 6");
        HashMap<String, String> configuration = db.getUserDetails();
        String terminal_name = configuration.get("TERMINAL_NAME");
        // The configuration supplies the terminal name and alert settings. The ALERT value is
        // passed to sendMessage as the destination number, and ALERT_TYPE chooses between SMS and
        // email.
        String alert = configuration.get("ALERT").toString();
        String alert_email = configuration.get("ALERT_EMAIL").toString();
        String alert_type = configuration.get("ALERT_TYPE").toString();

        HashMap<String, String> msgDetails = db.getMSGDetails();

        if (msgDetails.get("ONLINE_STANDERD_LICENSE_PERIOD") != null) {
            online_standard_license_period = Integer.parseInt(msgDetails.get("ONLINE_STANDERD_LICENSE_PERIOD").toString().trim());
        }

        HashMap<String, String> login_detail = db.getLoginDetails();
        // The trimmed APP_ID serves as the device key, both for closing the previous login and in
        // the SMS and email alerts.
        String key = (login_detail.get("APP_ID")).toString().trim();

        String userid = user.get("SYSTEM__USER_USERNAME");
        // Four formats render the current time for different uses: "yyyy-MM-dd hh:mm a" for the
        // SMS text, the date alone for the subscription check and the email, "hh:mm a" such as
        // "02:30 PM" for the email login time, and the 24-hour full timestamp for the login row.
        SimpleDateFormat saveDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        SimpleDateFormat fullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        String CurrentDate = saveDateFormat.format(new Date());
        String CurrentDate_1 = simpleDate.format(new Date());
        String CurrentTime = time.format(new Date());
        String fullDateFormat = fullDate.format(new Date());

        // block login for online customers whose subscription has expired
        if (userid != null && !userid.equals("admin") && UserFunction.white_label_enable.equals("0") && online_app_customer == 1) {
            if (!db.isActiveSubscription(CurrentDate_1, userid, 1)) {
                Toast.makeText(
                        context,
                        context.getString(R.string.pin_insert_subscription_expired),
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        // close previous login user date and time
        db.updateLoginFlag(key, 0);

        // Add login user
        db.insertLoginData(userid, fullDateFormat);

        // The logged-in user is written to the session, then to SharedPref, and then ProfileData
        // is refreshed, all before MainActivity starts.
        session.createLoginSession(userid);

        // Update Shared Preference.
        SharedPref.setLoggedUser(context, userid);

        // Update profile also
        ProfileData.getInstance().setLoggedUser(context);

        // The display name for the user id appears as user_name in the email alert; the SMS text
        // uses the raw user id instead.
        final String cashier = db.getName(userid);

        // A login alert is sent only when the "Log in Alert" SMS status is on. An ALERT_TYPE of
        // exactly "SMS" sends a text message, and any other value sends an email request.
        boolean sms_status = db.getSMSStatus("Log in Alert");

        if (sms_status) {
            if (alert_type.equals("SMS")) {
                String m = CreateAlert(userid, CurrentDate, key);
                sendMessage(m, userid, "Log in", alert);
            } else {
                // These form fields make up the email alert request posted to
                // UserFunction.emailAlertURL; notification_type "1" and the name "Login Alert"
                // label it as a login event.
                String emailURL = UserFunction.emailAlertURL;
                HashMap<String, String> postDataLogin = new HashMap<String, String>();
                postDataLogin.put("action", "alert_email");
                postDataLogin.put("device_key", key);
                postDataLogin.put("device_name", terminal_name);
                postDataLogin.put("transaction_date", CurrentDate_1);
                postDataLogin.put("notification_type", "1");
                postDataLogin.put("notification_name", "Login Alert");
                postDataLogin.put("user_name", cashier);
                postDataLogin.put("login_time", CurrentTime);
                postDataLogin.put("customer_email", alert_email);

                new EmailAlert(emailURL, postDataLogin, 2, context) {
                    @Override
                    public void response(String response) {
                        // A null response is ignored, and any JSON error is caught and printed, so
                        // a bad reply from the alert service is handled inside this callback.
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                final JSONObject j = obj.getJSONObject("result");
                                String error = obj.getString("error");

                                int status = j.getInt("Status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.execute();
            }
        }

        Log.d(TAG, "_validatePin_ 7");
        // The login completes after the alert step, whether or not an alert was needed, and the
        // activity then hands over to MainActivity.
        userAccepted();
    }

    private void userPinInvalid() {

    }

    /**
     * Resets the mode flag, starts MainActivity and finishes this activity, so pressing back from
     * MainActivity does not return to the PIN pad.
     */
    private void userAccepted() {
        Log.d(TAG, "_validatePin_ 8");
        timeClockVisible = false;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        Log.d(TAG, "_validatePin_ 9");
    }

    /**
     * Restores PIN mode from time-clock mode: it hides the clock panels, disables the clock
     * buttons, clears the PIN and resets timeClockVisible so the next matching PIN logs in. Here
     * the logo is shown only in portrait, without the screen-size check used in loadResource.
     */
    private void backToPreviousView() {
        linearLayoutTimeClock.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        label.setTextColor(context.getResources().getColor(R.color.text_color_dark));
        buttonTimeClock.setVisibility(View.VISIBLE);

        linearLayoutPin.setVisibility(View.VISIBLE);
        layoutTimeClock.setVisibility(View.GONE);
        buttonGoToPos.setEnabled(true);
        buttonClockIn.setEnabled(false);
        buttonClockIn.setTextColor(getResources().getColor(R.color.input_under_line));
        buttonClockOut.setEnabled(false);
        buttonClockOut.setTextColor(getResources().getColor(R.color.input_under_line));
        editDisplay.setText("");
        label.setText(context.getResources().getString(R.string.pin_insert_enter_pin));
        timeClockVisible = false;
    }

    /**
     * The action of the broadcast PendingIntent that sendMessage attaches to each SMS part as its
     * sent intent.
     */
    public static final String ACTION_SMS_SENT = "com.shreyans.android.apis.os.SMS_SENT_ACTION";

    // send message
    public void sendMessage(String message, String userName, String action,
                            String mobie) {
        SmsManager smsManager = SmsManager.getDefault();

        // Split the message into parts that SmsManager can send.
        ArrayList<String> parts = smsManager.divideMessage(message);

        for (String part : parts) {

            // Each part is sent in its own try block, so an exception on one part is printed and
            // the loop still tries the remaining parts.
            try {
                smsManager
                        .sendTextMessage(
                                mobie,
                                null,
                                part,
                                PendingIntent
                                        .getBroadcast(
                                                context,
                                                0,
                                                new Intent(
                                                        ActivityInsertPin.ACTION_SMS_SENT),
                                                0), null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // CreateAlert
    public String CreateAlert(String cashier, String date, String key) {
        StringBuffer buff = new StringBuffer();
        buff.append("Device:" + key + " \n");
        buff.append("Cashier:" + cashier + "\n");
        buff.append("Date : " + date + "\n");
        buff.append("Event : " + "Log in \n");
        return buff.toString();
    }

}
