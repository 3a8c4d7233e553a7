/*
 * Displays one open bill (customer order, hold invoice or KOT) and offers actions on it through a
 * receipt view, three buttons and an optional extra-options menu. What the buttons do depends on
 * getDataTable: 0 means a new e-commerce order (accept / pre-bill / reject), 1 with a channel code
 * means a channel order (payment / share / pre-bill), and any other case means edit / share /
 * pre-bill. Each button disables itself when tapped, and enableButtons re-enables it from the
 * callback that ends that action. Editing, printing, payment, deletion and the accept/reject
 * outcomes are handed to the subclass through abstract hooks.
 */
package com.norvenex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.norvenex.OpenOrderMoreOptions;
import com.norvenex.api.apiCaller.ECommerceChannelOrderStatusAPICaller;
import com.norvenex.customViews.SalesPlayReceiptInfo;
import com.norvenex.fragments.home.HomeFragment;
import com.norvenex.functions.AlternativeCurrencySelect;
import com.norvenex.functions.ManageEComOrders;
import com.norvenex.job.CheckInternet;
import com.norvenex.models.OpenBillReceipt;
import com.norvenex.util.CommonMethod;
import com.norvenex.util.Constant;
import com.norvenex.util.DataBase;
import com.norvenex.util.DataBase2;
import com.norvenex.util.ProfileData;
import com.norvenex.util.Utility;
import com.smartsell.sale.R;

public abstract class OpenBillsItemDialog extends BaseDialog {

    private Context context;
    private Activity activity;
    private OpenBillReceipt openBillReceipt;
    private ImageView cancel, imgViewExtraOptions;
    private SalesPlayProgressDialog salesPlayProgressDialog;
    private SalesPlayReceiptInfo salesPlayReceiptInfo;
    private TextView titleTextView;
    private String title, currency;
    private DataBase dataBase;
    private OpenBillsItemDialog openBillsItemDialog;
    private OpenOrderMoreOptions openOrderMoreOptions;
    private HomeFragment homeFragment;
    private AlertDialog alertDialog;
    private static final String TAG = "OpenBillsItemDialog";
    private Button buttonMain, buttonLeftSubFunc, buttonRightSubFunc;

