/*
 * Runs the customer-history and credit-settlement download callers against a BackOfficeServer
 * whose base URL is stored as the SERVER_URL setting. Each helper builds an anonymous caller,
 * starts it and collects whichever callback fires into a list. A test can then check, in turn,
 * parsed records, a refusal from the server, a malformed reply and a stopped server. Only the
 * stopped server raises the internet-required toast; the earlier failures are asserted to leave no
 * toast.
 */
package com.norvenex.api.apiCaller;

import com.norvenex.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.norvenex.adapter.CreditSettlementAdapter;
import com.norvenex.api.model.response.DownloadCustomerHistoryRecord;
import com.norvenex.api.model.response.DownloadSettlementsCreditReceiptResponse;
import com.norvenex.util.DataBase;
import com.smartsell.sale.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadAPICallersTest {

    private BackOfficeServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new BackOfficeServer(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DataBase(activity).setSetting("SERVER_URL", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles until the condition holds and then asserts it, so a wait that runs out fails the test
     * instead of letting it carry on with no answer.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        Waits.idleUntil(done);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Records either the record list or the string "failed", so the caller checks both that
     * exactly one callback fired and which one it was.
     */
    private List<Object> history(String customerId) throws InterruptedException {
        final List<Object> answers = new ArrayList<>();
        new DownloadCustomerHistoryAPICaller(activity, "DOWNLOAD_CUSTOMER_HISTORY", customerId) {
            @Override
            public void success(List<DownloadCustomerHistoryRecord> records) {
                answers.add(records);
            }

            @Override
            public void failed() {
                answers.add("failed");
            }
        }.startDownload();
        await(() -> !answers.isEmpty());
        return answers;
    }

    @Test
    public void customerHistoryIsParsedOrFails() throws Exception {
        // The two L1 receipts are expected to merge into one record: 12.50 + 30.25 = 42.75 spent
        // and 1.25 + 3 = 4.25 points, with the earlier and later timestamps as first and last
        // receipt. The single L2 receipt stays a record of its own.
        server.customerReceipts.put("C7", Arrays.asList(
                new String[]{"L1", "2024-03-02 10:00", "12.50", "1.25"},
                new String[]{"L2", "2024-01-15 09:30", "8.00", "0.8"},
                new String[]{"L1", "2024-01-20 18:45", "30.25", "3"}));
        List<?> records = (List<?>) history("C7").get(0);
        assertEquals(2, records.size());
        DownloadCustomerHistoryRecord r = (DownloadCustomerHistoryRecord) records.get(0);
        assertEquals("C7|2024-01-20 18:45|2024-03-02 10:00|2|42.75|4.25", String.join("|", r.customer_id,
                r.first_receipt_date, r.last_receipt_date, r.no_of_receipts, r.total_spendings, "" + r.customer_loyalty_points));
        r = (DownloadCustomerHistoryRecord) records.get(1);
        assertEquals("C7|2024-01-15 09:30|2024-01-15 09:30|1|8.00|0.8", String.join("|", r.customer_id,
                r.first_receipt_date, r.last_receipt_date, r.no_of_receipts, r.total_spendings, "" + r.customer_loyalty_points));

        assertEquals(Arrays.asList("failed"), history("C8"));   // unknown customer: Status 0
        server.historyPageSize = 1;                             // count 2, array of 1
        assertEquals(Arrays.asList("failed"), history("C7"));
        // Neither the unknown customer nor the count mismatch counts as a connection problem, so
        // no toast has been shown yet; this is what sets them apart from the stopped-server case
        // below.
        assertNull(ShadowToast.getTextOfLatestToast());
        // With the server gone the call fails again, and this time the caller toasts its
        // internet-required message.
        server.stop();
        assertEquals(Arrays.asList("failed"), history("C7"));
        assertEquals(activity.getString(R.string.download_customer_history_api_internet_required), ShadowToast.getTextOfLatestToast());
    }

    private List<Object> settlements(String receiptNo) throws InterruptedException {
        final List<Object> answers = new ArrayList<>();
        new DownloadSettlementsCreditReceiptAPICaller(activity, "DOWNLOAD_SETTLEMENTS", "C7", "T-9", receiptNo) {
            @Override
            public void success(DownloadSettlementsCreditReceiptResponse response) {
                answers.add(response);
            }

            @Override
            public void failed() {
                answers.add("failed");
            }
        }.startDownload();
        // The caller shows a progress dialog as soon as it starts, and the wait below treats that
        // dialog being hidden as the end of the download.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> !progress.isShowing());
        return answers;
    }

    /**
     * Joins the ten fields in a fixed order, so a whole parsed settlement is checked with one
     * string comparison.
     */
    private static String row(CreditSettlementAdapter s) {
        return String.join("|", s.settlement_id, s.settle_date, s.settle_amount, s.payment_type, s.terminal_key,
                "" + s.is_other_settlement_option, s.other_option_type, s.customer_id, s.original_key, s.invoice_main_number);
    }

    @Test
    public void creditSettlementsAreParsedWithBalance() throws Exception {
        // The server keys both maps by customer/terminal/receipt, which matches the C7 and T-9
        // that the helper passes along with the receipt number.
        server.creditInvoices.put("C7/T-9/INV-42", "100.00");
        server.creditSettlements.put("C7/T-9/INV-42", Arrays.asList(
                new String[]{"S1", "2024-02-01 12:00", "30.00", "CASH", "T-3", ""},
                new String[]{"S2", "2024-02-10 16:20", "25.50", "OTHER", "T-9", "VOUCHER"}));
        List<Object> answers = settlements("INV-42");
        assertEquals(1, answers.size());
        DownloadSettlementsCreditReceiptResponse answer = (DownloadSettlementsCreditReceiptResponse) answers.get(0);
        // The balance is the invoice credit less each settlement: 100.00 - 30.00 - 25.50 = 44.50.
        assertEquals(44.5, answer.getInvoiceCreditBalance(), 0.0);
        List<CreditSettlementAdapter> rows = answer.getCreditSettlementAdapterList();
        assertEquals(2, rows.size());
        // The CASH row gets is_other_settlement_option 0 and an empty other type, and the OTHER
        // row gets 1 and VOUCHER. The last three fields echo the request's customer, terminal and
        // receipt, while terminal_key comes from the server row.
        assertEquals("S1|2024-02-01 12:00|30.00|CASH|T-3|0||C7|T-9|INV-42", row(rows.get(0)));
        assertEquals("S2|2024-02-10 16:20|25.50|OTHER|T-9|1|VOUCHER|C7|T-9|INV-42", row(rows.get(1)));

        assertEquals(Arrays.asList("failed"), settlements("INV-43"));   // unknown receipt: Status 0
        assertNull(ShadowToast.getTextOfLatestToast());
        server.stop();
        assertEquals(Arrays.asList("failed"), settlements("INV-42"));
        assertEquals(activity.getString(R.string.download_settle_credit_receipt_api_internet_required), ShadowToast.getTextOfLatestToast());
    }
}
