/*
 * Drives four payment dialogs and a QuickAction popup under Robolectric. Each one is built as an
 * anonymous subclass whose callbacks append strings to the shared events list, so one list
 * comparison checks which callbacks ran and in what order. Dialogs are found through the shadows'
 * latest-dialog lookups, then clicked or typed into. The main looper is idled so posted work
 * finishes before the asserts. JUnit makes a fresh instance per test, so the activity, database
 * and events list start new in each test.
 */
package com.norvenex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.zxing.integration.android.ActionItem;
import com.google.zxing.integration.android.QuickAction;
import com.norvenex.models.PaymentGateway;
import com.norvenex.util.DataBase;
import com.smartsell.sale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentDialogsTest {

    /**
     * setup() takes the activity through its full start-up, so dialogs have a live window to
     * attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Opened on the test activity; the PIN dialog and the customer insert both use this same
     * instance.
     */
    private final DataBase db = new DataBase(activity);
    private final List<String> events = new ArrayList<>();

    /**
     * Opens a PIN dialog, types the given text into its view and presses the given button.
     * Whichever button is pressed, the dialog must be gone afterwards, and results reach events
     * only through the overridden callbacks.
     */
    private void pin(String typed, int button) {
        PinValidationDialog dialog = new PinValidationDialog(db, activity) {
            @Override
            public void onResult(String pin, boolean result) {
                events.add(pin + "=" + result);
            }

            @Override
            public void onClose() {
                events.add("close");
                dismissDialog();
            }
        };
        dialog.setPositiveButton("Remove");
        dialog.setNegativeButton("Cancel");
        // The dialog is read back through the latest-alert shadow, so it has to be the most recent
        // alert shown when the next line runs.
        dialog.createNormalDialog();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(alert).getView()).setText(typed);
        // getButton takes the DialogInterface constants, so BUTTON_POSITIVE and BUTTON_NEGATIVE
        // press the Remove and Cancel buttons labelled above.
        alert.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(alert.isShowing());
    }

    @Test
    public void pinDialogChecksThePinAgainstTheUsers() {
        pin("1234", DialogInterface.BUTTON_POSITIVE);
        pin("9999", DialogInterface.BUTTON_POSITIVE);
        pin("1234", DialogInterface.BUTTON_NEGATIVE);
        // Each positive press reports pin=result through onResult. The negative press reports only
        // close, with no onResult call, so three presses give exactly three events.
        assertEquals(Arrays.asList("1234=true", "9999=false", "close"), events);
    }

    @Test
    public void customerGatewayAndRoundDialogsReportTheChoice() {
        // This insert gives its values by position, so it depends on the customer table having
        // these five columns in this order. The last value, 42.5, comes back as the points in
        // C7/42.5.
        db.getWritableDatabase().execSQL("INSERT INTO customer VALUES ('C7', 'Anna', 'a@x', '555', 42.5)");
        new DialogSelectCustomer(activity, null, 0) {
            public void enableCustomerButton() { events.add("enable"); }
            public void selectedCustomer(String code, double points) { events.add(code + "/" + points); }
            public void showPurchaseHistory(String code) { }
        }.show();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // Clicks by label rather than by index, so the test does not depend on where Anna sorts in
        // the list.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith("Anna")) shadowOf(list).performItemClick(i);
        }
        ShadowLooper.idleMainLooper();
        // Only the second gateway gets a name. The click at index 1 must land on it, so the list
        // keeps the order it is given.
        PaymentGateway skip = new PaymentGateway(), wallee = new PaymentGateway();
        skip.pgCode = "SKIP";
        wallee.pgCode = "WALLEE";
        wallee.pgName = "Wallee";
        new PaymentTypeDialog(activity, Arrays.asList(skip, wallee)) {
            public void getSelectedPg(String pgCode) { events.add(pgCode); }
        }.show();
        Dialog gateways = ShadowDialog.getLatestDialog();
        shadowOf((ListView) gateways.findViewById(R.id.dialog_list)).performItemClick(1);
        // Opened with 24.74 and 2, the field starts at 24.74 / 2 = 12.37. Typing 12 makes onRound
        // report 12 × 2 = 24.0, as the final list expects.
        new ManualRoundDialog(activity, 24.74, 2) {
            public void onRound(double round) { events.add("round " + round); }
        }.show();
        Dialog round = ShadowDialog.getLatestDialog();
        EditText amount = round.findViewById(R.id.manual_round_amount);
        assertEquals("12.37", amount.getText().toString());
        amount.setText("12");
        round.findViewById(R.id.manual_round_ok).performClick();
        ShadowLooper.idleMainLooper();
        // Picking a gateway also closes its list dialog.
        assertFalse(gateways.isShowing());
        // The customer dialog reports the selection before it enables the customer button. SKIP
        // never appears because only index 1 is clicked.
        assertEquals(Arrays.asList("C7/42.5", "enable", "WALLEE", "round 24.0"), events);
    }

    @Test
    public void quickActionGivesTheActionIdAndReportsDismiss() {
        // The two action items have ids 2 and 5. The listener receives both position and id, so
        // the expected 1:5 shows the two are kept apart.
        QuickAction quickAction = new QuickAction(activity, 1);
        quickAction.addActionItem(new ActionItem(2, "Cheque"), false);
        quickAction.addActionItem(new ActionItem(5, "Credit"), false);
        quickAction.setOnActionItemClickListener((source, item, pos, actionId) -> events.add(pos + ":" + actionId));
        quickAction.setOnDismissListener(() -> events.add("dismiss"));
        // Anchored to the decor view; the popup is then read back as the application shadow's
        // latest popup window.
        quickAction.show(activity.getWindow().getDecorView());
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ((LinearLayout) popup.getContentView()).getChildAt(1).performClick();
        // Clicking the second child of the content view selects Credit and closes the popup. The
        // dismiss listener runs after the action listener.
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("1:5", "dismiss"), events);
    }
}