    public OpenBillsItemDialog(HomeFragment homeFragment, Context context, DataBase dataBase, OpenBillReceipt openBillReceipt, String title) {
        super(context, R.style.AppTheme);
        this.context = context;
        // The cast requires the context to be an Activity; it is needed for the layout inflater
        // and for toggling the keyboard.
        this.activity = (Activity) context;
        this.dataBase = dataBase;
        this.homeFragment = homeFragment;
        this.openBillReceipt = openBillReceipt;
        Log.d(TAG, "_OpenBillsItemDialog_ " + openBillReceipt.getDataTable());
        this.title = title;
        // Kept so callbacks inside anonymous dialog subclasses, where a bare dismiss() would close
        // the inner dialog, can still reach this one.
        openBillsItemDialog = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_bills_item_dialog_layout);
        findViews();
        init();
        buttonClick();
    }

    private void init() {
        currency = ProfileData.getInstance().getCurrency();
        salesPlayProgressDialog = new SalesPlayProgressDialog(context);
        // The receipt view gets mode 1 for a customer order ("CO") and 2 for every other bill
        // type.
        salesPlayReceiptInfo.setReceipt(openBillReceipt, dataBase, openBillReceipt.getBillType().equals("CO") ? 1 : 2);
        salesPlayReceiptInfo.setListener(new SalesPlayReceiptInfo.Listener() {
            @Override
            public void onclickDelete() {
                try {
                    openDeleteDialogs(openBillReceipt.getBillType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onclickEdit() {
                editDialog(openBillReceipt);
                // Editing happens outside this dialog, so it closes right after handing the bill
                // over.
                dismiss();
            }

            @Override
            public void onclickPrint() {
                preBillDialog(openBillReceipt);
            }

            @Override
            public void onclickShare() {
                String mForwardID = "";
                String type = openBillReceipt.getBillType();

                // The assigned employee's name is looked up only when an id is present; otherwise
                // an empty string is passed on.
                if (!openBillReceipt.getEmployeeAssigned().getId().isEmpty())
                    mForwardID = dataBase.getEmploye(openBillReceipt.getEmployeeAssigned().getId()).getName();

                if (type.equals("CO")) {
                    openShareDialog(openBillReceipt, Constant.CUSTOMER_ORDER_REPORT_TYPE_TO_SHARE, mForwardID);
                } else {
                    openShareDialog(openBillReceipt, Constant.HOLD_INVOICE_REPORT_TYPE_TO_SHARE, mForwardID);
                }
            }

            @Override
            public void onclickPayment() {
                payment(openBillReceipt, OpenBillsItemDialog.this);
            }
        });
        titleTextView.setText(title);
        // Labels set here must stay in step with mainFunc, funcLeft and funcRight, which branch on
        // the same two conditions.
        if (openBillReceipt.getDataTable() == 0) {
            imgViewExtraOptions.setVisibility(View.GONE);
            buttonMain.setText(context.getString(R.string.open_bills_item_dialog_layout_btn_accept_order));
            buttonLeftSubFunc.setText(context.getString(R.string.open_bills_item_dialog_layout_btn_prebill));
            buttonRightSubFunc.setText(context.getString(R.string.open_bills_item_dialog_layout_reject));
        } else if (openBillReceipt.getDataTable() == 1 && !openBillReceipt.geteComChannelChannelCode().isEmpty()) {
            imgViewExtraOptions.setVisibility(View.GONE);
            buttonMain.setText(context.getString(R.string.open_bills_item_dialog_layout_btn_complete_order));
            buttonLeftSubFunc.setText(context.getString(R.string.open_bills_item_dialog_layout_btn_share_order));
            buttonRightSubFunc.setText(context.getString(R.string.open_bills_item_dialog_layout_btn_prebill));
        } else {
            imgViewExtraOptions.setVisibility(View.VISIBLE);
            buttonMain.setText(context.getString(R.string.open_bills_item_dialog_layout_btn_edit_order));
            buttonLeftSubFunc.setText(context.getString(R.string.open_bills_item_dialog_layout_btn_share_order));
            buttonRightSubFunc.setText(context.getString(R.string.open_bills_item_dialog_layout_btn_prebill));
        }
    }

    private void buttonClick() {
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        imgViewExtraOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExtraOpenOrderOptions(v);
            }
        });
        buttonMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling before dispatch blocks a double tap from starting the action twice.
                // Every path must call enableButtons or enablePaymentButton, or the dialog closes,
                // to bring the button back.
                buttonMain.setEnabled(false);
                mainFunc();
            }
        });
        buttonLeftSubFunc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonLeftSubFunc.setEnabled(false);
                funcLeft();
            }
        });
        buttonRightSubFunc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonRightSubFunc.setEnabled(false);
                funcRight();
            }
        });
    }

    private void showExtraOpenOrderOptions(View view) {
        // A menu already open is not recreated. onDismissView clears the field so the next tap can
        // open a fresh menu.
        if (openOrderMoreOptions == null) {
            openOrderMoreOptions = new OpenOrderMoreOptions(context);
            openOrderMoreOptions.setOpenOrderOptions(new OpenOrderMoreOptions.OptionListener() {
                @Override
                public void onOrderDelete() {
                    try {
                        openDeleteDialogs(openBillReceipt.getBillType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDismissView() {
                    openOrderMoreOptions = null;
                }
            });
            openOrderMoreOptions.showOpenOrdersExtraOptions(view);
        }
    }

    private void mainFunc() {
        if (openBillReceipt.getDataTable() == 0) {
            openAcceptRejectAlertDialog(true);
        } else if (openBillReceipt.getDataTable() == 1 && !openBillReceipt.geteComChannelChannelCode().isEmpty()) {
            // The dialog passes itself so the payment handler can call enablePaymentButton when it
            // finishes.
            payment(openBillReceipt, this);
        } else {
            editDialog(openBillReceipt);
            dismiss();
        }
    }

    private void funcLeft() {
        if (openBillReceipt.getDataTable() == 0) {
            preBillDialog(openBillReceipt);
            // The pre-bill hook is assumed to finish within the call, so the buttons come back
            // immediately.
            enableButtons();
        } else {
            String mForwardID = "";
            String type = openBillReceipt.getBillType();

            if (!openBillReceipt.getEmployeeAssigned().getId().isEmpty())
                mForwardID = dataBase.getEmploye(openBillReceipt.getEmployeeAssigned().getId()).getName();

            if (type.equals("CO")) {
                openShareDialog(openBillReceipt, Constant.CUSTOMER_ORDER_REPORT_TYPE_TO_SHARE, mForwardID);
            } else {
                openShareDialog(openBillReceipt, Constant.HOLD_INVOICE_REPORT_TYPE_TO_SHARE, mForwardID);
            }
        }
    }

    private void funcRight() {
        if (openBillReceipt.getDataTable() == 0) {
            openAcceptRejectAlertDialog(false);
        } else {
            selectCurrency();
        }
    }

    /**
     * Reloads the bill from DataBase2 by main invoice number so the pre-bill prints current data,
     * then asks for a print currency. Customer orders use bill type "3", and every other type is
     * loaded as a KOT with "5".
     */
    private void selectCurrency(){
        OpenBillReceipt reloadedBill;
        String bill_type;

        if (openBillReceipt.getBillType().equals("CO")) {
            reloadedBill = DataBase2.getCOByMainInvoiceNumber(openBillReceipt.getMainInvoiceNumber());
            bill_type = String.valueOf(3);
        } else {
            reloadedBill = DataBase2.getKOTByMainInvoiceNumber(openBillReceipt.getMainInvoiceNumber());
            bill_type = String.valueOf(5);
        }

        AlternativeCurrencySelect alternativeCurrencySelect = new AlternativeCurrencySelect(context,currency,context.getString(R.string.open_bills_item_pre_bill), reloadedBill, bill_type);

        alternativeCurrencySelect.selectCurrencyDialog(new AlternativeCurrencySelect.AlternativeCurrencySelectListener() {
            @Override
            public void onCurrencySelected(String selectedCurrency, double currencyRate) {
                // The chosen currency and rate are not used here; printing reads them through the
                // AlternativeCurrencySelect instance.
                alternativeCurrencySelect.printBillItems();
            }

            @Override
            public void onPrintFinished() {
                // The right button stays disabled until printing reports completion.
                enableButtons();
            }
        });




    }

    private void enableButtons() {
        buttonMain.setEnabled(true);
        buttonLeftSubFunc.setEnabled(true);
        buttonRightSubFunc.setEnabled(true);
    }

    /**
     * Only the main button is restored; the payment subclass calls this when it is done.
     */
    public void enablePaymentButton() {
        buttonMain.setEnabled(true);
    }

    private void rejectOrder() {
        ManageEComOrders eComAcceptReject = new ManageEComOrders(openBillReceipt, dataBase, context, homeFragment);
        eComAcceptReject.rejectOrder(new ManageEComOrders.EComOrderCallback() {
            @Override
            public void acceptOrder(boolean status) {
            }

            @Override
            public void rejectOrder(boolean status) {
                // The buttons are restored and the status upload starts whatever the outcome. Only
                // a successful reject notifies the subclass and closes both this dialog and the
                // confirmation alert.
                enableButtons();
                uploadECommerceOrderStatus();
                if (status) {
                    rejectedOrder();
                    dismiss();
                    alertDialog.dismiss();
                }
                // The progress dialog shown in openAcceptRejectAlertDialog is always closed here,
                // on success or failure.
                salesPlayProgressDialog.dismiss();
            }
        });
    }

    private void acceptOrder() {
        ManageEComOrders eComAcceptReject = new ManageEComOrders(openBillReceipt, dataBase, context, homeFragment);
        eComAcceptReject.acceptOrder(new ManageEComOrders.EComOrderCallback() {
            @Override
            public void acceptOrder(boolean status) {
                enableButtons();
                // Unlike reject, the status upload starts only when the accept succeeded.
                if (status) {
                    uploadECommerceOrderStatus();
                    acceptedOrder();
                    dismiss();
                    alertDialog.dismiss();
                }
                salesPlayProgressDialog.dismiss();
            }

            @Override
            public void rejectOrder(boolean status) {
            }
        });
    }

    private void uploadECommerceOrderStatus() {
        // The request relies on the constructor alone; no method is called on the instance.
        new ECommerceChannelOrderStatusAPICaller(context, dataBase);
    }

    private void findViews() {
        cancel = findViewById(R.id.cancel);
        titleTextView = findViewById(R.id.textTitle);
        salesPlayReceiptInfo = findViewById(R.id.openBillInfo);
        imgViewExtraOptions = findViewById(R.id.img_view_extra_options);
        buttonMain = findViewById(R.id.main_button);
        buttonLeftSubFunc = findViewById(R.id.button_left_sub_func);
        buttonRightSubFunc = findViewById(R.id.button_right_sub_func);
    }

    private void openShareDialog(OpenBillReceipt openBillReceipt, int type, String mForwardID) {

        String receiptString = preBillStringDialog(openBillReceipt);
        // A null pre-bill string from the subclass is shared as an empty receipt.
        if (receiptString == null)
            receiptString = "";

        ShareDialog1 shareDialog = new ShareDialog1(context, openBillReceipt, receiptString, type);
        shareDialog.show();
        // Re-enabling on dismissal covers both a completed share and one the user abandons.
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                enableButtons();
            }
        });
    }

    private void openDeleteDialogs(String type) {
        // Only "HOLD", "KOT" and "CO" open a confirmation; any other type does nothing. KOT also
        // changes the soft keyboard state before the PIN dialog appears.
        if (type.equals("HOLD")) {
            String orderDeleteContent = context.getString(R.string.open_bills_item_Invoice_hold_cancel_body_new);
            String orderDeleteTitle = context.getString(R.string.open_bills_item_Invoice_hold_cancel_title_new);
            execDeletion(orderDeleteTitle, orderDeleteContent);
        } else if (type.equals("KOT")) {
            Utility.keyboardToggleSoftInput(activity, 0) ;
            String orderDeleteContent = context.getString(R.string.open_bills_item_kot_cancel_body);
            String orderDeleteTitle = context.getString(R.string.open_bills_item_kot_cancel_title);
            execDeletion(orderDeleteTitle, orderDeleteContent);
        } else if (type.equals("CO")) {
            String orderDeleteContent = context.getString(R.string.open_bills_item_order_cancel_body_new);
            String orderDeleteTitle = context.getString(R.string.open_bills_item_order_cancel_title);
            execDeletion(orderDeleteTitle, orderDeleteContent);
        }
    }

    private void execDeletion(String orderDeleteTitle, String orderDeleteContent) {
        String btnDelete = context.getString(R.string.open_bills_item_delete);
        String btnCancel = context.getString(R.string.open_bills_item_cancel);
        // Deletion goes through PIN validation. A valid PIN runs deleteDialogOnConfirm and then
        // closes this dialog through the stored reference, because inside the anonymous class
        // dismiss() would target the PIN dialog.
        PinValidationDialog pinValidationDialog = new PinValidationDialog(dataBase, context) {
            @Override
            public void onResult(String selectedPin, boolean result) {
                if (result) {
                    deleteDialogOnConfirm(openBillReceipt);
                    openBillsItemDialog.dismiss();
                }
            }

            @Override
            public void onClose() {
                // Closing the PIN dialog only closes that dialog; this dialog stays open.
                dismissDialog();
            }
        };
        pinValidationDialog.setPositiveButton(btnDelete);
        pinValidationDialog.setNegativeButton(btnCancel);
        pinValidationDialog.setTitle(orderDeleteTitle);
        pinValidationDialog.setMessage(orderDeleteContent);
        pinValidationDialog.createNormalDialog();
    }

    private void openAcceptRejectAlertDialog(boolean isAccept) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.new_orders_accept_reject_alert_layout, null);
        builder.setView(dialogView);

        TextView bodyMsg = dialogView.findViewById(R.id.body_message_text_view);
        EditText comment = dialogView.findViewById(R.id.comment_edit_text);
        TextInputLayout commentLayout = dialogView.findViewById(R.id.comment_edit_layout);
        ImageView close = dialogView.findViewById(R.id.close_image_view);

        // Accepting needs no comment, so the comment field is shown only when rejecting.
        if (isAccept) {
            commentLayout.setVisibility(View.GONE);
            bodyMsg.setText(R.string.open_bills_item_are_you_sure_you_want_to_accept_this_order);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            bodyMsg.setText(R.string.open_bills_item_are_you_sure_you_want_to_reject_this_order);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableButtons();
                // The close icon is the only way out of the alert without a successful accept or
                // reject, since the alert is made non-cancelable below.
                alertDialog.dismiss();
            }
        });

        // The positive button gets a null listener here and its real handler after show(). An
        // AlertDialog button closes the dialog by default, and getButton returns the button only
        // once the dialog is shown; overriding it keeps the alert open while the network call
        // runs.
        builder.setPositiveButton(context.getString(isAccept ? R.string.open_bills_item_accept : R.string.open_bills_item_reject), null);
        // Stored in a field so the accept and reject callbacks can close it after a successful
        // reply.
        alertDialog = builder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on the thread pool; result decides whether the order
                // call is made or a toast is shown.
                new CheckInternet(context) {
                    @Override
                    public void result(Boolean status) {
                        if (status) {
                            salesPlayProgressDialog.show();
                            if (isAccept) {
                                acceptOrder();
                            } else {
                                String commentText = comment.getText().toString().trim();
                                // The trimmed comment is written onto the receipt before
                                // rejectOrder, which builds its ManageEComOrders from that same
                                // receipt.
                                openBillReceipt.setComment(commentText);
                                rejectOrder();
                            }
                        } else {
                            CommonMethod.showToast(context, context.getString(R.string.open_bills_item_toast_login_internet_problem));
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        alertDialog.setCancelable(false);
    }

    public abstract void completeDialog(OpenBillReceipt openBillReceipt);

    public abstract void deleteDialog(OpenBillReceipt openBillReceipt);

    /**
     * Called only after a valid PIN, just before this dialog is dismissed.
     */
    public abstract void deleteDialogOnConfirm(OpenBillReceipt openBillReceipt);

    public abstract void deleteDialogOnCancel();

    public abstract void editDialog(OpenBillReceipt openBillReceipt);

    public abstract void preBillDialog(OpenBillReceipt openBillReceipt);

    /**
     * May return null; openShareDialog turns null into an empty string.
     */
    public abstract String preBillStringDialog(OpenBillReceipt openBillReceipt);

    public abstract void payment(OpenBillReceipt openBillReceipt, OpenBillsItemDialog openBillsItemDialog);

    /**
     * Called only when the reject request reports success, just before both dialogs close.
     */
    public abstract void rejectedOrder();

    /**
     * Called only when the accept request reports success, after the status upload has started and
     * before both dialogs close.
     */
    public abstract void acceptedOrder();
}
