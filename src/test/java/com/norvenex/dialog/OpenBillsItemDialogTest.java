/*
 * Drives the open bill dialog from the sale screen of a MainActivity whose cart is emptied first.
 * A BackOfficeServer is reached through SERVER_URL, and a NetworkPrinter is registered as the
 * receipts printer. Each test seeds open_bill rows with raw SQL, opens one by tapping its row, and
 * checks which labels the three buttons get for that bill's type and state. It then checks what
 * each action does: pre-bills reaching the printer, shares sent as a chooser intent, accept,
 * reject and complete for e-commerce orders, edit into the cart, and PIN-guarded delete. The last
 * test checks that leaving or failing an action gives the buttons back.
 */
package com.norvenex.dialog;

import com.norvenex.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.norvenex.adapter.ExternalPrinterAdapter;
import com.norvenex.fragments.home.HomeFragment;
import com.norvenex.models.SingletonReceipt;
import com.norvenex.util.Constant;
import com.norvenex.util.DataBase;
import com.smartsell.sale.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import salesplay.shreyans.MainActivity;
import standin.BackOfficeServer;
import standin.NetworkPrinter;

/** The open bill jobs, each started from the sale screen's Open bills. */
@RunWith(RobolectricTestRunner.class)
public class OpenBillsItemDialogTest {

    MainActivity activity;
    DataBase db;
    BackOfficeServer server;
    NetworkPrinter printer;
    OpenBillsItemDialog dialog;

    @Before
    public void setUp() throws Exception {
        // The home fragment's cart is cleared once the activity is built, so a later Edit or
        // Complete starts from an empty cart.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).clearCart();
        db = DataBase.getInstance();
        server = new BackOfficeServer(0);
        db.setSetting("SERVER_URL", server.getBaseUrl());
        printer = new NetworkPrinter(9100);
        db.addPrinter(new ExternalPrinterAdapter(Constant.receipts_printer, "Network", "127.0.0.1"));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        printer.close();
    }

    void sql(String sql, Object... args) {
        db.getWritableDatabase().execSQL(sql, args);
    }

    /** An open bill of two Milks at 2.50; a new e-commerce one is also on the server. */
    void bill(String number, String type, int dataTable, String channel) {
        // data_table 0 marks an order that is still new, and only those are also put on the server
        // as NEW with an empty comment; accept and reject later overwrite that entry.
        sql("INSERT INTO open_bill (main_invoice_number, bill_type, data_table, channel_code, employee_id) VALUES (?, ?, ?, ?, 'E7')", number, type, dataTable, channel);
        // Every bill gets the same item, two of P1 at 2.50, so every pre-bill total is 2 x 2.50 =
        // 5.00.
        sql("INSERT INTO open_bill_item VALUES (?, 'P1', 'Milk', 2, 2.5)", number);
        if (dataTable == 0) server.ecomOrders.put(number, new String[]{"NEW", ""});
    }

    /**
     * Presses Open bills and joins the list's rows, each followed by ';'. The asserts show each
     * row reading as type then number, such as "CO W1;".
     */
    String openBills() {
        activity.findViewById(R.id.open_bills).performClick();
        ListView list = activity.findViewById(R.id.open_bill_list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) b.append(list.getItemAtPosition(i)).append(';');
        return b.toString();
    }

    /** Taps the bill in the sale screen's open bills. */
    void open(String number) {
        ListView list = activity.findViewById(R.id.open_bill_list);
        String[] bills = openBills().split(";");
        // A row is matched by ending in a space plus the number, and the click is given only its
        // position because there is no row view.
        for (int i = 0; i < bills.length; i++) if (bills[i].endsWith(" " + number)) list.performItemClick(null, i, 0);
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // dialog is taken as the one the row opened.
        ShadowLooper.idleMainLooper();
        dialog = (OpenBillsItemDialog) ShadowDialog.getLatestDialog();
    }

