/*
 * Builds, but does not show, an indeterminate ProgressDialog; the caller must call show(). The
 * caller chooses whether the dialog is cancelable and whether the back key may close it. Touches
 * outside never close it. An optional listener receives the dialog and both flags before it is
 * returned.
 */
package com.norvenex.payment.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class ProcessProgressDialog {
    /**
     * With backKey false, the back key is blocked even when cancelable is true.
     */
    public static Dialog createDialog(final Context context, String message, boolean cancelable, boolean backKey, final OnSetListener listener)
    {
        ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(cancelable);
        if(!backKey)
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first back press event (repeat count 0) is consumed; held-key
                    // repeats fall through to normal handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {

                        return true; // Pretend we processed it
                    }
                    return false; // Any other keys are still processed normally
                }
            });

        mProgressDialog.setCanceledOnTouchOutside(false);
        // A null listener is allowed and simply skipped.
        if (listener != null)
            listener.onSetListener(mProgressDialog,cancelable,backKey);
        return mProgressDialog;
    }

    public interface OnSetListener {
        void onSetListener(ProgressDialog dialog,boolean cancelable, boolean backKey);
    }
}
