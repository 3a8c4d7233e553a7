/*
 * Binds a list of PaymentAdapter rows to payment_temp_item views for a list widget. Each amount is
 * divided by alternativeValue and then formatted with the profile's decimal places. The delete
 * button is hidden for advance payments. A subclass supplies deletePayment, which receives the
 * row's id, type and reference when the button is tapped.
 */
package com.norvenex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvenex.util.ProfileData;
import com.norvenex.util.Utility;
import com.smartsell.sale.R;

import java.util.ArrayList;

/**
 * Lists the payment rows of the receipt being paid, amounts shown in the chosen currency; a row's
 * delete button (not on advance payments) calls deletePayment.
 */
public abstract class PaymentTempAdapter extends BaseAdapter {

    private final ArrayList<PaymentAdapter> list;
    /**
     * This is the divisor for every amount shown. With a rate of 2.0, a stored 100.0 shows as
     * 50.00 at two decimal places. A rate of 0 would give an infinite or NaN result.
     */
    private final double alternativeValue;

    public PaymentTempAdapter(ArrayList<PaymentAdapter> list, double alternativeValue) {
        this.list = list;
        this.alternativeValue = alternativeValue;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position also serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given. Its texts, visibility and click listener are
        // all set again below, so nothing from its earlier payment remains.
        View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_temp_item, parent, false);
        final PaymentAdapter p = list.get(position);
        ((TextView) row.findViewById(R.id.payment_temp_type)).setText(p.getType());
        ((TextView) row.findViewById(R.id.payment_temp_amount)).setText(Utility.getDecimalPlaceString(ProfileData.getInstance().getDecimalPlaces(), p.getAmount() / alternativeValue));
        View delete = row.findViewById(R.id.payment_temp_delete);
        // Visibility is set in both branches because a recycled row may come from an advance
        // payment.
        delete.setVisibility(p.isAdvance ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // p is captured as final, so a tap reports the payment this row was bound to.
                deletePayment(p.getId(), p.getType(), p.getReferance());
            }
        });
        return row;
    }

    public abstract void deletePayment(String id, String payType, String reference);
}
