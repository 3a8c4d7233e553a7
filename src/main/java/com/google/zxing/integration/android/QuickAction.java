/*
 * Builds a popup window around a LinearLayout of TextView rows and drops it below an anchor view.
 * addActionItem appends one row per item, and each row keeps the position it had when added. A tap
 * on a row logs the id and passes the item to the click listener, then dismisses the popup unless
 * the item was added as sticky. The popup's own dismiss event is passed on to the optional dismiss
 * listener. Both listeners are read only when a tap or dismiss happens, so they can be set before
 * or after show.
 */
package com.google.zxing.integration.android;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup below an anchor view listing action items (orientation as LinearLayout's); a tap
 * reports the item and closes the popup unless the item is sticky.
 */
public class QuickAction {

    private static final String TAG = "QuickAction";
    private final Context context;
    private final LinearLayout itemsLayout;
    private final PopupWindow popupWindow;
    private OnActionItemClickListener itemClickListener;
    private OnDismissListener dismissListener;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, ActionItem item, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public QuickAction(Context context, int orientation) {
        this.context = context;
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(orientation);
        itemsLayout.setBackgroundColor(0xFFFFFFFF);
        // The popup is focusable (last argument true) and sized to wrap its rows. With outside
        // touches allowed, a touch outside the popup closes it, and that close runs the dismiss
        // chain below.
        popupWindow = new PopupWindow(itemsLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The null check lets the popup close when no dismiss listener was set.
                if (dismissListener != null) dismissListener.onDismiss();
            }
        });
    }

    public void addActionItem(final ActionItem item, final boolean sticky) {
        // The position is the row count before this row is added, so the first item gets 0 and the
        // third gets 2. It stays fixed after that.
        final int pos = itemsLayout.getChildCount();
        TextView view = new TextView(context);
        view.setText(item.title);
        view.setTextSize(18);
        view.setPadding(40, 24, 40, 24);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "_onClick_ " + item.actionId);
                if (itemClickListener != null) itemClickListener.onItemClick(QuickAction.this, item, pos, item.actionId);
                // The listener always runs before any dismiss. Sticky items leave the popup open
                // so more taps can follow.
                if (!sticky) popupWindow.dismiss();
            }
        });
        itemsLayout.addView(view);
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Any style other than 0 animates the popup's opening and closing.
     */
    public void setAnimStyle(int animStyle) {
        // The given style id itself is never applied. Any nonzero value is mapped to the
        // platform's dialog animation.
        popupWindow.setAnimationStyle(animStyle == 0 ? 0 : android.R.style.Animation_Dialog);
        // A popup that is already showing picks up the new animation style only after update.
        if (popupWindow.isShowing()) popupWindow.update();
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }
}
