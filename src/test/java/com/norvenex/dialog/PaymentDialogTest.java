/*
 * Opens the payment dialog the way a cashier does: scanning barcodes into the sale screen of a
 * MainActivity and pressing Charge. Product P1 (barcode 111, 12.50) and customer C7 with 4.5
 * points are seeded before each test. The tests type amounts, press the payment, multi-payment,
 * split and more-popup controls, and answer alerts and list dialogs. They then read the
 * sale_payment, sale and payment_temp tables, the toasts and the bytes a NetworkPrinter received.
 * Each test inserts only the payment options and settings its path needs.
 */
package com.norvenex.dialog;

import com.norvenex.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvenex.adapter.ExternalPrinterAdapter;
import com.norvenex.fragments.home.HomeFragment;
import com.norvenex.payment.widget.DialogPaxErrorDisplay;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import salesplay.shreyans.MainActivity;
import standin.BackOfficeServer;
import standin.CardTerminal;
import standin.NetworkPrinter;

/** The payment jobs, each started from the sale screen's Charge. */
@RunWith(RobolectricTestRunner.class)
public class PaymentDialogTest {

    MainActivity activity;
    DataBase db;
    PaymentDialog pay;
    NetworkPrinter printer;

    @Before
    public void setUp() {
        // The cart is cleared once the activity is built, so the first sale's total is exactly
        // what the test scans.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).clearCart();
        db = DataBase.getInstance();
        sql("INSERT INTO product (code, name, barcode, price) VALUES ('P1', 'Milk', '111', 12.5)");
        sql("INSERT INTO customer VALUES ('C7', 'Anna', 'anna@x', '555', 4.5)");
    }

    @After
    public void tearDown() throws Exception {
        if (printer != null) printer.close();
    }

    void sql(String sql, Object... args) {
        db.getWritableDatabase().execSQL(sql, args);
    }

    /**
     * Each method becomes a payment_option row, and the tests rely on the order given here for the
     * buttons payment_1 to payment_3.
     */
    void options(String... methods) {
        for (String m : methods) sql("INSERT INTO payment_option (payment_method) VALUES (?)", m);
    }

    void printer() throws Exception {
        printer = new NetworkPrinter(9100);
        db.addPrinter(new ExternalPrinterAdapter(Constant.receipts_printer, "Network", "127.0.0.1"));
    }

    /**
     * Setting the text and firing the Done editor action adds the product with that barcode to the
     * cart, as the totals in the tests show; scanning again adds another item.
     */
    void scan(String barcode) {
        EditText field = activity.findViewById(R.id.barcode);
        field.setText(barcode);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Scans the barcode on the sale screen and opens the payment dialog with Charge. */
    void charge(String barcode) {
        scan(barcode);
        activity.findViewById(R.id.charge).performClick();
        ShadowLooper.idleMainLooper();
        // The payment dialog is looked up by type among every shown dialog, so another dialog
        // shown alongside it, such as the dual-display one, is not taken instead.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof PaymentDialog) pay = (PaymentDialog) d;
    }

    View v(int id) {
        return pay.findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    void type(String amount) {
        ((EditText) v(R.id.cashier_type_amount)).setText(amount);
    }

    void click(int id) {
        v(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * This only waits and does not assert, so the asserts that follow decide whether the condition
     * was met.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        Waits.idleUntil(done);
    }

    /**
     * Joins each row's columns with spaces and ends each row with ';', so a table's whole contents
     * compare as one string, such as "INV-1 Cash 12.5 7.5;".
     */
    String rows(String sql) {
        StringBuilder b = new StringBuilder();
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? " " : "").append(c.getString(i));
                b.append(';');
            }
        }
        return b.toString();
    }