    Button button(int id) {
        return dialog.findViewById(id);
    }

    void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until the condition holds and then asserts it, so a timeout fails the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        Waits.idleUntil(done);
        assertTrue(done.getAsBoolean());
    }

    /**
     * The bytes are decoded as ISO-8859-1, which maps every byte to one char, so printer control
     * bytes cannot spoil the match on the text around them.
     */
    void awaitPrinted(String text) throws InterruptedException {
        await(() -> new String(printer.getReceived(), StandardCharsets.ISO_8859_1).contains(text));
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the accept/reject alert's button, with the comment typed. */
    static void confirm(String comment) {
        ((EditText) alert().findViewById(R.id.comment_edit_text)).setText(comment);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * A PIN prompt keeps its input as the alert's custom view, unlike the accept/reject alert with
     * its comment field. OK is pressed and the looper idled so that the deletion or refusal has
     * run.
     */
    static void pin(String pin) {
        ((EditText) shadowOf(alert()).getView()).setText(pin);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Shares through the share dialog; gives its subject and the shared text. */
    String share() {
        // Presses the share alert's OK, then reads the chooser intent the activity started and the
        // ACTION_SEND intent inside it, returning the subject and text joined by '|'.
        assertTrue(alert() instanceof ShareDialog1);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * An action disables the buttons while it runs, as the accept step shows; this checks that all
     * three were given back.
     */
    void assertButtonsEnabled() {
        assertTrue(button(R.id.main_button).isEnabled() && button(R.id.button_left_sub_func).isEnabled() && button(R.id.button_right_sub_func).isEnabled());
    }

    @Test
    public void newEComOrderIsAcceptedOrRejectedOnTheServerAndPreBilled() throws Exception {
        bill("W1", "CO", 0, "WEB");
        bill("W2", "CO", 0, "WEB");
        open("W1");
        // A new e-commerce order offers Accept order, Pre-bill and Reject, and hides the
        // more-options image that holds delete for other bills.
        assertEquals("Accept order|Pre-bill|Reject", button(R.id.main_button).getText() + "|" + button(R.id.button_left_sub_func).getText()
                + "|" + button(R.id.button_right_sub_func).getText());
        assertEquals(View.GONE, dialog.findViewById(R.id.img_view_extra_options).getVisibility());
        click(button(R.id.button_left_sub_func));
        // The pre-bill prints the bill type and number, each item as quantity x price, and the
        // total in USD: 2 x 2.50 = 5.00.
        awaitPrinted("Pre-bill\nCO W1\nMilk  2.000 x 2.50\nTOTAL USD 5.00");
        assertButtonsEnabled();

        click(button(R.id.main_button));
        assertFalse(button(R.id.main_button).isEnabled());
        assertEquals("Are you sure you want to accept this order?", ((TextView) alert().findViewById(R.id.body_message_text_view)).getText().toString());
        confirm("");
        // Accepting uploads ACCEPTED for W1 and closes the dialog, but the bill stays among the
        // open bills.
        await(() -> "ACCEPTED".equals(server.uploadedOrderStatuses.get("W1")));
        assertFalse(dialog.isShowing());
        assertEquals("ACCEPTED", server.ecomOrders.get("W1")[0]);
        assertEquals("CO W1;CO W2;", openBills());

        open("W2");
        click(button(R.id.button_right_sub_func));
        // The comment is typed with surrounding spaces and reaches the server trimmed; the
        // rejected bill then leaves the open bills.
        confirm("  Out of milk ");
        await(() -> "REJECTED".equals(server.uploadedOrderStatuses.get("W2")));
        assertEquals("Out of milk", server.ecomOrders.get("W2")[1]);
        assertEquals("CO W1;", openBills());
        // the accepted order is now an accepted e-commerce order
        open("W1");
        assertEquals("Complete order", button(R.id.main_button).getText().toString());
    }

    @Test
    public void acceptedEComOrderCompletesSharesAndPreBillsInACurrency() throws Exception {
        // data_table 1 gives an order that is already accepted, so nothing is put on the server
        // for it. The 2.00 sale_payment row for W5 is what the later due amount treats as its
        // advance.
        bill("W5", "CO", 1, "WEB");
        sql("INSERT INTO employee VALUES ('E7', 'Tom')");
        sql("INSERT INTO currency (code, value) VALUES ('EUR', 2)");
        sql("INSERT INTO payment_option (payment_method) VALUES ('Cash')");
        sql("INSERT INTO sale_payment (main_invoice_number, processing_type, payment_name, amount) VALUES ('W5', 9, 'Cash', 2)");
        open("W5");
        assertEquals("Complete order|Share|Pre-bill", button(R.id.main_button).getText() + "|" + button(R.id.button_left_sub_func).getText()
                + "|" + button(R.id.button_right_sub_func).getText());
        // The accepted order's receipt view carries a view tagged Pay, which the HOLD bill in the
        // next test lacks.
        assertTrue(dialog.findViewById(R.id.openBillInfo).findViewWithTag("Pay") != null);

        click(button(R.id.button_left_sub_func));
        // An accepted customer order is shared with the subject "Customer order W5" and the
        // pre-bill text as its body.
        assertEquals("Customer order W5|Pre-bill\nCO W5\nMilk  2.000 x 2.50\nTOTAL USD 5.00", share());
        assertButtonsEnabled();

        click(button(R.id.button_right_sub_func));
        // Item 1 of the currency chooser is EUR at value 2, so the pre-bill prints 2.50 / 2 = 1.25
        // per item and 5.00 / 2 = 2.50 in total.
        shadowOf(alert()).clickOnItem(1);
        awaitPrinted("Milk  2.000 x 1.25\nTOTAL EUR 2.50");
        // Waiting for the pre-bill button to come back lets the print job end before Complete
        // order is pressed.
        await(() -> button(R.id.button_right_sub_func).isEnabled());

        // paid under its own number: its advance counts
        click(button(R.id.main_button));
        PaymentDialog pay = (PaymentDialog) ShadowDialog.getLatestDialog();
        assertEquals("W5", pay.getMainInvoiceNumber());
        // The due is the total less the advance: 5.00 - 2.00 = 3.00.
        assertEquals("3.00", ((TextView) pay.findViewById(R.id.cashier_type_amount)).getText().toString());
        // back leaves no advance row behind: paying again still counts the advance once
        click(pay.findViewById(R.id.back_payment));
        click(button(R.id.main_button));
        pay = (PaymentDialog) ShadowDialog.getLatestDialog();
        assertEquals("3.00", ((TextView) pay.findViewById(R.id.cashier_type_amount)).getText().toString());
        // Charging 3.00 closes both dialogs and leaves payment_temp empty, so no part payment
        // outlives the sale.
        click(pay.findViewById(R.id.main_charge));
        assertFalse(pay.isShowing() || dialog.isShowing());
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "payment_temp"));
        // the receipt carries the number the sale is saved under
        awaitPrinted("W5\nMilk  2.000 x 2.50\nTOTAL 5.00");
        assertTrue(button(R.id.main_button).isEnabled());
        // The completed order leaves the open bills, which are now empty.
        assertEquals("", openBills());
    }

    @Test
    public void holdKotAndCustomerOrderAreEditedSharedPreBilledAndDeletedWithAPin() throws Exception {
        // Three plain bills with no channel, all with data_table 1, so none of them is put on the
        // server.
        bill("H1", "HOLD", 1, "");
        bill("K1", "KOT", 1, "");
        bill("C1", "CO", 1, "");
        open("H1");
        assertEquals("Edit|Share|Pre-bill", button(R.id.main_button).getText() + "|" + button(R.id.button_left_sub_func).getText()
                + "|" + button(R.id.button_right_sub_func).getText());
        assertTrue(dialog.findViewById(R.id.openBillInfo).findViewWithTag("Pay") == null);
        click(button(R.id.button_left_sub_func));
        // A plain bill is shared with the subject "Bill H1", where the accepted order used
        // "Customer order".
        assertEquals("Bill H1|Pre-bill\nHOLD H1\nMilk  2.000 x 2.50\nTOTAL USD 5.00", share());
        click(button(R.id.button_right_sub_func));
        // Item 0 of the currency chooser keeps USD and leaves the prices unchanged.
        shadowOf(alert()).clickOnItem(0);
        awaitPrinted("HOLD H1\nMilk  2.000 x 2.50\nTOTAL USD 5.00");
        // Edit closes the dialog and loads the bill's item into the cart's receipt, so the sale
        // screen's total reads 5.00.
        click(button(R.id.main_button));
        assertFalse(dialog.isShowing());
        assertEquals("[Milk  2.000 x 2.50]", SingletonReceipt.getInstance().getReceipt().getItems().toString());
        assertEquals("Total: 5.00", ((TextView) activity.findViewById(R.id.total)).getText().toString());

        // delete from the receipt view: a wrong PIN keeps it
        open("K1");
        click(dialog.findViewById(R.id.openBillInfo).findViewWithTag("Delete"));
        assertEquals("Enter a PIN to delete this kitchen order.", shadowOf(alert()).getMessage().toString());
        // PIN 9999 is refused and the dialog stays open; 1234 is then taken and the deletion
        // closes the dialog.
        pin("9999");
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.openBillInfo).findViewWithTag("Delete"));
        pin("1234");
        assertFalse(dialog.isShowing());

        // delete from the more-options popup
        open("C1");
        click(dialog.findViewById(R.id.img_view_extra_options));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's first item is the delete action; its listener is called with that item
        // directly, as a tap would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertEquals("Delete customer order", shadowOf(alert()).getTitle().toString());
        pin("1234");
        // K1 and C1 are gone, while H1 is still listed even though Edit loaded it into the cart.
        assertEquals("HOLD H1;", openBills());
    }

    @Test
    public void buttonsComeBackWhenAnActionIsLeftOrFails() throws Exception {
        bill("W9", "CO", 0, "WEB");
        bill("H9", "HOLD", 1, "");
        open("W9");
        click(button(R.id.main_button));
        // Closing the accept alert with its close icon, without confirming, must give the buttons
        // back.
        click(alert().findViewById(R.id.close_image_view));
        assertButtonsEnabled();
        // the server out of reach: the order stays new
        db.setSetting("SERVER_URL", "http://127.0.0.1:1/");
        click(button(R.id.button_right_sub_func));
        confirm("x");
        // The failed upload toasts the connection message but leaves the reject alert open, so it
        // can be retried or closed.
        await(() -> "The server cannot be reached. Check the internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(alert().isShowing());
        click(alert().findViewById(R.id.close_image_view));
        assertButtonsEnabled();
        // No status reached the server, so W9 is still NEW.
        assertEquals("NEW", server.ecomOrders.get("W9")[0]);
        dialog.dismiss();

        // share and currency choice left, and a pre-bill with the printer off
        open("H9");
        click(button(R.id.button_left_sub_func));
        // Cancelling the share alert and the currency chooser gives the buttons back once the main
        // looper has been idled.
        alert().cancel();
        ShadowLooper.idleMainLooper();
        click(button(R.id.button_right_sub_func));
        alert().cancel();
        ShadowLooper.idleMainLooper();
        assertButtonsEnabled();
        // With the printer closed the pre-bill cannot connect; the button still comes back and the
        // failure is toasted.
        printer.close();
        click(button(R.id.button_right_sub_func));
        shadowOf(alert()).clickOnItem(0);
        await(() -> button(R.id.button_right_sub_func).isEnabled());
        assertEquals("Could not connect to the printer", ShadowToast.getTextOfLatestToast());
    }
}
