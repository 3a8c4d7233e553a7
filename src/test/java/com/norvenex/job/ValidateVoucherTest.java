/*
 * Runs voucher checks as a two-step chain. First GenerateStockTransferId fetches a transaction id
 * on the thread pool, then a ValidateVoucher for that id reports either a value or an error. The
 * test points the app at a local BackOfficeServer and tracks the reported value as one voucher is
 * validated, has its status changed and is validated again. It then calls the server API directly
 * with an id the server never issued. Finally it checks that a stopped server yields error().
 */
package com.norvenex.job;

import com.norvenex.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.norvenex.api.client.ValidateVoucherAPI;
import com.norvenex.api.model.request.ValidateVoucherRequest;
import com.norvenex.api.model.response.UploadShopStockChangesResponse.UploadStockChangesResponse;
import com.norvenex.util.DataBase;
import com.norvenex.util.ProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class ValidateVoucherTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A voucher action as PaymentDialog runs it: the value given, or NaN for error(). */
    private double voucher(final String action, final String code) throws InterruptedException {
        // Stays null until a callback runs, which is what the wait below polls for; the
        // one-element array lets the anonymous classes write to it.
        final Double[] answer = {null};
        new GenerateStockTransferId(context, ProfileData.getInstance().getAppKey(), ProfileData.getInstance().getLocationID(), "VOUCHERS", true) {
            @Override
            public void getTransactionId(String transferId) {
                new ValidateVoucher(context, action, transferId, code) {
                    @Override
                    public void voucherValidationSuccess(double voucherValue) {
                        // A callback off the main thread records -1, so any such call fails the
                        // value assertions instead of passing.
                        answer[0] = Looper.myLooper() == Looper.getMainLooper() ? voucherValue : -1;
                    }

                    @Override
                    public void error() {
                        // NaN marks error(), which keeps it apart from the 0.0 value the server
                        // can return.
                        answer[0] = Looper.myLooper() == Looper.getMainLooper() ? Double.NaN : -1;
                    }
                };
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Waits.idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void voucherIsValidatedUsedAndFreedOnTheServer() throws Exception {
        // Port 0 is passed in, and the address actually used is read back through getBaseUrl
        // below.
        BackOfficeServer server = new BackOfficeServer(0);
        try {
            // Points the jobs at this server through the SERVER_URL setting.
            new DataBase(context).setSetting("SERVER_URL", server.getBaseUrl());
            server.vouchers.put("GIFT-25", 25.0);
            // GIFT-25 gives 25.0 on first validation, 0.0 once used, and an unknown code also
            // gives 0.0. So it is 0.0, not error(), that marks a voucher with nothing left to
            // give.
            assertEquals(25.0, voucher("VALIDATE_VOUCHERS", "GIFT-25"), 0);
            assertEquals(0.0, voucher("VALIDATE_VOUCHERS", "GIFT-25"), 0);
            assertEquals(0.0, voucher("VALIDATE_VOUCHERS", "NO-SUCH"), 0);
            // The status change returns the value and lets GIFT-25 validate to 25.0 again; on an
            // unknown code it reports error() instead.
            assertEquals(25.0, voucher("VOUCHER_STATUS_CHANGE", "GIFT-25"), 0);
            assertEquals(25.0, voucher("VALIDATE_VOUCHERS", "GIFT-25"), 0);
            assertTrue(Double.isNaN(voucher("VOUCHER_STATUS_CHANGE", "NO-SUCH")));
            // the JSON overload; a transaction id the server did not give is refused
            Retrofit retrofit = new Retrofit.Builder().baseUrl(server.getBaseUrl()).addConverterFactory(GsonConverterFactory.create()).build();
            // Sends a hand-built request with transaction id VOUCHERS-1, which the server never
            // issued, so it answers status 0 with an error text.
            UploadStockChangesResponse response = retrofit.create(ValidateVoucherAPI.class).validateVoucher(
                    new ValidateVoucherRequest("VOUCHER_STATUS_CHANGE", "K", "1", "VOUCHERS-1", "GIFT-25", "admin", "APP")).execute().body();
            assertEquals(0, response.getResult().getStatus());
            assertEquals("unknown transaction id", response.getError());
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
        // With the server stopped, the request cannot complete and the job reports error().
        assertTrue(Double.isNaN(voucher("VALIDATE_VOUCHERS", "GIFT-25")));
    }
}