    String temp() {
        // Ordering by id lists the part payments in the order they were added.
        return rows("SELECT payment_name, amount FROM payment_temp ORDER BY id");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types into the latest alert's input (or PIN field) and presses OK. */
    static void alert(String input) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = alert.findViewById(R.id.user_text_input_dialog);
        (field != null ? field : (EditText) shadowOf(alert).getView()).setText(input);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks a row of the latest list dialog (customers, gateways). */
    static void pick(int position) {
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the more dropdown and clicks the popup row whose label matches, for the methods beyond
     * the three buttons.
     */
    void more(String label) {
        click(R.id.more_button_dropdown);
        LinearLayout items = (LinearLayout) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(label)) items.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    void deleteRow(int position) {
        ListView list = (ListView) v(R.id.payment_list);
        // The delete icon belongs to each row's view, so the adapter builds the row at that
        // position and its icon is clicked directly.
        list.getAdapter().getView(position, null, list).findViewById(R.id.payment_temp_delete).performClick();
        ShadowLooper.idleMainLooper();
    }

    String sales() {
        // The balance column holds the change given, as the cash test shows with 7.5.
        return rows("SELECT main_invoice_number, payment_name, amount, balance FROM sale_payment");
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void cashShowsChangeAndCompletesTheSale() throws Exception {
        // Cash and Card options plus a receipts printer; the sw600dp-land qualifier selects the
        // tablet layout with its own keypad.
        options("Cash", "Card");
        printer();
        charge("111");
        assertEquals("12.50", text(R.id.cashier_type_amount));
        assertEquals("12.50", text(R.id.payment_total));
        // this tablet layout types through the dialog's keypad
        assertEquals(View.VISIBLE, v(R.id.keyboard_wrapper).getVisibility());
        click(R.id.one);
        click(R.id.zero);
        click(R.id.dot);
        click(R.id.five);
        // Clear removes only the last character, so 10.5 becomes "10.".
        click(R.id.clear);
        assertEquals("10.", text(R.id.cashier_type_amount));
        // 10 is below the 12.50 due, so charging is refused with a toast and the button stays
        // usable.
        click(R.id.main_charge);
        assertEquals("Payment amount can not be less than receipt due amount", ShadowToast.getTextOfLatestToast());
        assertTrue(v(R.id.main_charge).isEnabled());
        type("20");
        // Tendering 20 shows the change: 20 - 12.50 = 7.50.
        assertEquals(View.VISIBLE, v(R.id.cash_balance_wrapper).getVisibility());
        assertEquals("7.50", text(R.id.cash_balance));
        click(R.id.main_charge);
        assertFalse(pay.isShowing());
        // The sale is saved as INV-1 with the change in the balance column and COM1 as its
        // customer when none was chosen; the cart is then emptied.
        assertEquals("INV-1 Cash 12.5 7.5;", sales());
        assertEquals("INV-1 12.5 COM1;", rows("SELECT main_invoice_number, total, customer_id FROM sale"));
        assertEquals(0, SingletonReceipt.getInstance().getReceipt().getItems().size());
        await(() -> printer.getConnections() == 1);
        String printed = new String(printer.getReceived(), StandardCharsets.ISO_8859_1);
        assertTrue(printed, printed.contains("INV-1\nMilk  1.000 x 12.50\nTOTAL 12.50\nCash 12.50\nCHANGE 7.50\n"));
    }

    @Test
    public void inexactCartTotalIsPaidAndPrintedAsAnImage() throws Exception {
        options("Cash");
        printer = new NetworkPrinter(9100);
        ExternalPrinterAdapter graphic = new ExternalPrinterAdapter(Constant.receipts_printer, "Network", "127.0.0.1");
        // textOrGraphic 1 makes this printer receive the receipt as an image rather than as text.
        graphic.textOrGraphic = 1;
        db.addPrinter(graphic);
        // In double arithmetic 1.1 + 2.2 is 3.3000000000000003, so the total must be rounded to
        // show 3.30 and to give 5 - 3.30 = 1.70 change.
        sql("INSERT INTO product (code, name, barcode, price) VALUES ('P3', 'Tea', '333', 1.1), ('P4', 'Jam', '444', 2.2)");
        // Tea is scanned here and charge then adds Jam, so the cart holds both items.
        scan("333");
        charge("444");
        assertEquals("3.30", text(R.id.payment_total));
        type("5");
        assertEquals("1.70", text(R.id.cash_balance));
        click(R.id.main_charge);
        assertFalse(pay.isShowing());
        assertEquals("INV-1 Cash 3.3 1.7;", sales());
        await(() -> printer.getConnections() == 1);
        String printed = new String(printer.getReceived(), StandardCharsets.ISO_8859_1);
        // GS v 0 is the ESC/POS raster image command, and the item name is absent because no text
        // was sent.
        assertTrue(printed, printed.contains("\u001dv0") && !printed.contains("Tea"));
    }

    @Test
    public void cardGoesThroughTheGatewayChooserAndTheTerminal() throws Exception {
        options("Cash", "Card");
        // A gateway row on Card makes charging by Card offer plain Card or the gateway. The card
        // terminal's port goes into TERMINAL_PORT.
        sql("INSERT INTO payment_gateway (pg_code, pg_name, payment_method) VALUES ('WALLEE', 'Wallee', 'Card')");
        CardTerminal terminal = new CardTerminal(0);
        db.setSetting("TERMINAL_PORT", String.valueOf(terminal.getPort()));
        charge("111");
        click(R.id.payment_2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CardDetailsDialog);
        click(R.id.main_charge);
        ListView chooser = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertEquals("Card Wallee", chooser.getItemAtPosition(0) + " " + chooser.getItemAtPosition(1));
        // Position 0, plain Card, completes the sale at once as Credit Card, and the terminal's
        // total at the end shows it was not charged.
        pick(0);
        assertEquals("INV-1 Credit Card 12.5 0;", sales());
        // a part through the terminal: declined, then approved on retry, and the sale stays open
        charge("111");
        click(R.id.payment_2);
        // With limit 1 the terminal declines the 5.00 part, which brings up DialogPaxErrorDisplay;
        // raising the limit to 100 before Retry lets the same part through.
        terminal.limit = 1;
        type("5");
        click(R.id.add_multi_payment);
        pick(1);
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogPaxErrorDisplay);
        terminal.limit = 100;
        ShadowDialog.getLatestDialog().findViewById(R.id.btRetryPayment).performClick();
        await(() -> !temp().isEmpty());
        assertEquals("Credit Card 5;", temp());
        assertNull(toast());
        // The approved part leaves 12.50 - 5 = 7.50 due.
        assertEquals("7.50", text(R.id.cashier_type_amount));
        click(R.id.back_payment);
        // Back leaves the dialog open while a paid part is in payment_temp, and that part keeps
        // the gateway's code.
        assertTrue(pay.isShowing());
        assertEquals("1 WALLEE;", rows("SELECT COUNT(*), pg_code FROM payment_temp"));
        // a tender above the due: the terminal is charged and the row records the tender less change
        type("10");
        // Tendering 10 against the 7.50 due through the gateway saves 10 - 2.50 change = 7.5. The
        // terminal's total, 5 + 7.5 = 12.5, counts only the approved charges.
        click(R.id.main_charge);
        pick(1);
        await(() -> sales().contains("INV-2"));
        assertEquals("INV-1 Credit Card 12.5 0;INV-2 Credit Card 5 0;INV-2 Credit Card 7.5 0;", sales());
        assertEquals(12.5, terminal.total, 0.001);
        terminal.stop();
    }

    @Test
    public void creditCreditNoteVoucherAndStaffFromTheButtonsAndMorePopup() throws Exception {
        // The first three options are the buttons, and the rest come from the more popup. Credit
        // note 7 is worth 20 locally, and voucher GIFT-20 is worth 20 on the server.
        options("Cash", "Card", "Credit", "Credit Note", "Staff", "Voucher");
        sql("INSERT INTO credit_note (credit_note_id, value) VALUES ('7', 20)");
        BackOfficeServer server = new BackOfficeServer(0);
        db.setSetting("SERVER_URL", server.getBaseUrl());
        server.vouchers.put("GIFT-20", 20.0);
        charge("111");
        click(R.id.payment_3);
        // Credit with no customer chosen is refused.
        click(R.id.main_charge);
        assertEquals(activity.getString(R.string.payment_dialog_select_customer_cr_invoice), toast());
        more("Staff");
        click(R.id.main_charge);
        assertEquals(activity.getString(R.string.payment_dialog_toast_staff_multi), toast());
        more("Credit note");
        // There is no credit_note row with id 99, so the note is rejected.
        alert("99");
        assertEquals(activity.getString(R.string.payment_dialog_toast_inv_crid_invalid_chk), toast());
        // Charging with Credit note still chosen asks for the id again; 7 is accepted and pays the
        // 12.50 as one Credit Note row.
        click(R.id.main_charge);
        alert("7");
        click(R.id.main_charge);
        assertEquals("INV-1 Credit Note 12.5 0;", sales());
        // The used note is marked finished and tied to the invoice it paid.
        assertEquals("1 INV-1;", rows("SELECT is_finish, main_invoice_number FROM credit_note"));
        // the used note is refused; a voucher worth more than the bill settles it
        charge("111");
        // Clearing the earlier toasts means the refusal checked next comes from this second
        // attempt.
        ShadowToast.reset();
        more("Credit note");
        alert("7");
        assertEquals(activity.getString(R.string.payment_dialog_toast_inv_crid_invalid_chk), toast());
        more("Voucher");
        alert("GIFT-20");
        // The voucher's 20 exceeds the 12.50 bill, so it pays the bill in full; the sale is saved
        // once the server has marked the voucher used.
        await(() -> sales().contains("INV-2"));
        assertEquals("INV-1 Credit Note 12.5 0;INV-2 Voucher 12.5 0;", sales());
        assertTrue(server.usedVouchers.contains("GIFT-20"));
        server.stop();
    }

    @Test
    public void partialPaymentsAreListedDeletedAndMeetTheBill() throws Exception {
        options("Cash", "Card", "Voucher");
        // The multi-payment feature row is what makes add_multi_payment visible.
        sql("INSERT INTO feature VALUES (?, 1)", Constant.featureMultiPayment);
        BackOfficeServer server = new BackOfficeServer(0);
        server.vouchers.put("GIFT-5", 5.0);
        db.setSetting("SERVER_URL", server.getBaseUrl());
        charge("111");
        assertEquals(View.VISIBLE, v(R.id.add_multi_payment).getVisibility());
        type("4");
        click(R.id.add_multi_payment);
        // Adding 4 as a part leaves 12.50 - 4 = 8.50 due.
        assertEquals("8.50", text(R.id.cashier_type_amount));
        click(R.id.payment_3);
        // The 5.00 voucher is added as a second part once the server accepts it.
        alert("GIFT-5");
        await(() -> temp().contains("Voucher"));
        assertEquals(2, ((ListView) v(R.id.payment_list)).getCount());
        // the voucher row goes only once the server has freed the voucher
        db.setSetting("SERVER_URL", "http://127.0.0.1:1/");
        // With the server unreachable, the delete shows a progress dialog, fails and keeps both
        // rows.
        deleteRow(1);
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        assertEquals("Cash 4;Voucher 5;", temp());
        db.setSetting("SERVER_URL", server.getBaseUrl());
        deleteRow(1);
        await(() -> !temp().contains("Voucher"));
        assertFalse(server.usedVouchers.contains("GIFT-5"));
        // Removing the voucher part puts the due back at 12.50 - 4 = 8.50.
        assertEquals("8.50", text(R.id.cashier_type_amount));
        click(R.id.add_multi_payment);
        // Adding the whole 8.50 still due as a part is refused with this toast.
        assertEquals("Multi payment amount can not be higher than the receipt due amount", toast());
        type("3");
        click(R.id.add_multi_payment);
        // Deleting the Cash 4 part needs no server and takes effect at once, leaving Cash 3.
        deleteRow(0);
        assertEquals("Cash 3;", temp());
        click(R.id.main_charge);
        // Charging pays the rest in cash, 12.50 - 3 = 9.50, saved after the earlier part.
        assertEquals("INV-1 Cash 3 0;INV-1 Cash 9.5 0;", sales());
        server.stop();
    }

    @Test
    public void cashRoundingByIntervalAndRuleAndByHand() {
        sql("INSERT INTO payment_option (payment_method, cash_rounding_enable, interval_id, rule_id) VALUES ('Cash', 1, 5, 1), ('Card', 1, 1, 2)");
        sql("INSERT INTO product (code, name, barcode, price) VALUES ('P2', 'Jam', '222', 12.37)");
        charge("222");
        // With Cash the 12.37 due shows as 12.00, with Card as 12.40, and only Cash offers manual
        // rounding.
        assertEquals("12.00", text(R.id.cashier_type_amount));
        assertEquals(View.VISIBLE, v(R.id.manual_round).getVisibility());
        click(R.id.payment_2);
        assertEquals("12.40", text(R.id.cashier_type_amount));
        assertEquals(View.GONE, v(R.id.manual_round).getVisibility());
        click(R.id.payment_1);
        click(R.id.manual_round);
        Dialog round = ShadowDialog.getLatestDialog();
        ((EditText) round.findViewById(R.id.manual_round_amount)).setText("11");
        round.findViewById(R.id.manual_round_ok).performClick();
        // Rounding by hand to 11 sets the tender to 11.00. After that, changing the method, adding
        // parts and splitting are each refused.
        assertEquals("11.00", text(R.id.cashier_type_amount));
        click(R.id.payment_2);
        assertEquals("Cannot change payment type due to the manual rounding", toast());
        click(R.id.add_multi_payment);
        assertEquals("Cannot add multi payment due to the manual rounding.", toast());
        click(R.id.split);
        assertEquals("Cannot split payment due to the manual rounding", toast());
        click(R.id.main_charge);
        // The rounding is saved as two Rounding rows: 0.37 for 12.37 to 12.00 and 1 for 12.00 to
        // 11. With the 11 in cash they add up to 12.37.
        assertEquals("INV-1 Rounding 1 0;INV-1 Cash 11 0;INV-1 Rounding 0.37 0;", sales());
    }

    @Test
    public void surchargeChangesOnlyWithAValidPin() {
        sql("INSERT INTO payment_option (payment_method, surcharge) VALUES ('Cash', 0), ('Card', 2)");
        charge("111");
        assertEquals(View.GONE, v(R.id.surcharge_wrapper).getVisibility());
        click(R.id.payment_2);
        assertEquals(View.VISIBLE, v(R.id.surcharge_wrapper).getVisibility());
        // Card's surcharge of 2 adds 2% of 12.50 = 0.25, for a total of 12.75; Cash has 0 and
        // hides the surcharge.
        assertEquals(" - 0.25", text(R.id.surcharge_value));
        assertEquals("12.75", text(R.id.payment_total));
        CheckBox box = (CheckBox) v(R.id.check_surcharge_value);
        box.performClick();
        // Unticking needs a PIN: 9999 is refused and the surcharge stays, while 1234 removes it
        // and, given again on re-ticking, restores it.
        alert("9999");
        assertTrue(box.isChecked());
        assertEquals("12.75", text(R.id.payment_total));
        box.performClick();
        alert("1234");
        assertFalse(box.isChecked());
        assertEquals("12.50", text(R.id.payment_total));
        box.performClick();
        alert("1234");
        assertEquals("12.75", text(R.id.payment_total));
        click(R.id.main_charge);
        // The surcharge is saved as its own row beside the card payment.
        assertEquals("INV-1 Credit Card 12.5 0;INV-1 Credit Card Surcharge 0.25 0;", sales());
    }

    /**
     * Selects the spinner row and calls its listener with the same position, as a user's pick
     * would.
     */
    void currency(int position) {
        Spinner spinner = (Spinner) v(R.id.spinner_alternative_currency);
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    @Test
    public void alternativeCurrencyConvertsTheDueAmountAndBack() {
        sql("INSERT INTO payment_option (payment_method, surcharge) VALUES ('Cash', 0), ('Card', 2)");
        // With this setting at 1 the alternative-currency spinner is shown, and EUR at value 2
        // becomes its second row.
        db.setSetting("COMMON_DATA_24", "1");
        sql("INSERT INTO currency (code, value) VALUES ('EUR', 2)");
        charge("111");
        assertEquals(View.VISIBLE, v(R.id.alternative_currency_wrapper).getVisibility());
        currency(1);
        // In EUR both the due and the total are 12.50 / 2 = 6.25.
        assertEquals("6.25 6.25", text(R.id.cashier_type_amount) + " " + text(R.id.payment_total));
        // the surcharge is shown and added in the chosen currency: (12.50 + 0.25) / 2
        click(R.id.payment_2);
        // 0.25 / 2 = 0.125 shows as 0.13, and 12.75 / 2 = 6.375 as 6.38.
        assertEquals(" - 0.13 6.38", text(R.id.surcharge_value) + " " + text(R.id.payment_total));
        click(R.id.payment_1);
        currency(0);
        assertEquals("12.50 12.50", text(R.id.cashier_type_amount) + " " + text(R.id.payment_total));
        currency(1);
        click(R.id.main_charge);
        // The sale is saved in the base currency as Cash 12.5, even though it was charged while
        // EUR was chosen.
        assertEquals("INV-1 Cash 12.5 0;", sales());
    }

    @Test
    public void chosenCustomerIsShownRedeemsPointsAndMayTakeOneCredit() {
        options("Cash", "Card", "Credit");
        charge("111");
        // No customer is shown until one is picked from the customer list.
        assertEquals(View.GONE, v(R.id.tv_view_cus_name).getVisibility());
        click(R.id.cus_image);
        pick(0);
        assertEquals("Anna -  555", text(R.id.tv_view_cus_name) + text(R.id.tv_cus_phone));
        // Picking the customer adds their 4.5 points as a Points part, leaving 12.50 - 4.5 = 8.00
        // due.
        assertEquals("Points 4.5;", temp());
        assertEquals("8.00", text(R.id.cashier_type_amount));
        click(R.id.payment_3);
        type("3");
        click(R.id.add_multi_payment);
        type("2");
        click(R.id.add_multi_payment);
        // A second Credit part is refused, so a sale takes at most one credit payment.
        assertEquals(activity.getString(R.string.payment_dialog_credit_payment_not_allowed_multi_payment), toast());
        click(R.id.payment_1);
        click(R.id.main_charge);
        // The rest is paid in cash, 8.00 - 3 = 5. The sale is linked to C7, and the customer's
        // points drop to 0.
        assertEquals("INV-1 Points 4.5 0;INV-1 Credit 3 0;INV-1 Cash 5 0;", sales());
        assertEquals("C7 0;", rows("SELECT s.customer_id, loyalty_points FROM sale s JOIN customer c ON c.customer_id = s.customer_id"));
    }

    /**
     * Clicks the split-method row with that label, types the keys in the amount dialog it opens
     * and presses OK; with no keys, the dialog's starting amount is used.
     */
    void splitPart(String method, int... keys) {
        LinearLayout methods = pay.findViewById(R.id.split_methods);
        for (int i = 0; i < methods.getChildCount(); i++) {
            if (((TextView) methods.getChildAt(i)).getText().toString().equals(method)) methods.getChildAt(i).performClick();
        }
        Dialog input = ShadowDialog.getLatestDialog();
        for (int key : keys) input.findViewById(key).performClick();
        input.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void splitPartsAreAskedPrintedAndFinishTheSale() throws Exception {
        options("Cash", "Card");
        printer();
        charge("111");
        click(R.id.split);
        assertEquals(View.GONE, v(R.id.payment_wrapper).getVisibility());
        click(R.id.split_back);
        assertEquals(View.VISIBLE, v(R.id.payment_wrapper).getVisibility());
        click(R.id.split);
        // Keys 1, 0, 0, 0, 5 end at 10.00, since the last digit would make 100.05, more than is
        // due. That leaves 12.50 - 10 = 2.50.
        splitPart("Cash", R.id.one, R.id.zero, R.id.zero, R.id.zero, R.id.five);
        assertEquals("Balance 2.50", text(R.id.split_balance));
        // Each split part prints its own receipt showing the balance still owed.
        await(() -> printer.getConnections() == 1);
        assertTrue(new String(printer.getReceived(), StandardCharsets.ISO_8859_1).contains("INV-1\nCash 10.00\nBALANCE 2.50\n"));
        // Card with no keys takes the 2.50 left and finishes the sale.
        splitPart("Card");
        assertFalse(pay.isShowing());
        assertEquals("INV-1 Cash 10 0;INV-1 Credit Card 2.5 0;", sales());
        // Three connections are expected: two part receipts and the full receipt listing every
        // payment.
        await(() -> printer.getConnections() == 3);
        String printed = new String(printer.getReceived(), StandardCharsets.ISO_8859_1);
        assertTrue(printed, printed.contains("Credit Card 2.50\nBALANCE 0.00\n") && printed.contains("TOTAL 12.50\nCash 10.00\nCredit Card 2.50\n"));
    }

    @Test
    public void dualDisplayAndCustomerDisplayShowThePayment() throws Exception {
        sql("INSERT INTO payment_option (payment_method, surcharge) VALUES ('Cash', 0), ('Card', 2)");
        // A second NetworkPrinter receives what the customer display is sent, with its port set in
        // CUSTOMER_DISPLAYS.
        NetworkPrinter display = new NetworkPrinter(0);
        db.setSetting("CUSTOMER_DISPLAYS", "127.0.0.1:" + display.getPort());
        db.setSetting("DEFAULT_SURCHARGE", "2");
        db.setSetting("DUAL_DISPLAY", "1");
        // No dual-display dialog exists before a second display is added and the payment starts.
        assertNull(activity.getDualDisplayManager());
        ShadowDisplayManager.addDisplay("w480dp-h800dp");
        charge("111");
        await(() -> display.getConnections() == 1);
        assertEquals("PAYMENT\nMilk  1.000 x 12.50\nTOTAL 12.50\n", new String(display.getReceived(), StandardCharsets.UTF_8));
        Dialog dual = activity.getDualDisplayManager();
        assertTrue(dual.isShowing());
        click(R.id.payment_2);
        // With Card chosen, the dual display shows 12.75 including the 0.25 surcharge.
        assertEquals("Total 12.75\nSurcharge 0.25\nSaved 0.00", ((TextView) dual.findViewById(R.id.dual_totals)).getText().toString());
        click(R.id.payment_1);
        type("5");
        click(R.id.add_multi_payment);
        // After a 5.00 cash part it shows no surcharge and 0.10 saved, which equals 2% of 5.00
        // under DEFAULT_SURCHARGE 2, and it lists the part.
        assertEquals("Total 12.50\nSurcharge 0.00\nSaved 0.10", ((TextView) dual.findViewById(R.id.dual_totals)).getText().toString());
        assertEquals("Cash  5.00", ((TextView) dual.findViewById(R.id.dual_payments)).getText().toString());
        display.close();
    }
}
