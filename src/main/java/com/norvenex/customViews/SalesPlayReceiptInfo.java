/*
 * Rebuilds its children from scratch on each setReceipt call. It adds one text line per cart item,
 * a total line, an employee name line when the bill has an employee id, and then a row of buttons.
 * Button labels come from a string array in the order delete, edit, print, share, payment, and
 * each button's index picks the listener method. Mode 1 adds the fifth button, for payment; any
 * other mode shows four. Taps do nothing while no listener is set.
 */
package com.norvenex.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvenex.models.OpenBillReceipt;
import com.norvenex.models.Receipt1;
import com.norvenex.util.DataBase;
import com.smartsell.sale.R;

/**
 * Shows an open bill's items, total and assigned employee, with its delete, edit, print, share and
 * (in mode 1, for customer orders) payment actions; each button is tagged with its label.
 */
public class SalesPlayReceiptInfo extends LinearLayout {

    private static final String TAG = "SalesPlayReceiptInfo";
    private Listener listener;

    public interface Listener {
        void onclickDelete();

        void onclickEdit();

        void onclickPrint();

        void onclickShare();

        void onclickPayment();
    }

    public SalesPlayReceiptInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setReceipt(OpenBillReceipt receipt, DataBase dataBase, int mode) {
        Log.d(TAG, "setReceipt " + receipt + " mode " + mode);
        // Clears the previous receipt's views so repeated calls do not stack rows.
        removeAllViews();
        for (Receipt1.CartItem item : receipt.getItems()) addText(item.toString());
        addText(getContext().getString(R.string.home_total, receipt.getTotal()));
        String employee = receipt.getEmployeeAssigned().getId();
        // An empty id means no employee is assigned, so no database lookup is made.
        if (!employee.isEmpty()) addText(dataBase.getEmploye(employee).getName());
        LinearLayout actions = new LinearLayout(getContext());
        addView(actions);
        String[] labels = getResources().getStringArray(R.array.sales_play_receipt_info_actions);
        // Mode 1 needs at least five labels in the array; other modes need four.
        for (int i = 0; i < (mode == 1 ? 5 : 4); i++) {
            // Copied into a final local so that each click handler keeps its own index; index 4
            // falls to the last branch, payment.
            final int action = i;
            Button button = new Button(getContext());
            button.setText(labels[i]);
            // The tag is the label text, so a button can be found by its label.
            button.setTag(labels[i]);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) return;
                    if (action == 0) listener.onclickDelete();
                    else if (action == 1) listener.onclickEdit();
                    else if (action == 2) listener.onclickPrint();
                    else if (action == 3) listener.onclickShare();
                    else listener.onclickPayment();
                }
            });
            actions.addView(button);
        }
    }

    private void addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        addView(view);
    }
}
