/*
 * Loads all customers once, in onCreate, ordered by first name, and shows one row per customer
 * with their phone. Three lists filled in the same loop stay index-aligned, so a list position
 * maps straight to a customer id and loyalty points. A tap reports the choice and closes the
 * dialog; a long tap only asks for the history and leaves it open. Any dismissal, with or without
 * a choice, calls enableCustomerButton.
 */
package com.norvenex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvenex.models.Receipt1;
import com.norvenex.util.DataBase;
import com.smartsell.sale.R;

import java.util.ArrayList;

/**
 * Lists the customers; a tap picks one (with their loyalty points), a long tap asks for their
 * purchase history.
 */
public abstract class DialogSelectCustomer extends Dialog {

    private static final String TAG = "DialogSelectCustomer";
    private final Context context;
    /**
     * Filled in the same order as the displayed rows; the click handlers rely on this to use the
     * row position as the index.
     */
    private final ArrayList<String> codes = new ArrayList<>();
    private final ArrayList<Double> points = new ArrayList<>();
    private ListView customerList;

    public DialogSelectCustomer(Context context, Receipt1 receipt, int type) {
        super(context);
        this.context = context;
    }

    public abstract void enableCustomerButton();

    public abstract void selectedCustomer(String customerCode, double points);

    public abstract void showPurchaseHistory(String customerCode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);
        setTitle(R.string.dialog_select_customer_title);
        findViews();
        ArrayList<String> rows = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading a row throws.
        try (Cursor c = new DataBase(context).getReadableDatabase().rawQuery(
                "SELECT customer_id, first_name, phone, loyalty_points FROM customer ORDER BY first_name", null)) {
            while (c.moveToNext()) {
                codes.add(c.getString(0));
                points.add(c.getDouble(3));
                // A null phone is shown as blank instead of the text "null", giving a row such as
                // "Ann  ".
                rows.add(c.getString(1) + "  " + (c.isNull(2) ? "" : c.getString(2)));
            }
        }
        customerList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        customerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "_onItemClick_ " + codes.get(position));
                // The choice is reported before dismiss, so enableCustomerButton from the dismiss
                // listener runs after the customer is set.
                selectedCustomer(codes.get(position), points.get(position));
                dismiss();
            }
        });
        customerList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPurchaseHistory(codes.get(position));
                // Returning true consumes the long press, so no ordinary tap selection follows it.
                return true;
            }
        });
        // Runs on every dismissal, including back press and the tap path above.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                enableCustomerButton();
            }
        });
    }

    private void findViews() {
        customerList = findViewById(R.id.dialog_list);
    }
}
