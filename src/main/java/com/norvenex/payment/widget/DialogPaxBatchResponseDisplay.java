/*
 * Shows the outcome of a batch operation in a dialog that cannot be cancelled, with a title, a
 * description, a header and one closing button. onCreate inflates the shared error layout, then
 * calls initViews, initObjects and initListeners in that order, because the later steps write to
 * views the first one looks up. When errorCode matches Constant.PAX_SUCCESS, the icon is replaced
 * by a success drawable with its tint cleared. Otherwise the layout's own icon stays. The retry
 * button is relabelled and used as the only close control, and the second button is hidden.
 */
package com.norvenex.payment.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.norvenex.util.Constant;
import com.smartsell.sale.R;

public class DialogPaxBatchResponseDisplay extends Dialog {

    private TextView tvErrorTitle,tvErrorDescription,tvHeader;
    private ImageView imgViewPaxResponse;
    private Button btRetryPayment,btDismiss;

    private String errorTitle;
    private String errorCode;
    private String errorDescription;
    private String header;

    private int retryCount;
    /**
     * Leaves header null, so initObjects falls back to the "BATCH PROCESSING" heading.
     */
    public DialogPaxBatchResponseDisplay(Context context, String errorTitle, String errorCode, String errorDescription, int retryCount) {
        super(context);
        this.errorTitle = errorTitle;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.retryCount = retryCount;
    }

    /**
     * Same as the other constructor, but with a caller-supplied header shown in place of the
     * default.
     */
    public DialogPaxBatchResponseDisplay(Context context, String errorTitle, String errorCode, String errorDescription,String header, int retryCount) {
        super(context);
        this.errorTitle = errorTitle;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.retryCount = retryCount;
        this.header = header;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pax_error_display_dialog);
        // With cancelling off, the back key and outside touches do not close the dialog, so the
        // button is the only way out.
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
        imgViewPaxResponse = findViewById(R.id.imgViewPaxResponse);
        tvHeader = findViewById(R.id.tvHeader);
        
    }

    private void initObjects() {

        // errorCode must be non-null, since equals is called on it.
        if (errorCode.equals(Constant.PAX_SUCCESS)){
            imgViewPaxResponse.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    R.drawable.online_secure_payment_icon));
            // Clearing the tint list lets the new drawable show in its own colours instead of any
            // tint from the layout.
            ImageViewCompat.setImageTintList(imgViewPaxResponse, null);
        }

        tvErrorTitle.setText(errorTitle);
        tvErrorDescription.setText(errorDescription);

        if (header != null) {
            tvHeader.setText(header);
        }else{
            tvHeader.setText("BATCH PROCESSING");
        }
        // The layout's retry button is reused as the single dismiss control, and its listener
        // below only closes the dialog.
        btRetryPayment.setText("Dismiss");
        btDismiss.setVisibility(View.GONE);

    }

    private void initListeners() {

        btRetryPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
