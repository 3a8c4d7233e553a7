/*
 * Abstract error dialog, not cancellable, that shows a title and description and can offer a
 * retry. It uses the same layout as the batch dialog and sets it up in the same order: look up
 * views, fill them, then attach listeners. The retry button appears only when retryCount is zero.
 * Pressing it closes the dialog and then calls retry(), which each subclass supplies. The dismiss
 * button only closes.
 */
package com.norvenex.payment.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.smartsell.sale.R;

public abstract class DialogPaxErrorDisplay extends Dialog {

    private TextView tvErrorTitle,tvErrorDescription;
    private Button btRetryPayment,btDismiss;

    private String errorTitle;
    private String errorCode;
    private String errorDescription;

    private int retryCount;

    /**
     * errorCode is stored but plays no part in what this class displays.
     */
    public DialogPaxErrorDisplay(Context context, String errorTitle, String errorCode, String errorDescription, int retryCount) {
        super(context);
        this.errorTitle = errorTitle;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.retryCount = retryCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pax_error_display_dialog);
        setCancelable(false);

        initViews();
        initObjects();
        initListeners();
    }

    private void initViews() {
        tvErrorTitle = findViewById(R.id.tvErrorTitle);
        tvErrorDescription = findViewById(R.id.tvErrorDescription);
        btRetryPayment = findViewById(R.id.btRetryPayment);
        btDismiss = findViewById(R.id.btDismiss);
    }

    private void initObjects() {

        tvErrorTitle.setText(errorTitle);
        tvErrorDescription.setText(errorDescription);

        // Example: retryCount 0 shows the retry button; 1 or any other value hides it, leaving
        // only dismiss.
        if(retryCount == 0) {
            btRetryPayment.setVisibility(View.VISIBLE);
        }else{
            btRetryPayment.setVisibility(View.GONE);
        }

    }

    private void initListeners() {

        btRetryPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before retry() runs, so a retry that opens a new dialog
                // does not stack on this one.
                dismiss();
                retry();
            }
        });

        btDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Called on the click path after the dialog has been dismissed.
     */
    public abstract void retry();

}
