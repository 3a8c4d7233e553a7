package com.norvenex.payment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvenex.payment.connection.NetClient;
import com.norvenex.payment.util.Constant;
import com.norvenex.payment.util.StringSplitter;
import com.norvenex.payment.widget.ProcessProgressDialog;
import com.norvenex.util.DataBase;
import com.smartsell.sale.R;

import java.io.IOException;

/**
 * A card payment on the card terminal (TERMINAL_HOST / TERMINAL_PORT in the settings): sends a SALE
 * for the amount and transaction id through NetClient while a progress dialog shows, keeps the
 * terminal's answer for the invoice, and reports paymentFinish on the main thread: WALLEE_SUCCESS
 * on approval, the terminal's error code and text on decline, CONN_FAIL when it cannot be reached.
 */
public abstract class CreateWalleePayment {

    private static final String TAG = "CreateWalleePayment";
    private static final String TRX_APPROVED = "0";

    private final Context context;
    private final String amount;
    private final DataBase dataBase;
    private final String mainInvoiceNumber;
    private final String userName;
    private final String transactionId;

    public CreateWalleePayment(Context context, String amount, DataBase dataBase, String mainInvoiceNumber, String userName, String transactionId) {
        this.context = context;
        this.amount = amount;
        this.dataBase = dataBase;
        this.mainInvoiceNumber = mainInvoiceNumber;
        this.userName = userName;
        this.transactionId = transactionId;
    }

    public void initProcess() {
        final Dialog progress = ProcessProgressDialog.createDialog(context, context.getString(R.string.wallee_waiting_for_terminal), false, false, null);
        progress.show();
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... voids) {
                return sale();
            }

            @Override
            protected void onPostExecute(String[] result) {
                progress.dismiss();
                paymentFinish(result[0], result[1]);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the SALE on the terminal; returns the code and message for paymentFinish.
     */
    private String[] sale() {
        String answer = "";
        NetClient client = null;
        try {
            client = new NetClient(dataBase.getSetting("TERMINAL_HOST"), Integer.parseInt(dataBase.getSetting("TERMINAL_PORT")), TAG);
            client.sendMessage(tag("transType", Constant.TRANS_TYPE_SALE) + tag("amount", amount) + tag(Constant.TRANS_REF_NUM, transactionId));
            answer = client.getMessage();
        } catch (IOException | IllegalArgumentException e) {
            Log.d(TAG, "terminal not reached: " + e);
        } finally {
            if (client != null) client.disConnectWithServer();
        }
        String trxResult = read(answer, Constant.TRX_RESULT);
        if (trxResult.isEmpty()) {
            return new String[]{Constant.CONN_FAIL, context.getString(R.string.wallee_terminal_not_reachable)};
        }
        dataBase.addWalleePayment(mainInvoiceNumber, transactionId, amount, userName, trxResult, answer);
        String resCode = trxResult.equals(TRX_APPROVED) ? com.norvenex.util.Constant.WALLEE_SUCCESS : read(answer, Constant.ERR_CODE);
        return new String[]{resCode, read(answer, Constant.ERR_TEXT)};
    }

    /**
     * The text of a tag of the terminal's answer, or "" when the answer has no such tag.
     */
    private static String read(String answer, String name) {
        return answer.contains("<" + name + ">") ? new StringSplitter().split(answer, name) : "";
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    public abstract void paymentFinish(String resCode, String resMsg);
}
