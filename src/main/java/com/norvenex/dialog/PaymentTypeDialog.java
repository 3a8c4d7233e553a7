/*
 * Shows one row per payment gateway, by name, and reports the code of the tapped gateway. Names
 * are built by iterating pgList, so row positions match pgList order and a position indexes the
 * list directly. An empty pgList shows an empty list with nothing to pick.
 */
package com.norvenex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvenex.models.PaymentGateway;
import com.smartsell.sale.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the cashier choose the payment gateway for a payment; a tap gives its pgCode.
 */
public abstract class PaymentTypeDialog extends Dialog {

    /**
     * Read again on each tap to turn a position into a gateway, so its order must stay as it was
     * when the rows were built.
     */
    private final List<PaymentGateway> pgList;
    private ListView gatewayList;

    public PaymentTypeDialog(Context context, List<PaymentGateway> pgList) {
        super(context);
        this.pgList = pgList;
    }

    public abstract void getSelectedPg(String pgCode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);
        setTitle(R.string.payment_type_dialog_title);
        findViews();
        ArrayList<String> names = new ArrayList<>();
        for (PaymentGateway pg : pgList) names.add(pg.pgName);
        gatewayList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        gatewayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes before reporting, so whatever getSelectedPg opens is not shown behind
                // this list.
                dismiss();
                getSelectedPg(pgList.get(position).pgCode);
            }
        });
    }

    private void findViews() {
        gatewayList = findViewById(R.id.dialog_list);
    }
}
