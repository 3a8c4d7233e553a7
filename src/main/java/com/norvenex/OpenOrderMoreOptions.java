/*
 * Shows a popup menu with a single delete entry under an anchor view and passes its events to the
 * listener set through setOpenOrderOptions. Choosing the entry calls onOrderDelete. Any close of
 * the menu, whether after a choice or from a touch outside, calls onDismissView.
 */
package com.norvenex;

import android.content.Context;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.smartsell.sale.R;

/**
 * The more-options popup of an open bill: its delete option.
 */
public class OpenOrderMoreOptions {

    private static final String TAG = "OpenOrderMoreOptions";
    private final Context context;
    private OptionListener optionListener;

    public interface OptionListener {
        void onOrderDelete();

        void onDismissView();
    }

    public OpenOrderMoreOptions(Context context) {
        this.context = context;
    }

    public void setOpenOrderOptions(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * A new menu is built on each call. The listener must be set first, because both callbacks
     * call it directly.
     */
    public void showOpenOrdersExtraOptions(View anchor) {
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenu().add(R.string.open_bills_item_delete);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.d(TAG, "delete chosen");
                optionListener.onOrderDelete();
                // Returning true marks the click as handled.
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                optionListener.onDismissView();
            }
        });
        popup.show();
    }
}
