/*
 * Runs card payments through CreateWalleePayment against a local CardTerminal whose limit and
 * balance the test sets. It checks the code and message passed to paymentFinish, the rows stored
 * in wallee_payment, and that the request never appears in the log. Each payment shows a progress
 * dialog as soon as initProcess is called. The helper then idles until paymentFinish has run on
 * the main thread and expects the dialog to be gone by then.
 */
package com.norvenex.payment;

import com.norvenex.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;

import com.norvenex.util.Constant;
import com.norvenex.util.DataBase;
import com.norvenex.util.ProfileData;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.CardTerminal;

@RunWith(RobolectricTestRunner.class)
public class CreateWalleePaymentTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A card payment as PaymentDialog.createWalleePayment starts it: "resCode|resMsg". */
    private String pay(DataBase db, double amount) throws InterruptedException {
        // Filled by paymentFinish; a call off the main thread stores a text that matches no
        // expected result.
        final String[] finish = {null};
        // Terminal id plus the current time in milliseconds, so successive payments get different
        // ids.
        String transactionId = ProfileData.getInstance().getTerminalId() + System.currentTimeMillis();
        CreateWalleePayment cP = new CreateWalleePayment(activity, String.valueOf(amount), db, "INV-7", "admin", transactionId) {
            @Override
            public void paymentFinish(String resCode, String resMsg) {
                finish[0] = Looper.myLooper() == Looper.getMainLooper() ? resCode + "|" + resMsg : "off main thread";
            }
        };
        // The progress dialog is already showing when this returns, which the next two lines
        // check.
        cP.initProcess();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Waits.idleUntil(() -> finish[0] != null);
        assertFalse(progress.isShowing());
        return finish[0];
    }

    @Test
    public void saleIsApprovedDeclinedOrCannotReachTheTerminal() throws Exception {
        DataBase db = new DataBase(activity);
        CardTerminal terminal = new CardTerminal(0);
        // Points the payment at this terminal's port through the TERMINAL_PORT setting.
        db.setSetting("TERMINAL_PORT", String.valueOf(terminal.getPort()));
        terminal.limit = 100;
        terminal.balance = 150;
        // 80.5 is under the limit of 100 and within the balance of 150, so it is approved and the
        // balance drops to 150 − 80.5 = 69.5.
        assertEquals(Constant.WALLEE_SUCCESS + "|APPROVED", pay(db, 80.5));
        assertEquals(69.5, terminal.balance, 1e-9);
        // 120.0 is over the limit of 100.
        assertEquals("61|EXCEEDS LIMIT", pay(db, 120.0));
        // 70.0 is under the limit but above the remaining balance of 69.5.
        assertEquals("51|INSUFFICIENT FUNDS", pay(db, 70.0));
        terminal.stop();
        // With the terminal stopped, the payment ends with CONN_FAIL instead of a terminal
        // response code.
        assertEquals(com.norvenex.payment.util.Constant.CONN_FAIL + "|The card terminal cannot be reached.", pay(db, 10.0));
        StringBuilder rows = new StringBuilder();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT main_invoice_number, amount, trx_result FROM wallee_payment ORDER BY id", null)) {
            while (c.moveToNext()) rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append(';');
        }
        // Three rows: trx_result 0 for the approval and 1 for each decline, while the connection
        // failure adds none. Amounts appear as String.valueOf printed them, hence 120.0.
        assertEquals("INV-7 80.5 0;INV-7 120.0 1;INV-7 70.0 1;", rows.toString());
        // the request is not written to the log
        String sent = Arrays.toString("<transType>".getBytes(StandardCharsets.UTF_8));
        // sent holds the UTF-8 bytes of the opening tag as Arrays.toString prints them. The
        // substring strips the brackets, leaving the comma-separated numbers a logged byte array
        // would show, and no message under LOG_TAG may contain them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(com.norvenex.payment.util.Constant.LOG_TAG)) {
            assertFalse(item.msg, item.msg.contains(sent.substring(1, sent.length() - 1)));
        }
    }
}
