/*
 * Robolectric tests for the payment code, each checking one part of it. The first test checks
 * NetClient's length-prefixed framing against a socket peer on a loopback port. It also checks
 * that NetClient reconnects on its own after a disconnect. The other tests check that the progress
 * dialog does not close on the back key, and how the error and batch-response dialogs lay out
 * their views and handle clicks. The last test calls the ApiModelOutline helpers on Material views
 * and checks what they report.
 */
package com.norvenex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.ApiModelOutline;
import com.norvenex.payment.connection.NetClient;
import com.norvenex.payment.util.StringSplitter;
import com.norvenex.payment.widget.DialogPaxBatchResponseDisplay;
import com.norvenex.payment.widget.DialogPaxErrorDisplay;
import com.norvenex.payment.widget.ProcessProgressDialog;
import com.norvenex.util.Constant;
import com.smartsell.sale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PaymentWidgetsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own Activity, taken
     * through create, start and resume by setup().
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void netClientSendsAndReadsLengthPrefixedFrames() throws Exception {
        // The loop pads the reply past twice NetClient.BUFFER_SIZE, so getMessage must join
        // several buffer reads to return the whole frame.
        StringBuilder big = new StringBuilder("<trxResult>");
        while (big.length() < NetClient.BUFFER_SIZE * 2) big.append('x');
        String answer = big + "</trxResult><errorText>approved</errorText>";
        AtomicReference<String> received = new AtomicReference<>();
        // Port 0 lets the system pick a free port, and getLocalPort passes that port to the
        // client.
        try (ServerSocket server = new ServerSocket(0)) {
            // The peer reads one frame: a 4-byte big-endian length from readInt, then exactly that
            // many UTF-8 bytes. It answers with a frame of the same shape, and the
            // try-with-resources then closes the socket. The catch ignores exceptions, so a fault
            // in the peer shows up only as a failed assertion below.
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    received.set(new String(b, StandardCharsets.UTF_8));
                    byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                    DataOutputStream o = new DataOutputStream(s.getOutputStream());
                    o.writeInt(out.length);
                    o.write(out);
                    o.flush();
                } catch (Exception ignored) {
                }
            });
            peer.start();
            NetClient client = new NetClient("127.0.0.1", server.getLocalPort(), "client");
            client.sendMessage("<transType>SALE</transType>");
            // sendMessage connects by itself; the test never calls a connect method.
            assertTrue(client.isConnected());
            String msg = client.getMessage();
            // The 5-second timeout on join keeps a stuck peer from hanging the run. The asserts
            // come after join, so the peer has already stored what it received.
            peer.join(5000);
            assertEquals("<transType>SALE</transType>", received.get());
            assertEquals(answer, msg);
            // StringSplitter is expected to return the text between the opening and closing
            // errorText tags.
            assertEquals("approved", new StringSplitter().split(msg, "errorText"));
            // the peer has closed: no frame, so the read fails
            assertThrows(IOException.class, client::getMessage);
            client.disConnectWithServer();
            // after a disconnect the next message connects again
            assertFalse(client.isConnected());
            client.sendMessage("<transType>SALE</transType>");
            assertTrue(client.isConnected());
            client.disConnectWithServer();
        }
    }

    @Test
    public void progressDialogIsIndeterminateAndSwallowsBack() {
        AtomicReference<ProgressDialog> handed = new AtomicReference<>();
        // The callback must receive the same dialog that createDialog returns, and it must do so
        // before createDialog returns.
        Dialog dialog = ProcessProgressDialog.createDialog(activity, "Waiting", false, false,
                (d, cancelable, backKey) -> handed.set(d));
        assertSame(dialog, handed.get());
        ProgressDialog progress = (ProgressDialog) dialog;
        assertTrue(progress.isIndeterminate());
        dialog.show();
        // dispatchKeyEvent returning true means the dialog consumed the back press. After the
        // matching key-up, it must still be showing.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(dialog.dispatchKeyEvent(back));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void errorDisplayRetriesOnlyOnFirstError() {
        // The counter is a one-element array so the anonymous subclasses can increment it despite
        // capture rules.
        int[] retries = {0};
        // With 0 as the last argument, the retry button is visible. One click on it must close the
        // dialog and call retry exactly once.
        DialogPaxErrorDisplay first = new DialogPaxErrorDisplay(activity, "Declined", "51", "Insufficient funds", 0) {
            @Override
            public void retry() {
                retries[0]++;
            }
        };
        first.show();
        assertEquals("Declined", ((TextView) first.findViewById(R.id.tvErrorTitle)).getText().toString());
        assertEquals("Insufficient funds", ((TextView) first.findViewById(R.id.tvErrorDescription)).getText().toString());
        Button retry = first.findViewById(R.id.btRetryPayment);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertFalse(first.isShowing());
        assertEquals(1, retries[0]);

        // With 1 as the last argument, the retry button is gone. Dismiss closes the dialog without
        // calling retry, so the count stays at 1.
        DialogPaxErrorDisplay again = new DialogPaxErrorDisplay(activity, "Declined", "51", "Again", 1) {
            @Override
            public void retry() {
                retries[0]++;
            }
        };
        again.show();
        assertEquals(View.GONE, again.findViewById(R.id.btRetryPayment).getVisibility());
        again.findViewById(R.id.btDismiss).performClick();
        assertFalse(again.isShowing());
        assertEquals(1, retries[0]);
    }

    @Test
    public void batchResponseShowsHeaderAndSuccessIcon() {
        // The five-argument form with a code other than Constant.PAX_SUCCESS shows the default
        // "BATCH PROCESSING" header and leaves the icon empty.
        DialogPaxBatchResponseDisplay plain = new DialogPaxBatchResponseDisplay(activity, "Batch", "12", "Failed", 0);
        plain.show();
        assertEquals("BATCH PROCESSING", ((TextView) plain.findViewById(R.id.tvHeader)).getText().toString());
        assertNull(((ImageView) plain.findViewById(R.id.imgViewPaxResponse)).getDrawable());

        // With Constant.PAX_SUCCESS and a header argument, the dialog shows that header and an
        // icon. It also hides dismiss, leaving only the retry button, which closes the dialog.
        DialogPaxBatchResponseDisplay ok = new DialogPaxBatchResponseDisplay(activity, "Batch", Constant.PAX_SUCCESS,
                "Closed", "SETTLEMENT", 0);
        ok.show();
        assertEquals("SETTLEMENT", ((TextView) ok.findViewById(R.id.tvHeader)).getText().toString());
        assertNotNull(((ImageView) ok.findViewById(R.id.imgViewPaxResponse)).getDrawable());
        assertEquals(View.GONE, ok.findViewById(R.id.btDismiss).getVisibility());
        ok.findViewById(R.id.btRetryPayment).performClick();
        assertFalse(ok.isShowing());
    }

    @Test
    public void outlinedCallsReachMaterialViews() {
        // Material components check the context theme when they are constructed, so the theme is
        // set before any view is created.
        activity.setTheme(R.style.AppTheme);
        AppBarLayout appBar = new AppBarLayout(activity);
        // Each helper must act on the real view. The cluster flag reads back as set, a new
        // AppBarLayout reports no foreground, and a TextInputLayout has an autofill id.
        ApiModelOutline.setKeyboardNavigationCluster(appBar, true);
        assertTrue(appBar.isKeyboardNavigationCluster());
        assertNull(ApiModelOutline.getForeground(appBar));
        TextInputLayout input = new TextInputLayout(activity);
        assertNotNull(ApiModelOutline.getAutofillId(input));
        assertNotNull(ApiModelOutline.newResourcesLoader());
    }
}
