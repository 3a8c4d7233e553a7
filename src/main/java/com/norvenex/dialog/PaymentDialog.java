/*
 * Runs the checkout screen for the receipt held by SingletonReceipt, recording every tender,
 * surcharge, rounding adjustment and copied advance payment as a row in a temporary payment table
 * in DataBase. The amount still due is always billTotal minus the sum of those rows, and nearly
 * every refresh path recomputes the shown total, the change and the payment list from that one
 * figure. onCreate binds views, loads the receipt, picks a default method, adds automatic cash
 * rounding and fills the amount field. Charging goes through validatePayment, which records a row,
 * directly or after a gateway or voucher callback, and then finishPayment, which lets
 * finishMultiPayment hand over to the subclass only when the rows add up to billTotal. Amounts are
 * kept in base currency and divided by alternativeValue only for display.
 */
package com.norvenex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.ActionItem;
import com.google.zxing.integration.android.QuickAction;
import com.norvenex.adapter.AlternativeCurrencyAdapter;
import com.norvenex.adapter.PaymentAdapter;
import com.norvenex.adapter.PaymentTempAdapter;
import com.norvenex.dualDisplay.DualDisplayManager;
import com.norvenex.fragments.home.HomeFragment;
import com.norvenex.job.GenerateStockTransferId;
import com.norvenex.job.ValidateVoucher;
import com.norvenex.models.Customer1;
import com.norvenex.models.MainInvoiceId;
import com.norvenex.models.PaymentGateway;
import com.norvenex.models.PaymentMethod;
import com.norvenex.models.PaymentOptionModel;
import com.norvenex.models.Receipt1;
import com.norvenex.models.SingletonReceipt;
import com.norvenex.models.Surcharge;
import com.norvenex.payment.CreateWalleePayment;
import com.norvenex.payment.widget.DialogPaxErrorDisplay;
import com.norvenex.socket.WifiCustomerDisplay;
import com.norvenex.util.CashRoundingService;
import com.norvenex.util.CashRoundingServiceImpl;
import com.norvenex.util.CommonMethod;
import com.norvenex.util.Constant;
import com.norvenex.util.CurrencyWatcherNew;
import com.norvenex.util.DataBase;
import com.norvenex.util.DataBase2;
import com.norvenex.util.ProfileData;
import com.norvenex.util.ReceiptDynamicData;
import com.norvenex.util.SplitPayment;
import com.norvenex.util.Utility;
import com.smartsell.sale.R;

import java.util.ArrayList;
import java.util.List;

import salesplay.shreyans.MainActivity;

/**
 * Subclasses supply the save, print, finish, back and dismiss hooks and setCustomer; this class
 * owns the temp rows, the totals and the view state, and is its own click listener for every
 * button bound in findViews.
 */
public abstract class PaymentDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Passed to validatePayment by the charge button; canPaymentAdd only singles out
     * PAYMENT_MANUAL_ADD, so PAYMENT and PAYMENT_AUTO_ADD, which share the value 1, take the same
     * branch.
     */
    public static final int PAYMENT = 1;
    /**
     * isAdvance compares receiptProcessingType with this value, and the constructor uses it to
     * pick a temporary rather than a main invoice number.
     */
    public static final int CUSTOMER_ORDER_ADVANCE = 9;
    /**
     * Passed to validatePayment by the add-multi-payment button; a partial tender is then recorded
     * and the dialog stays open.
     */
    public static final int PAYMENT_MANUAL_ADD = 2;
    public static final int PAYMENT_AUTO_ADD = 1;
    private static final String TAG = "PaymentDialog";
    /**
     * Fixed in the constructor from the processing type given there; setReceiptProcessingType does
     * not regenerate it. It is passed to finishReceipt and printSplitPayment.
     */
    private MainInvoiceId mainInvoiceId;
    private Context context;
    private DataBase dataBase;
    private HomeFragment homeFragment;
    private PaymentDialogListener paymentDialogListener;
    private DualDisplayManager dualDisplayManager;
    private Receipt1 receipt;
    private ArrayList<AlternativeCurrencyAdapter> currencyList;
    /**
     * Replaced in the constructor by the profile's setting; every Utility.round and display string
     * in this class uses it.
     */
    private int decimalPlaces = 2;
    /**
     * Public and overwritten by the split flow in finishSplitPayment, so isAdvance can change once
     * a split has finished.
     */
    public int receiptProcessingType;
    /**
     * Holds the processing type from before the split screen was opened, then the split's own
     * pre-processing type once it finishes.
     */
    public int preReceiptProcessingType = 1;
    /**
     * Grand total in base currency. addPaymentTempData raises it by each surcharge row it records
     * and deletePaymentType lowers it again, so surcharges never change the amount still due.
     */
    private double billTotal = 0.00;
    /**
     * Divisor from base currency to the selected display currency, 1 for base currency. With 2, a
     * due of 100.00 is shown and typed as 50.00, and getCashierTypeAmount multiplies back.
     */
    private double alternativeValue = 1;
    private String alternativeCurrency = "";
    private String mainInvoiceNumber = "";
    private String advanceNumber = "";
    /**
     * Holds the display name of the method, with card names mapped through
     * convertCardToCreditCard; database lookups map it back with convertCreditCardToCard. It
     * starts empty so setPaymentMethodButtons picks the first method, and finishMultiPayment sets
     * it to the multi-payment marker.
     */
    private String selectedPaymentMethod = "";
    /**
     * Set only when a Wallee payment succeeds, then passed into that payment's row.
     */
    private String pgCode = "";
    /**
     * Set only when askCreditNoteId finds a positive value for the entered id; choosing cash, card
     * or voucher clears it, other methods leave it.
     */
    private String creditNoteId = "";
    private String invoiceDateTime = "";
    private String userName = "";
    private String customerEmail = "";
    private String currentDateTime = "";
    private double creditAmount = 0.00;

    private double itemTaxes = 0.00;
    private double itemTotalDiscount = 0.00;
    private double invoiceTotalDiscount = 0.00;
    private Customer1 customer;
    private String orderType = "";
    private String table = "";
    private String itemQty = "";
    /**
     * Amount of points to redeem, loaded by initReceipt and replaced when a customer is picked;
     * redeemLoyaltyPoint may cap it at billTotal.
     */
    private double redeemLoyaltyPoint = 0.00;
    /**
     * Whether surcharges are added to rows and shown; it changes only after the PIN dialog in
     * checkSurchargeValueListener confirms.
     */
    private boolean addSurcharge = true;
    /**
     * Index order drives the buttons: items 0 to 2 go on payment_1 to payment_3, and items from
     * index 2 onward are offered in the overflow menu.
     */
    private List<PaymentOptionModel> paymentMethodsList;
    /**
     * True while the PIN dialog is open, so the setChecked calls that undo or confirm a toggle do
     * not start another PIN dialog.
     */
    private boolean isDialogOpen = false;
    /**
     * The box has already changed when this runs. It asks for a PIN; on success the new state goes
     * into addSurcharge and the totals are rebuilt, and on failure or close the box is put back.
     * The texts follow the current addSurcharge value: while surcharges are on, the prompt offers
     * to remove them.
     */
    CompoundButton.OnCheckedChangeListener checkSurchargeValueListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (!isDialogOpen) {

                // Chosen from addSurcharge before it changes, so the wording describes the action
                // the cashier is about to confirm.
                String title = (addSurcharge) ? context.getString(R.string.payment_dialog_remove_payment_surcharge_title) : context.getString(R.string.payment_dialog_add_payment_surcharge_title);
                String msg = (addSurcharge) ? context.getString(R.string.payment_dialog_remove_payment_surcharge_body) : context.getString(R.string.payment_dialog_add_payment_surcharge_body);
                String t3 = (addSurcharge) ? context.getString(R.string.payment_dialog_btn_remove) : context.getString(R.string.payment_dialog_btn_add);
                String t4 = context.getString(R.string.payment_dialog_cancel);

                // Set before the PIN dialog is built so any listener call caused by setChecked
                // inside its callbacks falls through the guard above.
                isDialogOpen = true;
                PinValidationDialog cancelReceiptDialog = new PinValidationDialog(dataBase, context) {
                    @Override
                    public void onResult(String result, boolean status) {
                        if (status) {
                            // isChecked is captured from the original toggle, so the confirmed
                            // state is the one the cashier clicked, not the box's state at
                            // callback time.
                            addSurcharge = isChecked;
                            check_surcharge_value.setChecked(isChecked);
                            // Rebuilds the total, which re-reads addSurcharge through
                            // setSurchargeValue and shows or zeroes the surcharge.
                            setPaymentTotalAmount();
                        } else {
                            // This revert runs while isDialogOpen is still true, so the listener
                            // call it triggers returns without prompting again.
                            check_surcharge_value.setChecked(!isChecked);
                        }
                        isDialogOpen = false;
                        check_surcharge_value.setOnCheckedChangeListener(null);
                        check_surcharge_value.setOnCheckedChangeListener(checkSurchargeValueListener);

                    }

                    @Override
                    public void onClose() {
                        // The listener is removed before the box is reverted and set again
                        // afterwards, so the revert cannot reach this listener at all.
                        check_surcharge_value.setOnCheckedChangeListener(null);
                        check_surcharge_value.setChecked(!isChecked);
                        check_surcharge_value.setOnCheckedChangeListener(checkSurchargeValueListener);
                        dismissDialog();
                        // Cleared last so the guard stays up through the revert above.
                        isDialogOpen = false;
                    }
                };
                cancelReceiptDialog.setPositiveButton(t3);
                cancelReceiptDialog.setNegativeButton(t4);
                cancelReceiptDialog.setTitle(title);
                cancelReceiptDialog.setMessage(msg);
                cancelReceiptDialog.createNormalDialog();
            }
        }
    };

    /**
     * UI Components
     */

    private LinearLayout payment_wrapper;
    private ImageView back_payment;
    private TextView payment_title;
    private ImageView cus_image;
    /**
     * Text view used as the button that opens the split screen; showMultiPaymentButton controls
     * its visibility.
     */
    private TextView split;
    private TextView payment_total;
    private View cash_balance_dev;
    private LinearLayout cash_balance_wrapper;
    private TextView cash_balance;
    private TextView actual_value;
    private Button payment_1;
    private Button payment_2;
    private Button payment_3;
    private LinearLayout third_button_layout;
    private ImageView more_button_dropdown;
    private TextView cashier_type_amount_text;
    private EditText cashier_type_amount;
    private ImageView add_multi_payment;
    private RelativeLayout alternative_currency_wrapper;
    private Spinner spinner_alternative_currency;
    private LinearLayout multi_payment_list_wrapper;
    private ListView payment_list;
    private Button main_charge;
    private LinearLayout split_wrapper;
    private LinearLayout keyboard_wrapper;
    private LinearLayout cash_round_wrapper;
    private TextView rounded_value;
    /**
     * Null until openSplit runs; the split getters near the end of the class fall back to defaults
     * while it is null.
     */
    private SplitPayment splitPayment;
    private TextView order_type;
    private View dev_order_type;
    private TextView txt_discount;
    private TextView txt_tax;
    private LinearLayout total_wrapper;
    private TextView txt_list_total;
    private TextView tv_view_cus_name;
    private TextView tv_cus_phone;
    private TextView customer_email;
    private ImageView pickup_data;
    private LinearLayout surcharge_wrapper;
    private TextView surcharge_value;
    private CheckBox check_surcharge_value;
    private View dev_tax_wrapper_bottom;
    private ImageView manual_round;

    /**
     * Number keyboard
     */

    private Button one;
    private Button two;
    private Button three;
    private Button four;
    private Button five;
    private Button six;
    private Button seven;
    private Button eight;
    private Button nine;
    private Button dot;
    private Button zero;
    private Button clear;


    /**
     * Views do not exist yet here. The processing type passed in picks the invoice numbering: a
     * temporary number for an advance, a main invoice number otherwise. billTotal is still 0.00 at
     * this point; initReceipt in onCreate loads it from the receipt.
     */
    public PaymentDialog(final Context context, int receiptProcessingType, HomeFragment homeFragment) {
        super(context, R.style.AppTheme);
        this.context = context;
        this.receiptProcessingType = receiptProcessingType;
        this.homeFragment = homeFragment;
        Log.d(TAG, "_PaymentDialog_receiptProcessingType " + receiptProcessingType);
        decimalPlaces = ProfileData.getInstance().getDecimalPlaces();

        if (receiptProcessingType == CUSTOMER_ORDER_ADVANCE) {
            mainInvoiceId = DataBase2.makeTempInvoiceNumber();
        } else {
            mainInvoiceId = DataBase2.makeMainInvoiceNumber();
        }

        dataBase = new DataBase(context);
        Log.d(TAG, "_PaymentDialog_ billTotal = " + billTotal);
    }

    /**
     * The call order matters. Views must be bound before any other step, billTotal must be loaded
     * before the loyalty and multi-payment checks in init, and a default method with its automatic
     * rounding row must exist before the amount field, total, list and change are computed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside touches cannot close the dialog; it closes through back_payment or the
        // finish flows.
        setCancelable(false);
        setContentView(R.layout.payment_layout_2);
        findViews();
        initReceipt();
        init();
        setPaymentMethodButtons();
        // Shows the receipt's current customer and calls the subclass's setCustomer with it.
        setCustomerData(SingletonReceipt.getInstance().getReceipt().getCustomer().getCustomerId());
        setAlternativeCurrency();
        dismissListener();
        setCashierTypeAmount();
        selectCashierTypeAmount();
        setPaymentTotalAmount();
        setPaymentListData();
        setCashBalance();
    }

    @Override
    public void onAttachedToWindow() {
        // Hands the attach event to the subclass hook onWindowAttached.
        super.onAttachedToWindow();
        onWindowAttached();
    }

    /**
     * Reads the shared receipt and replaces billTotal with its grand total, so a value set earlier
     * through setBillTotal does not survive onCreate.
     */
    private void initReceipt() {
        receipt = SingletonReceipt.getInstance().getReceipt();
        billTotal = receipt.getReceiptWrapper().getReceiptGrandTotal();
        // The points amount comes from ReceiptDynamicData, replacing any value given through
        // setRedeemLoyaltyPoint before show.
        redeemLoyaltyPoint = ReceiptDynamicData.getInstance().getRedeemPoint();

    }


    /**
     * Advance rows are copied first so they already count against the due when redeemLoyaltyPoint
     * compares points with billTotal and when later steps read the remaining amount.
     */
    private void init() {
        addAdvancePayment();
        redeemLoyaltyPoint();
        customer = DataBase2.getCustomerByCode(SingletonReceipt.getInstance().getReceipt().getCustomer().getCustomerId());
        // The dialog starts in base currency, which matches spinner position 0 in
        // setAlternativeCurrency.
        alternativeCurrency = ProfileData.getInstance().getCurrency();

        if (customer.getCustomerId().equals(Constant.DEFAULT_CUSTOMER_TYPE)) {
            setCustomerSelectImage(false);
        } else {
            setCustomerSelectImage(true);
        }

        // The four listed layouts hide the in-dialog keypad and use the system keyboard. On other
        // layouts FLAG_ALT_FOCUSABLE_IM keeps the system keyboard away from the focusable window,
        // so the on-screen keypad is the only input.
        int layout = context.getResources().getInteger(R.integer.loading_layout);
        if (layout == Constant.layout_normal || layout == Constant.layout_land
                || layout == Constant.layout_600_normal || layout == Constant.layout_820_normal) {
            keyboard_wrapper.setVisibility(View.GONE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            keyboard_wrapper.setVisibility(View.VISIBLE);
        }

        showMultiPaymentButton();

        // Each edit, including text written by setCashierTypeAmount, rebuilds the total, because
        // the surcharge depends on the typed amount, and rebuilds the change.
        cashier_type_amount.addTextChangedListener(new CurrencyWatcherNew(cashier_type_amount, decimalPlaces, "Value") {

            @Override
            public void beforeTextChange(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "_cashier_type_amount_ text:" + s.toString());
                setPaymentTotalAmount();
                setCashBalance();
            }

            @Override
            public void afterTextChange(Editable s) {

            }
        });

        // Opens on the payment panel; openSplit swaps these two panels.
        payment_wrapper.setVisibility(View.VISIBLE);
        split_wrapper.setVisibility(View.GONE);
        check_surcharge_value.setOnCheckedChangeListener(checkSurchargeValueListener);
        Log.d(TAG, "getEComChannelWiseOrder_init_ " + SingletonReceipt.getInstance().getReceipt().getEComChannelWiseOrder());
        // Pushes the receipt to the configured Wi-Fi customer displays on the thread pool so the
        // dialog does not wait for them.
        if (ProfileData.getInstance().getSpCustomerDisplays().size() > 0) {
            new WifiCustomerDisplay(SingletonReceipt.getInstance().getReceipt(), 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // For a channel order that already has a real customer, the customer button is disabled
        // and the customer cannot be changed here.
        if (SingletonReceipt.getInstance().getReceipt().getEComChannelWiseOrder() == 1) {
            if (!customer.getCustomerId().equals(Constant.DEFAULT_CUSTOMER_TYPE) && !customer.getCustomerId().isEmpty()) {
                cus_image.setEnabled(false);
            }
        }

    }

    /**
     * Voucher hides the add button because the voucher flow records its own row. With the
     * multi-payment feature and a positive bill, an advance hides split and add and retitles the
     * dialog, while a normal sale shows both. Without the feature, add is hidden and split is
     * shown only for a positive bill.
     */
    private void showMultiPaymentButton() {
        if (selectedPaymentMethod.equals(PaymentMethod.voucher)) {
            add_multi_payment.setVisibility(View.GONE);
        } else {

            if (dataBase.getFeature(Constant.featureMultiPayment) && (billTotal) > 0.00) {
                if (isAdvance()) {
                    split.setVisibility(View.GONE);
                    payment_title.setText(context.getResources().getString(R.string.payment_dialog_popup_advance_invoice));
                    add_multi_payment.setVisibility(View.GONE);
                } else {
                    if (billTotal > 0.00) {
                        split.setVisibility(View.VISIBLE);
                    } else {
                        split.setVisibility(View.GONE);
                    }
                    add_multi_payment.setVisibility(View.VISIBLE);
                }
            } else {
                add_multi_payment.setVisibility(View.GONE);
                if (billTotal > 0.00) {
                    split.setVisibility(View.VISIBLE);
                } else {
                    split.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Spinner position 0 is always the base currency, followed by the enabled alternatives in
     * currencyList order, so alternativeItemSelectedListener reads currencyList at position minus
     * one. The spinner stays hidden for advances, when no alternatives are enabled, or when
     * profile common data "24" is not 1.
     */
    private void setAlternativeCurrency() {
        ArrayList<String> alternative_currency_arr = new ArrayList<>();
        alternative_currency_arr.add(ProfileData.getInstance().getCurrency());
        currencyList = dataBase.getEnabledAlternativeCurrency();
        if (currencyList.size() > 0 && !isAdvance() && (ProfileData.getInstance().getCommonData("24") == 1)) {
            alternative_currency_wrapper.setVisibility(View.VISIBLE);
            for (int i = 0; i < currencyList.size(); i++) {
                alternative_currency_arr.add(currencyList.get(i).getCode());
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_dropdown_item, alternative_currency_arr);
            spinner_alternative_currency.setAdapter(dataAdapter);
            // Setting the listener after the adapter lets the spinner report its first selection,
            // position 0, to it.
            spinner_alternative_currency.setOnItemSelectedListener(alternativeItemSelectedListener);

        } else {
            alternative_currency_wrapper.setVisibility(View.GONE);
        }
    }

    /**
     * The customer button stays disabled while the picker is open, so only one picker can be open
     * at a time, and enableCustomerButton turns it back on.
     */
    private void selectCustomer() {

        cus_image.setEnabled(false);
        new DialogSelectCustomer(context, receipt, 0) {
            @Override
            public void enableCustomerButton() {
                cus_image.setEnabled(true);
            }

            @Override
            public void selectedCustomer(String customerCode, double points) {
                Log.d(TAG, "_selectedCustomer_ " + customerCode);
                // The chosen code is stored in ReceiptDynamicData and in the subclass through
                // setCustomerData before the local customer is reloaded.
                ReceiptDynamicData.getInstance().setCustomerId(customerCode);
                setCustomerData(customerCode);
                // Points follow the new customer: the old points row is always deleted, and a new
                // row or a points selection is made only for a positive amount. addCashRound then
                // recomputes the rounding row for the new due and refreshes the field, total and
                // list.
                PaymentDialog.this.redeemLoyaltyPoint = points;
                PaymentDialog.this.dataBase.deletePaymentTempDataByName(PaymentMethod.pointsPayment);
                if (PaymentDialog.this.redeemLoyaltyPoint > 0) {
                    redeemLoyaltyPoint();
                }
                addCashRound(false);

                if (customerCode.equals(Constant.DEFAULT_CUSTOMER_TYPE) || customerCode.isEmpty()) {
                    cus_image.setImageResource(R.drawable.bottom_icon_add_customer);
                } else {
                    cus_image.setImageResource(R.drawable.bottom_icon_selected_customer);
                }
                // The receipt gets the reloaded customer so later credit checks in validatePayment
                // and the saved receipt use it.
                PaymentDialog.this.customer = DataBase2.getCustomerByCode(customerCode);
                PaymentDialog.this.receipt.setCustomer(PaymentDialog.this.customer);

                // The listener is optional; nothing is sent when none has been set.
                if (paymentDialogListener != null) {
                    paymentDialogListener.onCustomerSelect(customerCode);
                }

            }

            @Override
            public void showPurchaseHistory(String customerCode) {

            }
        }.show();
    }

    public void setPaymentDialogListener(PaymentDialogListener paymentDialogListener) {
        this.paymentDialogListener = paymentDialogListener;
    }

    /**
     * Null or empty codes become the default customer, so setCustomer and the lookup never see an
     * empty code. Name, email and phone are shown only for a non-default customer; in landscape
     * the phone is shown without the dash prefix used in portrait.
     */
    public void setCustomerData(String customerCode) {

        if (customerCode == null || customerCode.equals("")) {
            customerCode = Constant.DEFAULT_CUSTOMER_TYPE;
        }
        setCustomer(customerCode);
        this.customer = DataBase2.getCustomerByCode(customerCode);

        if (customerCode != null && !customerCode.equals(Constant.DEFAULT_CUSTOMER_TYPE)) {
            if (customer != null) {
                tv_view_cus_name.setVisibility(View.VISIBLE);
                tv_view_cus_name.setText(customer.getCustomerFirstName());
                customer_email.setText(customer.getEmail());
                setCustomerSelectImage(true);
                // An empty phone hides the phone view rather than showing only the dash.
                if (!customer.getPhone().equals("")) {
                    tv_cus_phone.setVisibility(View.VISIBLE);
                    int orientation = context.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        tv_cus_phone.setText(customer.getPhone());
                    } else {
                        tv_cus_phone.setText(" -  " + customer.getPhone());
                    }
                } else {
                    tv_cus_phone.setVisibility(View.GONE);
                }
            }
        } else {
            // The default customer clears the email and hides the name and phone.
            setCustomerSelectImage(false);
            tv_view_cus_name.setVisibility(View.GONE);
            customer_email.setText("");

            tv_cus_phone.setVisibility(View.GONE);

        }
    }

    /**
     * Guarded against a null image view, so calls made before findViews change nothing.
     */
    private void setCustomerSelectImage(boolean visible) {
        if (cus_image != null) {
            if (visible) {
                cus_image.setImageResource(R.drawable.bottom_icon_selected_customer);
            } else {
                cus_image.setImageResource(R.drawable.bottom_icon_add_customer);
            }
        }
    }


    /**
     * Advances never redeem points. If points are less than the bill, a points row is recorded and
     * lowers the due; for example, bill 50 and points 20 leave 30 due. Otherwise points are capped
     * at the bill and points become the selected method with no row, for example bill 50 and
     * points 80 gives 50. setPaymentMethodButtons keeps that choice because the method is no
     * longer empty.
     */
    private void redeemLoyaltyPoint() {
        if (redeemLoyaltyPoint > 0 && !isAdvance()) {
            if (billTotal > redeemLoyaltyPoint) {
                dataBase.addPayment(PaymentMethod.pointsPayment, redeemLoyaltyPoint, 0.00, "", 0, 0, 0, "", 0.00, PaymentMethod.pointsPayment, "-1", -1);
            } else {
                redeemLoyaltyPoint = billTotal;
                selectedPaymentMethod = PaymentMethod.pointsPayment;
            }
        }
    }

    /**
     * Advances are skipped entirely. The old automatic rounding row is removed first so the new
     * one is based on the due without it. The difference between the due and its rounded value is
     * stored as a row, marked 1 in the last argument, of the method's rounding payment type. For
     * example, if 10.03 rounds to 10.05 the row is -0.02, and the due becomes 10.05.
     */
    private void addCashRound(boolean defaultPaySelect) {
        if (!isAdvance()) {
            dataBase.deletePaymentTempAutoCashRoundData();
            PaymentOptionModel option = dataBase.getPaymentOptionCashDetails(CommonMethod.convertCreditCardToCard(selectedPaymentMethod));
            if (option != null) {
                if (option.getCashRoundingEnable() == 1) {
                    CashRoundingService cashRoundingService = new CashRoundingServiceImpl();
                    double availableTotal = getAvailableAmount();
                    double cashRound;

                    // For yen the due is cast to int before rounding, which drops any fraction
                    // before the rounding service sees it.
                    if (ProfileData.getInstance().getCurrency().equals("JPY")) {
                        int japanCurrencyRounded = cashRoundingService.roundCashJapanCurrency((int) availableTotal, option.getCashRoundingIntervalId(), option.getCashRoundingRuleId());
                        cashRound = Utility.round(availableTotal - japanCurrencyRounded, decimalPlaces);
                    } else {
                        double commonCurrencyRounded = cashRoundingService.roundCashCommonCurrency(availableTotal, option.getCashRoundingIntervalId(), option.getCashRoundingRuleId());
                        cashRound = Utility.round(availableTotal - commonCurrencyRounded, decimalPlaces);
                    }

                    // A due already on the rounding interval adds no row.
                    if (cashRound != 0.00) {
                        dataBase.addPayment(option.getCashRoundingPaymentType(), cashRound, 0.00, "", 1, 0, 0, "", 0.00, option.getCashRoundingPaymentType(), "-1", 1);
                    }
                }
            }
            // setPaymentMethodButtons passes true while onCreate is still building the dialog,
            // since onCreate refreshes the field, total and list itself afterwards.
            if (!defaultPaySelect) {
                setCashierTypeAmount();
                selectCashierTypeAmount();
                setPaymentTotalAmount();
                setPaymentListData();
            }
        }
    }

    /**
     * The cashier's target amount replaces any earlier manual rounding; the difference is stored
     * as a row marked 2 in the last argument. For example, due 99.70 and target 100.00 give a row
     * of -0.30, and the due becomes 100.00. Nothing is recorded or refreshed when the method has
     * no rounding option or its rounding is off.
     */
    private void addManualRound(double value) {
        PaymentOptionModel option = dataBase.getPaymentOptionCashDetails(CommonMethod.convertCreditCardToCard(selectedPaymentMethod));
        dataBase.deletePaymentTempManualCashRoundData();
        if (option != null) {
            if (option.getCashRoundingEnable() == 1) {
                double availableTotal = getAvailableAmount();

                double cashRound = Utility.round(availableTotal - value, decimalPlaces);

                if (cashRound != 0.00) {
                    dataBase.addPayment(option.getCashRoundingPaymentType(), cashRound, 0.00, "", 1, 0, 0, "", 0.00, option.getCashRoundingPaymentType(), "-1", 2);
                    // The highlight shows that manual rounding is active; the manual_round click
                    // handler clears it when the rounding is removed.
                    manual_round.setBackground(context.getResources().getDrawable(R.drawable.selected_bg_with_borders));
                }

                setCashierTypeAmount();
                selectCashierTypeAmount();
                setPaymentTotalAmount();
                setPaymentListData();
            }
        }
    }

    /**
     * Returns the surcharge for the tendered amount minus change, which is the part actually
     * applied. Example: due 80 and typed 100 gives a surcharge on 80. When the cashier has removed
     * the surcharge, the row stays visible with 0.00 so the box can be ticked again. Advance
     * payments never show it. The value is in the chosen currency, at alternativeValue.
     */
    private double setSurchargeValue() {
        // Amounts here are in base currency because getCashierTypeAmount has already multiplied
        // the typed value back.
        double amount = Utility.round(getCashierTypeAmount() - getCashBalance(), decimalPlaces);
        Surcharge surcharge = CommonMethod.getSurchargeValue(dataBase, amount, selectedPaymentMethod);
        double surchargeValue = 0.00;
        if (surcharge != null) {
            if (surcharge.getValue() > 0.00) {
                if (!isAdvance()) {
                    if (addSurcharge)
                        surchargeValue = surcharge.getValue() / alternativeValue;
                    surcharge_value.setText(" - " + Utility.getDecimalPlaceString(decimalPlaces, surchargeValue));
                    // Each branch below sends the dual display the value returned here, 0.00
                    // whenever the surcharge does not apply, so the second screen is reset too.
                    // Failures, such as a context that is not MainActivity, are swallowed so the
                    // payment screen keeps working.
                    if (ProfileData.getInstance().getDualDisplay() == 1) {
                        try {
                            if (dualDisplayManager == null) {
                                dualDisplayManager = ((MainActivity) context).getDualDisplayManager();
                            }
                            dualDisplayManager.setSurcharge(surchargeValue);
                        } catch (Exception e) {

                        }
                    }

                    surcharge_wrapper.setVisibility(View.VISIBLE);
                } else {
                    // In an advance the row is hidden and 0.00 is returned even when a surcharge
                    // is configured.
                    surcharge_wrapper.setVisibility(View.GONE);
                    if (ProfileData.getInstance().getDualDisplay() == 1) {
                        try {
                            if (dualDisplayManager == null) {
                                dualDisplayManager = ((MainActivity) context).getDualDisplayManager();
                            }
                            dualDisplayManager.setSurcharge(surchargeValue);
                        } catch (Exception e) {

                        }
                    }
                }
            } else {
                surcharge_wrapper.setVisibility(View.GONE);
                if (ProfileData.getInstance().getDualDisplay() == 1) {
                    try {
                        if (dualDisplayManager == null) {
                            dualDisplayManager = ((MainActivity) context).getDualDisplayManager();
                        }
                        dualDisplayManager.setSurcharge(surchargeValue);
                    } catch (Exception e) {

                    }
                }
            }
        } else {
            surcharge_wrapper.setVisibility(View.GONE);
            if (ProfileData.getInstance().getDualDisplay() == 1) {
                try {
                    if (dualDisplayManager == null) {
                        dualDisplayManager = ((MainActivity) context).getDualDisplayManager();
                    }
                    dualDisplayManager.setSurcharge(surchargeValue);
                } catch (Exception e) {

                }
            }
        }

        return surchargeValue;
    }

    /**
     * Remaining due in base currency: billTotal minus the sum of all temp rows, including advance
     * copies, surcharge rows and rounding rows. For example, bill 100.00 with a 60.00 row leaves
     * 40.00, and a -0.02 rounding row on top makes 40.02.
     */
    private double getAvailableAmount() {
        Log.d(TAG, "_getAvailableAmount_ billTotal=" + billTotal);
        Log.d(TAG, "_getAvailableAmount_ dataBase.getPaymentTempTotal()=" + dataBase.getPaymentTempTotal());
        return Utility.round(billTotal - dataBase.getPaymentTempTotal(), decimalPlaces);
    }

    /**
     * Fills the amount field with the due in display currency; for example, due 100.00 at
     * alternativeValue 3 shows 33.33. Writing the field fires the text watcher, which rebuilds the
     * total and the change.
     */
    private void setCashierTypeAmount() {
        double ratedAmount = getAvailableAmount();
        double cashierTypeAmount = ratedAmount / alternativeValue;
        cashier_type_amount.setText(Utility.getDecimalPlaceString(decimalPlaces, Utility.round(cashierTypeAmount, decimalPlaces)));
        selectCashierTypeAmount();
    }

    /**
     * The part lost when the converted due is rounded, 0.00333 in the example above.
     * getCashierTypeAmount adds it back, so an untouched pre-filled 33.33 converts to exactly
     * 100.00 instead of 99.99. It is also added to any amount the cashier types.
     */
    private double getAlternativeError() {
        double ratedAmount = getAvailableAmount();
        double cashierTypeAmount = ratedAmount / alternativeValue;
        return cashierTypeAmount - Utility.round(cashierTypeAmount, decimalPlaces);
    }

    /**
     * With everything selected the cursor starts at 0, so pressNumber replaces the whole field
     * with the first digit pressed.
     */
    private void selectCashierTypeAmount() {
        cashier_type_amount.setSelectAllOnFocus(true);
        cashier_type_amount.selectAll();
        cashier_type_amount.requestFocus();
        Log.d(TAG, "_selectCashierTypeAmount_ clicked");
    }

    /**
     * Total for display: billTotal less the advance payments recorded for mainInvoiceNumber, less
     * getCashRoundValue. Tenders already recorded do not lower it, unlike getAvailableAmount.
     */
    private double getPaymentTotalAmount() {
        return Utility.round((billTotal - dataBase.getAdvancePaymentTotal(mainInvoiceNumber)) - dataBase.getCashRoundValue(), decimalPlaces);
    }

    /**
     * The shown total is the payment total converted at alternativeValue, plus the surcharge
     * returned above, converted the same way.
     */
    private void setPaymentTotalAmount() {
        // The surcharge is computed first because that call also shows or hides the surcharge row
        // for the current amount.
        double surchargeValue = setSurchargeValue();
        double totalAmount = getPaymentTotalAmount() / alternativeValue;
        if (ProfileData.getInstance().getDualDisplay() == 1) {
            try {
                if (dualDisplayManager == null) {
                    dualDisplayManager = ((MainActivity) context).getDualDisplayManager();
                }
                // The dual display receives the total and the surcharge separately, both in
                // display currency.
                dualDisplayManager.setTotal(totalAmount, surchargeValue);
            } catch (Exception e) {

            }
        }
        payment_total.setText(Utility.getDecimalPlaceString(decimalPlaces, Utility.round(totalAmount + surchargeValue, decimalPlaces)));
    }

    /**
     * Parses the field using the locale's number format, adds back the rounding error and converts
     * to base currency. For example, "50.00" at alternativeValue 2 with no error gives 100.00.
     */
    public double getCashierTypeAmount() {
        return Utility.round((Utility.convertLocaleDouble(cashier_type_amount.getText().toString().trim(), decimalPlaces) + getAlternativeError()) * alternativeValue, decimalPlaces);
    }

    /**
     * Change due, never below zero. For example, due 37.50 and 50.00 tendered gives 12.50, while
     * 30.00 tendered gives 0.00.
     */
    public double getCashBalance() {
        double cashBalance = Utility.round(getCashierTypeAmount() - getAvailableAmount(), decimalPlaces);
        if (cashBalance > 0.00) {
            return cashBalance;
        } else {
            return 0.00;
        }
    }

    private boolean isAllowToAutoAddMultiPayment() {

        Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 1");

        double availableAmount = getAvailableAmount();
        double cashierTypeAmount = getCashierTypeAmount();

        if (isAdvance()) {
            if (selectedPaymentMethod.equals(PaymentMethod.cashPayment)) {
                Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 30");
                return true;
            } else {
                Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 60");
                if ((cashierTypeAmount == availableAmount) || (cashierTypeAmount < availableAmount)) {
                    Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 70");
                    return true;
                } else {
                    Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 80");
                    return false;
                }
            }
        } else {
            Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 9");
            Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 2");
            Log.d(TAG, "isAllowToAutoAddMultiPayment_ remainingBalance = " + availableAmount);
            Log.d(TAG, "isAllowToAutoAddMultiPayment_ cashierTypeAmount = " + cashierTypeAmount);
            if (selectedPaymentMethod.equals(PaymentMethod.cashPayment)) {
                Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 3");
                if ((cashierTypeAmount >= availableAmount) && (billTotal >= dataBase.getPaymentTempTotal())) {
                    Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 4");
                    return true;
                } else {
                    Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 5");
                    return false;
                }
            } else {
                Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 6");
                if (cashierTypeAmount == availableAmount) {
                    Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 7");
                    return true;
                } else {
                    Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 8");
                    return false;
                }
            }
        }
    }

    /**
     * A manual add needs a non-zero partial tender against a non-zero due: with 40.00 due, 25.00
     * passes and both 40.00 and 0.00 fail. An advance charge allows any cash amount, and other
     * methods only up to the due. A normal charge needs a tender of at least the due while the
     * rounded row sum does not exceed billTotal.
     */
    private boolean canPaymentAdd(int type) {


        double availableAmount = getAvailableAmount();
        double cashierTypeAmount = getCashierTypeAmount();

        Log.d(TAG, "_canPaymentAdd_ availableAmount = " + availableAmount);
        Log.d(TAG, "_canPaymentAdd_ getCashierTypeAmount = " + getCashierTypeAmount());


        if (type == PAYMENT_MANUAL_ADD) {
            if ((cashierTypeAmount < availableAmount) && cashierTypeAmount != 0 && availableAmount != 0) {
                return true;
            } else {
                return false;
            }
        } else {
            if (isAdvance()) {
                if (selectedPaymentMethod.equals(PaymentMethod.cashPayment)) {
                    Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 30");
                    return true;
                } else {
                    Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 60");
                    if ((cashierTypeAmount == availableAmount) || (cashierTypeAmount < availableAmount)) {
                        Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 70");
                        return true;
                    } else {
                        Log.d(TAG, "_isAllowToAutoAddMultiPayment_ 80");
                        return false;
                    }
                }
            } else {
                boolean c1 = availableAmount >= getAvailableAmount();


                Log.d(TAG, "_canPaymentAdd_ c1 = " + c1);
                Log.d(TAG, "_canPaymentAdd_ c2 = " + availableAmount);
                Log.d(TAG, "_canPaymentAdd_ billTotal = " + billTotal);
                Log.d(TAG, "_canPaymentAdd_ getPaymentTempTotal = " + dataBase.getPaymentTempTotal());

                // Both sides are compared after rounding the row sum, so floating-point noise in
                // the stored rows cannot fail the check.
                if (cashierTypeAmount >= availableAmount && billTotal >= Utility.round(dataBase.getPaymentTempTotal(), decimalPlaces))
                    return true;
                else
                    return false;
            }
        }
    }

    /**
     * Change is shown only for cash; other methods hide it even when the tender exceeds the due.
     */
    private void setCashBalance() {
        double cashBalance = getCashBalance();

        Log.d("PaymentDialog", "setCashBalance: " + cashBalance);

        if (cashBalance > 0) {
            if (selectedPaymentMethod.equals(PaymentMethod.cashPayment)) {
                cash_balance_wrapper.setVisibility(View.VISIBLE);
                cash_balance_dev.setVisibility(View.VISIBLE);
                cash_balance.setText(Utility.getDecimalPlaceString(decimalPlaces, cashBalance));
            } else {
                cash_balance_wrapper.setVisibility(View.GONE);
                cash_balance_dev.setVisibility(View.GONE);
            }
        } else {
            cash_balance_wrapper.setVisibility(View.GONE);
            cash_balance_dev.setVisibility(View.GONE);
        }
    }

    /**
     * Methods are loaded for the current mode, sale or advance. When nothing is selected yet, or a
     * voucher was selected, the first method becomes the selection with its button highlighted,
     * manual rounding visibility and automatic rounding. The voucher flows call this again so the
     * selection moves off voucher. With no methods, every button stays hidden.
     */
    private void setPaymentMethodButtons() {
        paymentMethodsList = dataBase.getPaymentOptionList(isAdvance());
        if (paymentMethodsList.size() > 0 && (selectedPaymentMethod.equals("") || (selectedPaymentMethod.equals(PaymentMethod.voucher)))) {
            selectedPaymentMethod = CommonMethod.convertCardToCreditCard(paymentMethodsList.get(0).getPaymentMethod());
            setPaymentTypeButtonBackground(payment_1);
            showManualRoundButton();
            addCashRound(true);
        }

        // All buttons are hidden first, and each count branch below then shows only what it needs.
        payment_1.setVisibility(View.GONE);
        payment_2.setVisibility(View.GONE);
        payment_3.setVisibility(View.GONE);
        third_button_layout.setVisibility(View.GONE);
        more_button_dropdown.setVisibility(View.GONE);

        if (paymentMethodsList.size() == 0) {

        } else if (paymentMethodsList.size() == 1) {
            payment_1.setVisibility(View.VISIBLE);
            payment_1.setText(paymentMethodsList.get(0).getPaymentMethod());
            payment_2.setVisibility(View.GONE);
            payment_3.setVisibility(View.GONE);
            third_button_layout.setVisibility(View.GONE);
            more_button_dropdown.setVisibility(View.GONE);

        } else if (paymentMethodsList.size() == 2) {
            payment_1.setVisibility(View.VISIBLE);
            payment_1.setText(paymentMethodsList.get(0).getPaymentMethod());
            payment_2.setVisibility(View.VISIBLE);
            payment_2.setText(paymentMethodsList.get(1).getPaymentMethod());
            payment_3.setVisibility(View.GONE);
            third_button_layout.setVisibility(View.GONE);
            more_button_dropdown.setVisibility(View.GONE);
        } else if (paymentMethodsList.size() == 3) {
            payment_1.setVisibility(View.VISIBLE);
            payment_1.setText(paymentMethodsList.get(0).getPaymentMethod());
            payment_2.setVisibility(View.VISIBLE);
            payment_2.setText(paymentMethodsList.get(1).getPaymentMethod());
            payment_3.setVisibility(View.VISIBLE);
            third_button_layout.setVisibility(View.VISIBLE);
            // With exactly three methods, payment_3 stands alone, so it gets the plain border
            // style and no dropdown.
            payment_3.setBackgroundResource(R.drawable.box_gray_line_bg);
            payment_3.setTextColor(context.getResources().getColor(R.color.text_color));
            more_button_dropdown.setVisibility(View.GONE);
            payment_3.setText(paymentMethodsList.get(2).getPaymentMethod());
        } else {
            // More than three methods: the third button shares its row with the dropdown that
            // opens setMorePaymentMethods.
            payment_1.setVisibility(View.VISIBLE);
            payment_1.setText(paymentMethodsList.get(0).getPaymentMethod());
            payment_2.setVisibility(View.VISIBLE);
            payment_2.setText(paymentMethodsList.get(1).getPaymentMethod());
            payment_3.setVisibility(View.VISIBLE);
            third_button_layout.setVisibility(View.VISIBLE);
            more_button_dropdown.setVisibility(View.VISIBLE);
            payment_3.setText(paymentMethodsList.get(2).getPaymentMethod());
        }
    }


    /**
     * The anchor view is disabled while the menu is open so it cannot be opened twice, and is
     * enabled again on pick or dismiss. Items start at index 2 so the method on payment_3 can be
     * chosen back, and each item id is its list index. Five known types get localized labels; any
     * other uses its raw name.
     */
    private void setMorePaymentMethods(View view) {
        view.setEnabled(false);
        final QuickAction quickAction = new QuickAction(context, 1);
        for (int i = 0; i < paymentMethodsList.size(); i++) {
            if (i >= 2) {
                String name = paymentMethodsList.get(i).getPaymentMethod();
                if (name.equals(PaymentMethod.chequePayment)) {
                    name = context.getString(R.string.payment_dialog_pro_cheque);
                } else if (name.equals(PaymentMethod.creditPayment)) {
                    name = context.getString(R.string.payment_dialog_pro_credit);
                } else if (name.equals(PaymentMethod.creditNotePayment)) {
                    name = context.getString(R.string.payment_dialog_pro_credit_note);
                } else if (name.equals(PaymentMethod.pointsPayment)) {
                    name = context.getString(R.string.payment_dialog_pro_point);
                } else if (name.equals(PaymentMethod.staffPayment)) {
                    name = context.getString(R.string.payment_dialog_pro_staff);
                }
                quickAction.addActionItem(new ActionItem(i, name), false);
            }
        }

        quickAction.show(view);
        quickAction.setAnimStyle(4);
        // Hides the soft keyboard so it does not cover the popup.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // onClick item view
        quickAction.setOnActionItemClickListener((source, actionItem, pos, actionId) -> {

            view.setEnabled(true);
            // The action id is the list index, so the pick maps straight back to
            // paymentMethodsList.
            selectedPaymentMethod = CommonMethod.convertCardToCreditCard(paymentMethodsList.get(actionId).getPaymentMethod());
            Log.d(TAG, "_setMorePaymentMethods_ " + selectedPaymentMethod + " - " + paymentMethodsList.get(actionId));
            addCashRound(false);
            // The raw name is written to payment_3, not the localized label, because clicks on
            // payment_3 read the button text as the method name.
            payment_3.setText(paymentMethodsList.get(actionId).getPaymentMethod());
            setPaymentTypeButtonBackground(payment_3);
            selectOtherPaymentMethod();
        });

        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setEnabled(true);
            }
        });
    }

    /**
     * Buttons are matched by identity. The third button's shape depends on the method count:
     * standalone with exactly three, otherwise squared on the right to meet the dropdown, which
     * takes the matching selected or plain style.
     */
    private void setPaymentTypeButtonBackground(Button selectedBtn) {
        List<Button> buttons = new ArrayList<>();
        buttons.add(payment_1);
        buttons.add(payment_2);
        buttons.add(payment_3);
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i) == selectedBtn) {

                if (i == buttons.size() - 1) {
                    if (paymentMethodsList.size() == 3) {
                        buttons.get(i).setBackgroundResource(R.drawable.button_select_background);
                    } else {
                        buttons.get(i).setBackgroundResource(R.drawable.button_right_not_round_select_background);
                    }

                    more_button_dropdown.setBackgroundResource(R.drawable.button_split__select_background);
                } else {
                    buttons.get(i).setBackgroundResource(R.drawable.button_select_background);
                }
                buttons.get(i).setTextColor(context.getResources().getColor(R.color.text_color_dark));
            } else {
                if (i == buttons.size() - 1) {
                    if (paymentMethodsList.size() == 3) {
                        buttons.get(i).setBackgroundResource(R.drawable.box_gray_line_bg);
                    } else {
                        buttons.get(i).setBackgroundResource(R.drawable.button_right_not_round_background);
                    }

                    more_button_dropdown.setBackgroundResource(R.drawable.button_split_background);
                } else {
                    buttons.get(i).setBackgroundResource(R.drawable.box_gray_line_bg);
                }
                buttons.get(i).setTextColor(context.getResources().getColor(R.color.text_color));
            }
        }
    }


    /**
     * Side effects of the new selection: credit note prompts for an id; cash, card and voucher
     * clear creditNoteId; card opens CardDetailsDialog when any payment gateway is enabled;
     * voucher prompts for a code. The add button and manual rounding visibility are then updated
     * for the new method.
     */
    private void selectOtherPaymentMethod() {
        if (selectedPaymentMethod.equals(PaymentMethod.creditNotePayment)) {
            askCreditNoteId();
        } else if (selectedPaymentMethod.equals(PaymentMethod.cashPayment)) {
            creditNoteId = "";
        } else if (selectedPaymentMethod.equals(PaymentMethod.cardPayment)) {
            if (dataBase.getEnablePaymentGateways().size() > 0) {
                CardDetailsDialog cardDetailsDialog = new CardDetailsDialog((Activity) context, ProfileData.getInstance().getCurrency()) {

                    @Override
                    public void confirm(String cardNo, int expMonth, int expYear, String type, String reference, String value) {

                    }
                };
                cardDetailsDialog.show();
            }
            creditNoteId = "";
        } else if (selectedPaymentMethod.equals(PaymentMethod.voucher)) {
            creditNoteId = "";
            askVoucherCode();
        }
        showMultiPaymentButton();
        showManualRoundButton();
    }

    /**
     * The manual rounding row is deleted first, so changing method always drops manual rounding.
     * The button shows only for a non-advance sale whose method uses a manual rounding interval;
     * when the method has no rounding option, the visibility is left as it was.
     */
    private void showManualRoundButton() {
        dataBase.deletePaymentTempManualCashRoundData();
        PaymentOptionModel option = dataBase.getPaymentOptionCashDetails(CommonMethod.convertCreditCardToCard(selectedPaymentMethod));
        if (option != null) {
            Log.d(TAG, "_showManualRoundButton_ " + option.getCashRoundingIntervalId() + " - ");

            if (ArrayUtils.contains(CashRoundingServiceImpl.manualRoundingIntervalIds, option.getCashRoundingIntervalId()) && !isAdvance()) {
                manual_round.setVisibility(View.VISIBLE);
            } else {
                manual_round.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Takes a numeric id. An empty id or one with no positive value shows a toast and leaves
     * creditNoteId as it was. A valid id is stored, and when the note is worth less than the
     * payment total the field is set to the note value. For example, total 80.00 and note 50.00
     * shows 50.00, while a 100.00 note leaves the field unchanged.
     */
    private void askCreditNoteId() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        View input_dialog = getLayoutInflater().inflate(R.layout.user_input_dialog_edittext, null);
        alert.setView(input_dialog);
        alert.setTitle(R.string.payment_dialog_pro_credit_note);
        alert.setMessage(R.string.payment_dialog_toast_inv_crid_empty_chk);
        TextInputLayout passwordWrapper = input_dialog.findViewById(R.id.password_wrapper_dialog);
        passwordWrapper.setVisibility(View.GONE);
        EditText _credit_note_id_editext = input_dialog.findViewById(R.id.user_text_input_dialog);
        _credit_note_id_editext.setVisibility(View.VISIBLE);
        _credit_note_id_editext.setHint(context.getString(R.string.payment_dialog_credit_note_id));
        _credit_note_id_editext.setInputType(InputType.TYPE_CLASS_NUMBER);

        alert.setPositiveButton(R.string.payment_dialog_btn_ok, (dialog, which) -> {
            String crId = _credit_note_id_editext.getText().toString();
            if (!crId.equals("")) {
                double creditNoteValue = dataBase.getCreditNoteValue(crId);
                Log.d(TAG, "_selectOtherPaymentMethod_ " + creditNoteValue + " - " + crId);
                if (creditNoteValue > 0.00) {
                    creditNoteId = crId;
                    if (getPaymentTotalAmount() > creditNoteValue) {
                        cashier_type_amount.setText(Utility.getDecimalPlaceString(decimalPlaces, Utility.round(creditNoteValue / alternativeValue, decimalPlaces)));
                    }
                } else {
                    CommonMethod.showToast(context, R.string.payment_dialog_toast_inv_crid_invalid_chk);
                }
            } else {
                CommonMethod.showToast(context, R.string.payment_dialog_empty_field);
            }
        });
        alert.setNegativeButton(R.string.payment_dialog_cancel, null);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * The prompt cannot be cancelled by touching outside. Validation takes two asynchronous steps:
     * GenerateStockTransferId gets a transaction id, then ValidateVoucher checks the code. Every
     * exit path calls setPaymentMethodButtons and showMultiPaymentButton so voucher does not stay
     * selected.
     */
    private void askVoucherCode() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        View input_dialog = getLayoutInflater().inflate(R.layout.user_input_dialog_edittext, null);
        alert.setView(input_dialog);
        alert.setTitle(context.getString(R.string.payment_dialog_redeem_voucher));
        alert.setMessage(context.getString(R.string.payment_dialog_redeem_voucher_msg));
        TextInputLayout passwordWrapper = input_dialog.findViewById(R.id.password_wrapper_dialog);
        passwordWrapper.setVisibility(View.GONE);
        EditText _voucher_code_editext = input_dialog.findViewById(R.id.user_text_input_dialog);
        _voucher_code_editext.setVisibility(View.VISIBLE);
        _voucher_code_editext.setHint("");
        _voucher_code_editext.setInputType(InputType.TYPE_CLASS_TEXT);

        alert.setPositiveButton(R.string.payment_dialog_redeem_ok_btn, (dialog, which) -> {
            String voucherCode = _voucher_code_editext.getText().toString();
            if (!voucherCode.equals("")) {
                SalesPlayProgressDialog progressDialog = new SalesPlayProgressDialog(context);
                progressDialog.show();
                new GenerateStockTransferId(context, ProfileData.getInstance().getAppKey(), ProfileData.getInstance().getLocationID(), "VOUCHERS", true) {
                    @Override
                    public void getTransactionId(String transferId) {
                        new ValidateVoucher(PaymentDialog.this.context, "VALIDATE_VOUCHERS", transferId, voucherCode) {
                            @Override
                            public void voucherValidationSuccess(double voucherValue) {
                                progressDialog.dismiss();
                                // The row is capped at the due: 30.00 due with a 50.00 voucher
                                // records 30.00. The code is the row's reference, which
                                // deletePayment later sends to the status call.
                                if (voucherValue > 0) {
                                    if (getAvailableAmount() >= voucherValue) {
                                        addPaymentTempData(voucherValue, 0.00, voucherCode, "");
                                    } else {
                                        addPaymentTempData(getAvailableAmount(), 0.00, voucherCode, "");
                                    }

                                    // A voucher that covers the rest of the bill finishes the sale
                                    // at once with no charge tap.
                                    if (getAvailableAmount() == 0) {
                                        finishMultiPayment();
                                    } else {
                                        setPaymentMethodButtons();
                                        showMultiPaymentButton();
                                    }

                                } else {
                                    setPaymentMethodButtons();
                                    showMultiPaymentButton();
                                    CommonMethod.showToast(PaymentDialog.this.context, R.string.payment_dialog_invalied_voucher_code);
                                }

                            }

                            @Override
                            public void error() {
                                progressDialog.dismiss();
                                setPaymentMethodButtons();
                                showMultiPaymentButton();
                            }
                        };
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                setPaymentMethodButtons();
                showMultiPaymentButton();
                CommonMethod.showToast(context, R.string.payment_dialog_empty_field);
            }
        });
        alert.setNegativeButton(R.string.payment_dialog_cancel, (dialog, which) -> {
            setPaymentMethodButtons();
            showMultiPaymentButton();
        });

        AlertDialog dialog = alert.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Charge is disabled at once to block double taps; each path that stops short turns it back
     * on. A credit note with no id opens the prompt instead of validating.
     */
    private void clickCharge() {
        Log.d(TAG, "_clickCharge_ 1");
        main_charge.setEnabled(false);
        if (selectedPaymentMethod.equals(PaymentMethod.creditNotePayment)) {
            if (creditNoteId.equals("")) {
                askCreditNoteId();
                main_charge.setEnabled(true);
            } else {
                validatePayment(PAYMENT);
            }
        } else {
            validatePayment(PAYMENT);
        }
    }

    /**
     * Advances go to firstAdvancePayment, which records the single advance row. A sale finishes
     * only when the rows add up exactly to billTotal; otherwise charge is enabled again and a
     * toast is shown.
     */
    private void finishPayment() {
        currentDateTime = Utility.getCurrentDateTime();
        if (isAdvance()) {
            Log.d(TAG, "_clickCharge_ 4");
            firstAdvancePayment();
        } else {
            Log.d(TAG, "_clickCharge_ 5");
            if (continuePayment()) {
                finishMultiPayment();
            } else {
                Log.d(TAG, "_tost_inv_wrong_cash_si_ 1");

                main_charge.setEnabled(true);
                CommonMethod.showToast(context, R.string.payment_dialog_tost_inv_wrong_cash);
            }
        }
    }

    /**
     * The row sum is rounded to decimalPlaces and compared with billTotal by exact equality; any
     * difference, even 0.01, fails.
     */
    private boolean continuePayment() {
        boolean amountMatching = billTotal == Utility.round(dataBase.getPaymentTempTotal(), decimalPlaces);
        if (amountMatching) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The dialog gets the current due and rate; the value it returns goes to addManualRound as the
     * target amount.
     */
    private void showManualRoundDialog() {
        new ManualRoundDialog(context, getAvailableAmount(), alternativeValue) {
            @Override
            public void onRound(double round) {
                addManualRound(round);
            }
        }.show();
    }

    /**
     * The selection becomes the multi-payment marker, and the receipt is saved unless a split is
     * active. The receipt then gets every temp payment method and billTotal, surcharges included,
     * as the paid value before the subclass finishes it.
     */
    private void finishMultiPayment() {
        Log.d(TAG, "_clickCharge_ 9");

        selectedPaymentMethod = PaymentMethod.multiPayment;
        Log.d(TAG, "_printOrSave_ 2");
        printOrSave();

        SingletonReceipt.getInstance().getReceipt().setPaymentMethodList(DataBase2.getAllTempPaymentMethods());
        SingletonReceipt.getInstance().getReceipt().setReceiptPaidValue(billTotal);
        finishReceipt(mainInvoiceId);
    }

    /**
     * Credit is refused for advances. A credit note is marked finished against the invoice and
     * advance numbers before its row is written. A non-cash tender may not exceed the bill, while
     * cash may; for example, 70.00 cash against 50.00 due records 50.00 with 20.00 change. A
     * single row is written with 1 in its seventh argument.
     */
    private void firstAdvancePayment() {
        if (selectedPaymentMethod.equals(PaymentMethod.creditPayment)) {
            main_charge.setEnabled(true);
            CommonMethod.showToast(context, R.string.payment_dialog_advance_payment_credit_not_allowed);
            return;
        } else if (selectedPaymentMethod.equals(PaymentMethod.creditNotePayment)) {

            Log.d(TAG, "_PaymentDialog_receiptProcessingType " + receiptProcessingType);

            dataBase.updateCreditNoteIsFinish(creditNoteId, receiptProcessingType, mainInvoiceNumber, advanceNumber);
        } else if (!selectedPaymentMethod.equals(PaymentMethod.cashPayment)) {
            if (getCashierTypeAmount() > billTotal) {
                main_charge.setEnabled(true);
                CommonMethod.showToast(context, R.string.payment_dialog_tost_inv_wrong_cash);
                return;
            }
        }

        double cashierTypeAmount = getCashierTypeAmount();
        double cashBalance = getCashBalance();

        double fullAmount = cashierTypeAmount;
        if (cashBalance > 0) {
            fullAmount = Utility.round(cashierTypeAmount - cashBalance, decimalPlaces);
        }

        Log.d(TAG, "_firstAdvancePayment_ " + fullAmount + " - " + cashBalance);

        String paymentName = selectedPaymentMethod;
        dataBase.addPayment(paymentName, fullAmount, cashBalance, "", 0, 0, 1, "", 0.00, paymentName, "-1", -1);
        selectedPaymentMethod = PaymentMethod.multiPayment;
        finishMultiPayment();
    }

    /**
     * Checks run in order, and each rejection shows a toast, re-enables charge and returns false.
     * Credit is refused when a credit row already exists, in an advance, or without a real
     * customer. Staff payment is always refused here. A credit note needs an id. Then
     * canPaymentAdd checks the amount for this type.
     */
    private boolean validatePayment(int type) {
        Log.d(TAG, "_addMultiPayment_ called");

        if (dataBase.checkPayMethodExist(selectedPaymentMethod) && selectedPaymentMethod.equals(PaymentMethod.creditPayment)) {
            CommonMethod.showToast(context, R.string.payment_dialog_credit_payment_not_allowed_multi_payment);
            main_charge.setEnabled(true);
            return false;
        }
        if (selectedPaymentMethod.equals(PaymentMethod.staffPayment)) {
            CommonMethod.showToast(context, R.string.payment_dialog_toast_staff_multi);
            main_charge.setEnabled(true);
            return false;
        }
        if (selectedPaymentMethod.equals(PaymentMethod.creditPayment) && isAdvance()) {
            CommonMethod.showToast(context, R.string.payment_dialog_advance_payment_credit_not_allowed);
            main_charge.setEnabled(true);
            return false;
        }

        if (selectedPaymentMethod.equals(PaymentMethod.creditPayment) && (customer.getCustomerId() == null || customer.getCustomerId().equals(Constant.DEFAULT_CUSTOMER_TYPE) || customer.getCustomerId().equals(""))) {
            CommonMethod.showToast(context, R.string.payment_dialog_select_customer_cr_invoice);
            main_charge.setEnabled(true);
            return false;
        }
        if (selectedPaymentMethod.equals(PaymentMethod.creditNotePayment)) {
            if (creditNoteId.equals("")) {
                CommonMethod.showToast(context, R.string.payment_dialog_toast_inv_crid_empty_chk);
                main_charge.setEnabled(true);
                return false;
            }
        }

        if (!canPaymentAdd(type)) {
            if (type == PAYMENT) {
                CommonMethod.showToast(context, "Payment amount can not be less than receipt due amount");
            } else {
                CommonMethod.showToast(context, "Multi payment amount can not be higher than the receipt due amount");
            }
            main_charge.setEnabled(true);
            Log.d(TAG, "_tost_inv_wrong_cash_si_ 3");
            return false;
        }

        // Advances add no row here; finishPayment hands over to firstAdvancePayment, which writes
        // it.
        if (isAdvance()) {
            finishPayment();
            return true;
        }

        Log.d(TAG, "_addMultiPayment_ exxx");
        // The automatic rounding row is dropped before a partial tender is recorded;
        // addPaymentTempData recomputes it for the new remainder.
        if (type == PAYMENT_MANUAL_ADD) {
            dataBase.deletePaymentTempAutoCashRoundData();
        }

        if (selectedPaymentMethod.equals(PaymentMethod.creditNotePayment)) {
            // A note with no value, or one already used as a payment reference, gets a toast and
            // no row. A charge still goes on to finishPayment, whose row-sum check then decides.
            if ((dataBase.getCreditNoteValue(creditNoteId) == 0) || dataBase.checkPayMethod(creditNoteId)) {
                CommonMethod.showToast(context, R.string.payment_dialog_toast_inv_crid_invalid_chk);
            } else {
                addPaymentTempData(getCashierTypeAmount(), 0.00, creditNoteId, "");
            }
            if (type == PAYMENT) {
                finishPayment();
            }
        } else if (selectedPaymentMethod.equals(PaymentMethod.cashPayment)) {
            // Cash records the tender less change, and the change is stored in the same row. For
            // example, due 37.50 and 50.00 tendered records 37.50 with 12.50 change.
            double cashBalance = getCashBalance();
            if (cashBalance <= 0) {
                cashBalance = 0.00;
            }
            addPaymentTempData(Utility.round(getCashierTypeAmount() - cashBalance, decimalPlaces), cashBalance, "", "");
            if (type == PAYMENT) {
                finishPayment();
            }
        } else {
            // Other methods use their configured gateways. A lone Wallee entry starts the terminal
            // directly; otherwise a chooser opens, and charge is enabled again whenever it is
            // dismissed. Choosing the skip entry records the amount with no gateway.
            List<PaymentGateway> pgList = getPaymentGatewayList();
            if (pgList.size() > 0) {
                double cashBalance = getCashBalance();
                if (cashBalance <= 0) {
                    cashBalance = 0.00;
                }
                // Computed before the chooser opens, so the skip path records the tender as it was
                // when charge was tapped.
                double amount = Utility.round(getCashierTypeAmount() - cashBalance, decimalPlaces);

                if (pgList.size() == 1 && pgList.get(0).pgCode.equals(Constant.PG_WALLEE)) {
                    createWalleePayment(type, 0);
                } else {
                    PaymentTypeDialog paymentTypeDialog = new PaymentTypeDialog(context, pgList) {

                        @Override
                        public void getSelectedPg(String pgCode) {
                            Log.d(TAG, "_paymentGateway_ pgCode = " + pgCode);
                            if (pgCode.equals(Constant.PG_PAX)) {
                                createPaxPayment(0, type);
                            } else if (pgCode.equals(Constant.PG_WALLEE)) {
                                createWalleePayment(type, 0);
                            } else if (pgCode.equals(Constant.PG_SKIP_PG)) {
                                addPaymentTempData(amount, 0.00, "", "");
                                if (type == PAYMENT) {
                                    finishPayment();
                                }
                            }
                        }
                    };
                    paymentTypeDialog.show();
                    paymentTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            main_charge.setEnabled(true);
                        }
                    });
                }
            } else {
                // With no gateway, the row is the tender less change, and the change itself is not
                // stored in the row.
                double cashBalance = getCashBalance();
                if (cashBalance <= 0) {
                    cashBalance = 0.00;
                }
                addPaymentTempData(Utility.round(getCashierTypeAmount() - cashBalance, decimalPlaces), 0.00, "", "");
                if (type == PAYMENT) {
                    finishPayment();
                }
            }
        }
        // True means the request was accepted; on gateway paths the row is written later, in a
        // callback.
        return true;
    }

    /**
     * While a split is active nothing is saved here; charge is only enabled again.
     */
    private void printOrSave() {
        Log.d(TAG, "_clickCharge_ 11");
        if (!getIsSplit()) {
            save();//save receipt
        } else {
            main_charge.setEnabled(true);
        }
    }


    /**
     * Copies earlier advance payments for mainInvoiceNumber into the temp table, flagged 1, so
     * they count as paid. It runs in onCreate, so setMainInvoiceNumber must be called before the
     * dialog is shown.
     */
    private void addAdvancePayment() {
        ArrayList<PaymentAdapter> paymentAdapterArrayList = dataBase.getAdvancePaymentDataByMainInvoiceNumber(mainInvoiceNumber);
        if (paymentAdapterArrayList != null) {
            for (int i = 0; i < paymentAdapterArrayList.size(); i++) {
                dataBase.addAdvancePaymentTemp(paymentAdapterArrayList.get(i).getType(), paymentAdapterArrayList.get(i).getAmount(), paymentAdapterArrayList.get(i).getBalance(), paymentAdapterArrayList.get(i).getReferance(), 1);
            }
        }
    }

    /**
     * A zero amount records nothing unless billTotal equals the rounding value. When the surcharge
     * lookup finds a zero surcharge, the profile's default percentage is stored on the row as an
     * amount saved, for example 2 percent of 200.00 gives 4.00. A real surcharge becomes its own
     * row linked by the returned id, and billTotal rises by it: bill 100.00 with a 3.00 card
     * surcharge becomes rows of 103.00 against a bill of 103.00, leaving 0.00 due.
     */
    private void addPaymentTempData(double amount, double cashBalance, String referance, String pgCode) {

        Log.d(TAG, "_addPaymentData_ getCashRoundValue = " + dataBase.getCashRoundValue());
        Log.d(TAG, "_addPaymentData_ billTotal = " + billTotal + " - " + amount);

        if (amount != 0.00 || billTotal == dataBase.getCashRoundValue()) {
            Surcharge surcharge = CommonMethod.getSurchargeValue(dataBase, amount, selectedPaymentMethod);
            double defaultSurchargeValue = 0.00;
            if (addSurcharge) {
                if (surcharge != null && surcharge.getValue() == 0.00) {
                    double surchargeValue = ProfileData.getInstance().getDefaultSurchargeValue();

                    Log.d(TAG, "_addPaymentTempData_ 0 defaultSurchargePercentage = " + surchargeValue);

                    defaultSurchargeValue = Utility.round((amount / 100) * surchargeValue, decimalPlaces);

                    Log.d(TAG, "_addPaymentTempData_ 1 " + surchargeValue + " - " + defaultSurchargeValue + " - " + selectedPaymentMethod);

                } else {
                    Log.d(TAG, "_addPaymentTempData_ 2 " + " - " + (surcharge != null ? surcharge.getValue() : 0.00) + " - " + selectedPaymentMethod);
                }
            }

            Log.d(TAG, "_addPaymentTempData_ 3 " + " - " + (surcharge != null ? surcharge.getValue() : 0.00) + " - " + defaultSurchargeValue);
            String paymentId = dataBase.addPayment(selectedPaymentMethod, amount, cashBalance, referance, 0, 0, 0, pgCode, defaultSurchargeValue, selectedPaymentMethod, "-1", -1);
            if (addSurcharge) {
                if (surcharge != null) {
                    if (surcharge.getValue() > 0.00) {
                        dataBase.addPayment(surcharge.getPaymentType(), Utility.round(surcharge.getValue(), decimalPlaces), 0.00, "", 0, 1, 0, pgCode, 0.00, selectedPaymentMethod, paymentId, -1);
                        billTotal = Utility.round(billTotal + surcharge.getValue(), decimalPlaces);

                    }
                }
            }
            // After the new row, the list is redrawn, the rounding row is recomputed for the new
            // due and the field is refilled with that due.
            setPaymentListData();
            addCashRound(false);
            setCashierTypeAmount();
        }
    }

    /**
     * Adds up the default-surcharge savings across rows for the dual display. The list shows when
     * there is more than one row, or one row that leaves some amount due; a single row covering
     * the whole bill keeps it hidden.
     */
    private void setPaymentListData() {
        ArrayList<PaymentAdapter> paymentAdapterArrayList = dataBase.getTempPaymentListForPayment();

        Log.d(TAG, "_setPaymentListData_ " + paymentAdapterArrayList.size());

        double amountSaved = 0.00;

        for (PaymentAdapter p : paymentAdapterArrayList) {
            amountSaved += p.defaultSurchargeValue;
        }


        if (ProfileData.getInstance().getDualDisplay() == 1) {
            try {
                if (dualDisplayManager == null) {
                    dualDisplayManager = ((MainActivity) context).getDualDisplayManager();
                }
                dualDisplayManager.setAmountSaved(amountSaved);
                dualDisplayManager.setPayment(dataBase.getTempPaymentListForPrint());
            } catch (Exception e) {

            }
        }


        if (paymentAdapterArrayList.size() > 1 || (paymentAdapterArrayList.size() > 0 && (billTotal > Utility.round(dataBase.getPaymentTempTotal(), decimalPlaces)))) {
            multi_payment_list_wrapper.setVisibility(View.VISIBLE);
            // The adapter gets the current rate so rows are shown in the chosen currency.
            PaymentTempAdapter paymentTempAdapter = new PaymentTempAdapter(paymentAdapterArrayList, alternativeValue) {
                @Override
                public void deletePayment(String id, String payType, String reference) {
                    // Voucher rows first report a status change to the voucher service through the
                    // same two asynchronous steps; the row is deleted only when that succeeds and
                    // stays on error. Other rows are deleted directly.
                    if (payType.equals(PaymentMethod.voucher)) {
                        SalesPlayProgressDialog progressDialog = new SalesPlayProgressDialog(PaymentDialog.this.context);
                        progressDialog.show();
                        new GenerateStockTransferId(PaymentDialog.this.context, ProfileData.getInstance().getAppKey(), ProfileData.getInstance().getLocationID(), "VOUCHERS", true) {
                            @Override
                            public void getTransactionId(String transferId) {
                                new ValidateVoucher(PaymentDialog.this.context, "VOUCHER_STATUS_CHANGE", transferId, reference) {
                                    @Override
                                    public void voucherValidationSuccess(double voucherValue) {
                                        deletePaymentType(id);
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void error() {
                                        setPaymentMethodButtons();
                                        progressDialog.dismiss();
                                    }
                                };
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        deletePaymentType(id);
                    }
                }
            };
            payment_list.setAdapter(paymentTempAdapter);
            Utility.justifyListViewHeightBasedOnChildren(payment_list);
        } else {
            multi_payment_list_wrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the row and any surcharge row linked to it, drops automatic rounding and lowers
     * billTotal by the removed surcharge, so the earlier 103.00 example returns to 100.00, then
     * rebuilds rounding and the view.
     */
    private void deletePaymentType(String id) {
        dataBase.deletePaymentById(id);

        double deleteSurcharge = dataBase.deleteSurchargePayment(id);
        Log.d(TAG, "_deletePayment_ " + deleteSurcharge);

        dataBase.deletePaymentTempAutoCashRoundData();

        billTotal = Utility.round(billTotal - deleteSurcharge, decimalPlaces);

        addCashRound(false);
        setCashierTypeAmount();
        selectCashierTypeAmount();
        setPaymentTotalAmount();
        setPaymentListData();
    }

    private boolean isAdvance() {
        Log.d(TAG, "_PaymentDialog_receiptProcessingType " + receiptProcessingType);
        return receiptProcessingType == CUSTOMER_ORDER_ADVANCE;
    }


    /**
     * Must run before any other step that touches a view; onCreate calls it first. Every clickable
     * view is routed to onClick, and pickup_data and manual_round start hidden.
     */
    private void findViews() {
        payment_wrapper = findViewById(R.id.payment_wrapper);
        back_payment = findViewById(R.id.back_payment);
        back_payment.setOnClickListener(this);
        payment_title = findViewById(R.id.payment_title);
        cus_image = findViewById(R.id.cus_image);
        cus_image.setOnClickListener(this);
        split = findViewById(R.id.split);
        split.setOnClickListener(this);
        payment_total = findViewById(R.id.payment_total);
        cash_balance_dev = findViewById(R.id.cash_balance_dev);
        cash_balance_wrapper = findViewById(R.id.cash_balance_wrapper);
        cash_balance = findViewById(R.id.cash_balance);
        actual_value = findViewById(R.id.actual_value);
        payment_1 = findViewById(R.id.payment_1);
        payment_1.setOnClickListener(this);
        payment_2 = findViewById(R.id.payment_2);
        payment_2.setOnClickListener(this);
        payment_3 = findViewById(R.id.payment_3);
        payment_3.setOnClickListener(this);
        third_button_layout = findViewById(R.id.third_button_layout);
        more_button_dropdown = findViewById(R.id.more_button_dropdown);
        more_button_dropdown.setOnClickListener(this);
        cashier_type_amount_text = findViewById(R.id.cashier_type_amount_text);
        cashier_type_amount = findViewById(R.id.cashier_type_amount);
        cashier_type_amount.setOnClickListener(this);
        add_multi_payment = findViewById(R.id.add_multi_payment);
        add_multi_payment.setOnClickListener(this);
        alternative_currency_wrapper = findViewById(R.id.alternative_currency_wrapper);
        spinner_alternative_currency = findViewById(R.id.spinner_alternative_currency);
        multi_payment_list_wrapper = findViewById(R.id.multi_payment_list_wrapper);
        payment_list = findViewById(R.id.payment_list);
        main_charge = findViewById(R.id.main_charge);
        main_charge.setOnClickListener(this);
        split_wrapper = findViewById(R.id.split_wrapper);
        keyboard_wrapper = findViewById(R.id.keyboard_wrapper);
        cash_round_wrapper = findViewById(R.id.cash_round_wrapper);
        rounded_value = findViewById(R.id.rounded_value);
        order_type = findViewById(R.id.order_type);
        dev_order_type = findViewById(R.id.dev_order_type);
        txt_discount = findViewById(R.id.txt_discount);
        txt_tax = findViewById(R.id.txt_tax);
        total_wrapper = findViewById(R.id.total_wrapper);
        txt_list_total = findViewById(R.id.txt_list_total);
        tv_view_cus_name = findViewById(R.id.tv_view_cus_name);
        tv_cus_phone = findViewById(R.id.tv_cus_phone);
        customer_email = findViewById(R.id.customer_email);
        pickup_data = findViewById(R.id.pickup_data);
        pickup_data.setOnClickListener(this);
        pickup_data.setVisibility(View.GONE);
        surcharge_wrapper = findViewById(R.id.surcharge_wrapper);
        surcharge_value = findViewById(R.id.surcharge_value);
        check_surcharge_value = findViewById(R.id.check_surcharge_value);
        manual_round = findViewById(R.id.manual_round);
        manual_round.setVisibility(View.GONE);
        manual_round.setOnClickListener(this);
        one = findViewById(R.id.one);
        one.setOnClickListener(this);
        two = findViewById(R.id.two);
        two.setOnClickListener(this);
        three = findViewById(R.id.three);
        three.setOnClickListener(this);
        four = findViewById(R.id.four);
        four.setOnClickListener(this);
        five = findViewById(R.id.five);
        five.setOnClickListener(this);
        six = findViewById(R.id.six);
        six.setOnClickListener(this);
        seven = findViewById(R.id.seven);
        seven.setOnClickListener(this);
        eight = findViewById(R.id.eight);
        eight.setOnClickListener(this);
        nine = findViewById(R.id.nine);
        nine.setOnClickListener(this);
        zero = findViewById(R.id.zero);
        zero.setOnClickListener(this);
        dot = findViewById(R.id.dot);
        dot.setOnClickListener(this);
        clear = findViewById(R.id.clear);
        clear.setOnClickListener(this);
    }

    /**
     * While manual rounding is applied, the spinner is put back to the current currency with the
     * listener removed, so restoring it does not run this handler again. Otherwise position 0
     * selects base currency at rate 1.00 and any other position reads currencyList at position
     * minus one. The list, total and field are then rebuilt at the new rate.
     */
    AdapterView.OnItemSelectedListener alternativeItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (dataBase.checkManualRoundApply()) {
                spinner_alternative_currency.setOnItemSelectedListener(null);
                CommonMethod.showToast(context, "Cannot change alternative currency due to the manual rounding.");
                spinner_alternative_currency.setSelection(Utility.getIndex(spinner_alternative_currency, alternativeCurrency));
                spinner_alternative_currency.setOnItemSelectedListener(this);
            } else {
                if (position == 0) {
                    alternativeCurrency = ProfileData.getInstance().getCurrency();
                    alternativeValue = 1.00;
                } else {
                    alternativeCurrency = currencyList.get(position - 1).getCode();
                    alternativeValue = currencyList.get(position - 1).getValue();
                }
                int layout = context.getResources().getInteger(R.integer.loading_layout);
                if (layout == Constant.layout_normal || layout == Constant.layout_land
                        || layout == Constant.layout_600_normal || layout == Constant.layout_820_normal) {
                } else {
                }
                setPaymentListData();
                setPaymentTotalAmount();
                setCashierTypeAmount();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Returns an empty list when the method has no configured gateways. Otherwise a skip entry,
     * named after the card-form method, comes first unless Constant.nineThreeFourPos equals the
     * literal checked here, followed by the configured gateways. validatePayment can therefore go
     * straight to Wallee only when the skip entry is left out.
     */
    private List<PaymentGateway> getPaymentGatewayList() {
        List<PaymentGateway> paymentGateways = dataBase.getPaymentGateways(CommonMethod.convertCreditCardToCard(selectedPaymentMethod));
        List<PaymentGateway> gateways = new ArrayList<>();

        if (paymentGateways.size() > 0) {
            if (!"1945".equals(Constant.nineThreeFourPos)) {
                PaymentGateway pg = new PaymentGateway();
                pg.pgName = CommonMethod.convertCreditCardToCard(selectedPaymentMethod);
                pg.pgCode = Constant.PG_SKIP_PG;
                gateways.add(pg);
            }
        }
        gateways.addAll(paymentGateways);
        return gateways;
    }

    /**
     * Called from onAttachedToWindow.
     */
    public abstract void onWindowAttached();

    /**
     * Runs whenever the dialog is dismissed, through the listener set in dismissListener.
     */
    public abstract void dismissPayment();

    /**
     * Called from the back button after the non-advance temp rows are cleared and just before the
     * dialog is dismissed.
     */
    public abstract void back();

    /**
     * Called from printOrSave when no split is active, before the payment list and paid value are
     * set on the receipt.
     */
    public abstract void save();

    /**
     * Called from the split screen for each partial payment, after the receipt has been given the
     * current temp payment methods.
     */
    public abstract void printSplitPayment(MainInvoiceId invoiceId);

    /**
     * Last step of finishMultiPayment.
     */
    public abstract void finishReceipt(MainInvoiceId invoiceId);

    /**
     * Registered through super so the override's log is skipped. Dialog holds a single dismiss
     * listener, so a later setOnDismissListener call replaces this one.
     */
    private void dismissListener() {
        super.setOnDismissListener(dialog -> dismissPayment());
    }

    /**
     * Temp rows other than advance copies are deleted before the due is read, so the split starts
     * from the bill less advance payments. The keyboard flag is cleared so the split screen can
     * use the system keyboard. splitBack rebuilds automatic rounding and returns to the payment
     * panel; finishSplitPayment copies the split's type and method back and finishes the receipt.
     */
    private void openSplit() {
        Log.d(TAG, "_PaymentDialog_receiptProcessingType " + receiptProcessingType);
        dataBase.deletePaymentTempDataWithoutAdvance();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        preReceiptProcessingType = receiptProcessingType;

        payment_wrapper.setVisibility(View.GONE);
        split_wrapper.setVisibility(View.VISIBLE);

        splitPayment = new SplitPayment(context, dataBase, preReceiptProcessingType, mainInvoiceNumber, split_wrapper, getAvailableAmount(), alternativeCurrency, alternativeValue, userName, table, orderType, invoiceDateTime, (invoiceTotalDiscount + itemTotalDiscount)) {

            @Override
            public void splitBack() {
                Log.d(TAG, "_splitBack_ called");
                addCashRound(false);
                payment_wrapper.setVisibility(View.VISIBLE);
                PaymentDialog.this.split_wrapper.setVisibility(View.GONE);
            }


            @Override
            public void splitPayment() {
                SingletonReceipt.getInstance().getReceipt().setPaymentMethodList(DataBase2.getAllTempPaymentMethods());
                printSplitPayment(PaymentDialog.this.mainInvoiceId);
            }

            @Override
            public void finishSplitPayment() {

                // getReceiptProcessingType and the other two getters belong to SplitPayment, so
                // these values come from the split rather than from this dialog.
                PaymentDialog.this.receiptProcessingType = getReceiptProcessingType();
                PaymentDialog.this.preReceiptProcessingType = getSplitReceiptPreProcessingType();
                PaymentDialog.this.selectedPaymentMethod = getSplitSelectedPaymentMethod();

                Log.d(TAG, "_finishSplitPayment_ 1 " + PaymentDialog.this.selectedPaymentMethod);
                PaymentDialog.this.currentDateTime = Utility.getCurrentDateTime();
                finishMultiPayment();
            }

        };

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cashier_type_amount.getWindowToken(), 0);
    }

    /**
     * Only adds a log line; the listener still replaces the one set in dismissListener.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        Log.d(TAG, "_setOnDismissListener_ called");
    }

    /**
     * Keypad keys write into the focused field. The three method buttons are blocked while manual
     * rounding is applied; otherwise the button's text becomes the method, its side effects run,
     * the button is highlighted and automatic rounding is recomputed for the new method.
     */
    @Override
    public void onClick(View view) {
        if (view == one) {
            Log.d(TAG, "_number_keypad_ 1 pressed");
            pressNumber("1");
        } else if (view == two) {
            pressNumber("2");
        } else if (view == three) {
            pressNumber("3");
        } else if (view == four) {
            pressNumber("4");
        } else if (view == five) {
            pressNumber("5");
        } else if (view == six) {
            pressNumber("6");
        } else if (view == seven) {
            pressNumber("7");
        } else if (view == eight) {
            pressNumber("8");
        } else if (view == nine) {
            pressNumber("9");
        } else if (view == zero) {
            pressNumber("0");
        } else if (view == dot) {
            pressNumber(".");
        } else if (view == clear) {
            pressClear();
        } else if (view == payment_1) {
            if (blockPaymentTypeChange())
                return;

            selectedPaymentMethod = CommonMethod.convertCardToCreditCard(((Button) view).getText().toString().trim());
            selectOtherPaymentMethod();
            setPaymentTypeButtonBackground(payment_1);
            addCashRound(false);
        } else if (view == payment_2) {
            if (blockPaymentTypeChange())
                return;

            selectedPaymentMethod = CommonMethod.convertCardToCreditCard(((Button) view).getText().toString().trim());
            selectOtherPaymentMethod();
            setPaymentTypeButtonBackground(payment_2);
            addCashRound(false);
        } else if (view == payment_3) {

            if (blockPaymentTypeChange())
                return;

            selectedPaymentMethod = CommonMethod.convertCardToCreditCard(((Button) view).getText().toString().trim());
            selectOtherPaymentMethod();
            setPaymentTypeButtonBackground(payment_3);
            addCashRound(false);
        } else if (view == more_button_dropdown) {
            if (blockPaymentTypeChange())
                return;

            // The dropdown opens only when there are more than three methods.
            if (paymentMethodsList.size() > 3)
                setMorePaymentMethods(view);
        } else if (view == add_multi_payment) {
            if (blockAddMultiPayment())
                return;

            validatePayment(PAYMENT_MANUAL_ADD);
        } else if (view == main_charge) {
            clickCharge();
        } else if (view == pickup_data) {

        } else if (view == back_payment) {
            // Leaving is refused while a gateway or voucher row exists, since those payments have
            // gone through an outside service. Otherwise a channel order also clears the cart,
            // non-advance rows are deleted, back is called and dismiss triggers dismissPayment.
            if (dataBase.checkPaymentGatewayPaymentEnable()) {
                Utility.showSingleButtonAlertDialog(context, context.getString(R.string.payment_dialog_pg_cannot_back_title), context.getString(R.string.payment_dialog_pg_cannot_back_msg));
            } else if (dataBase.checkVoucherPaymentEnable()) {
                Utility.showSingleButtonAlertDialog(context, context.getString(R.string.payment_dialog_pg_cannot_back_title), context.getString(R.string.payment_dialog_voucher_cannot_back_msg));
            } else {
                if (SingletonReceipt.getInstance().getReceipt().getEComChannelWiseOrder() == 1) {
                    homeFragment.clearCart();
                }
                dataBase.deletePaymentTempDataWithoutAdvance();
                back();
                super.dismiss();
            }
        } else if (view == cus_image) {
            selectCustomer();
        } else if (view == split) {
            // Split is refused while manual rounding or a gateway payment is in the rows, since
            // openSplit deletes those rows.
            if (dataBase.checkManualRoundApply()) {
                CommonMethod.showToast(context, "Cannot split payment due to the manual rounding");
            } else {
                if (dataBase.checkPaymentGatewayPaymentEnable()) {
                    Utility.showSingleButtonAlertDialog(context, "Can't split payment", context.getString(R.string.payment_dialog_pg_cannot_back_msg));
                } else {
                    openSplit();
                }
            }
        } else if (view == cashier_type_amount) {
            selectCashierTypeAmount();
        } else if (view == manual_round) {
            // The manual rounding button toggles: when rounding is applied it is removed and the
            // highlight cleared, otherwise the dialog asks for a target.
            if (dataBase.checkManualRoundApply()) {
                dataBase.deletePaymentTempManualCashRoundData();
                manual_round.setBackgroundResource(0);
                setCashierTypeAmount();
                selectCashierTypeAmount();
                setPaymentTotalAmount();
                setPaymentListData();
            } else {
                showManualRoundDialog();
            }
        }
    }

    /**
     * Shared guard for method changes, because a manual rounding row was computed for the current
     * method.
     */
    private boolean blockPaymentTypeChange() {
        if (dataBase.checkManualRoundApply()) {
            CommonMethod.showToast(context, "Cannot change payment type due to the manual rounding");
            return true;
        }

        return false;
    }

    /**
     * Guard for adding a partial tender while manual rounding is applied.
     */
    private boolean blockAddMultiPayment() {
        if (dataBase.checkManualRoundApply()) {
            CommonMethod.showToast(context, "Cannot add multi payment due to the manual rounding.");
            return true;
        }

        return false;
    }

    /**
     * Acts only when the focused view's class is exactly AppCompatEditText. With the cursor at 0,
     * as after selectCashierTypeAmount, the digit replaces the whole field; otherwise it is
     * inserted at the cursor. For example, a selected "33.33" becomes "5", then "50".
     */
    private void pressNumber(CharSequence number) {
        View view = getCurrentFocus();
        if (view != null && view.getClass() == AppCompatEditText.class) {
            EditText editText = (EditText) getCurrentFocus();
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            if (start > 0) {
                editable.insert(start, number);
            } else {
                editText.setText(number);
                editText.setSelection(editText.getText().length());
            }
        }
    }

    /**
     * Deletes the character before the cursor; with the cursor at 0 the whole field is cleared.
     */
    private void pressClear() {
        View view = getWindow().getCurrentFocus();
        if (view != null && view.getClass() == AppCompatEditText.class) {
            EditText editText = (EditText) getCurrentFocus();
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            if (start > 0) {
                editable.delete(start - 1, start);  // delete a character
            } else {
                editText.setText("");
            }
        }
    }

    /**
     * Stored rounded to decimalPlaces; initReceipt replaces it when the dialog is created.
     */
    public void setBillTotal(double _billTotal) {
        Log.d(TAG, "_setBillTotal_ " + _billTotal + " " + decimalPlaces);
        billTotal = Utility.round(_billTotal, decimalPlaces);
    }

    /**
     * mainInvoiceId, chosen in the constructor, is not recomputed here.
     */
    public void setReceiptProcessingType(int receiptProcessingType) {
        this.receiptProcessingType = receiptProcessingType;
    }

    /**
     * Used by addAdvancePayment during onCreate and by the advance, split and Wallee calls.
     */
    public void setMainInvoiceNumber(String invoiceNumber) {
        Log.d(TAG, "_getMainInvoiceNumber_ " + invoiceNumber);
        this.mainInvoiceNumber = invoiceNumber;
    }

    public void setInvoiceDateTime(String invoiceDateTime) {
        this.invoiceDateTime = invoiceDateTime;
    }


    public String getSelectedPaymentMethod() {
        return selectedPaymentMethod;
    }

    public String getPgCode() {
        return pgCode;
    }


    public double getAlternativeValue() {
        return alternativeValue;
    }

    public String getAlternativeCurrency() {
        return alternativeCurrency;
    }

    public double getCreditAmount() {
        return creditAmount;
    }

    public String getAdvanceNumber() {
        return advanceNumber;
    }

    public void setAdvanceNumber(String advanceNumber) {
        this.advanceNumber = advanceNumber;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void setItemTaxes(double itemTaxes) {
        this.itemTaxes = itemTaxes;
    }

    public void setItemQty(String itemQty) {
        this.itemQty = itemQty;
    }

    public void setItemTotalDiscount(double itemTotalDiscount) {
        this.itemTotalDiscount = itemTotalDiscount;
    }

    public void setInvoiceTotalDiscount(double invoiceTotalDiscount) {
        this.invoiceTotalDiscount = invoiceTotalDiscount;
    }

    public void setCustomerId(String customerId) {
    }

    public String getCustomerId() {
        return "";
    }

    /**
     * Receives the resolved code from setCustomerData, never an empty one.
     */
    public abstract void setCustomer(String customerId);

    public void setRedeemLoyaltyPoint(double redeemLoyaltyPoint) {
        this.redeemLoyaltyPoint = redeemLoyaltyPoint;
    }

    /**
     * Lets a subclass turn charge back on after its own save or print flow.
     */
    public void setPaymentButtonEnable(boolean enable) {
        main_charge.setEnabled(enable);
    }

    public String getMainInvoiceNumber() {
        return mainInvoiceNumber;
    }

    /**
     * Each split getter returns a default until openSplit has created splitPayment.
     */
    public double getSplitBalance() {
        if (splitPayment != null) {
            return splitPayment.getBalance();
        }
        return 0.00;
    }

    public double getSplitPayAmount() {
        if (splitPayment != null) {
            return splitPayment.getPayAmount();
        }
        return 0.00;
    }

    public boolean getIsSplitPayment() {
        if (splitPayment != null) {
            return splitPayment.isSplitPayment();
        }
        return false;
    }

    public boolean getIsSplit() {
        if (splitPayment != null) {
            return splitPayment.isSplit();
        }
        return false;
    }

    private void createPaxPayment(int payType, int type) {
        double amount = getCashierTypeAmount();
        Surcharge surcharge = CommonMethod.getSurchargeValue(dataBase, amount, selectedPaymentMethod);
        double surchargeValue = 0.00;
        if (surcharge != null && addSurcharge) {
            surchargeValue = surcharge.getValue();
        }
        if (selectedPaymentMethod.equals(PaymentMethod.cashBenefit)) {

        }
    }

    /**
     * The tender less change is sent to the terminal with the surcharge. The transaction id is the
     * terminal id followed by the current milliseconds.
     */
    private void createWalleePayment(int type, int retryCount) {
        // Final so the success callback records the tender less change, not the surcharged amount
        // sent to the terminal.
        final double paidAmount = Utility.round(getCashierTypeAmount() - getCashBalance(), decimalPlaces);
        double amount = paidAmount;

        Surcharge surcharge = CommonMethod.getSurchargeValue(dataBase, amount, selectedPaymentMethod);

        if (surcharge != null && addSurcharge) {
            amount += surcharge.getValue();
        }

        String transactionId = ProfileData.getInstance().getTerminalId() + System.currentTimeMillis();

        CreateWalleePayment walleePayment = new CreateWalleePayment(context, String.valueOf(amount), dataBase, mainInvoiceNumber, userName, transactionId) {
            @Override
            public void paymentFinish(String resCode, String resMsg) {
                // A failure re-enables charge and offers a retry, which calls this method again
                // with a higher count and so builds a fresh transaction id from the current time.
                if (resCode.equals(Constant.WALLEE_SUCCESS)) {
                    PaymentDialog.this.pgCode = Constant.PG_WALLEE;
                    // The tender less change is recorded without the surcharge, since
                    // addPaymentTempData adds the surcharge row itself.
                    addPaymentTempData(paidAmount, 0.00, "", PaymentDialog.this.pgCode);
                    if (type == PAYMENT) {
                        finishPayment();
                    }
                } else {
                    main_charge.setEnabled(true);
                    DialogPaxErrorDisplay paxErrorDisplay = new DialogPaxErrorDisplay(PaymentDialog.this.context, "Payment error", resCode, resMsg, retryCount) {
                        @Override
                        public void retry() {
                            createWalleePayment(type, retryCount + 1);
                        }
                    };
                    paxErrorDisplay.show();
                    paxErrorDisplay.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            main_charge.setEnabled(true);
                        }
                    });
                }

            }
        };
        walleePayment.initProcess();
    }

    /**
     * Notified after a customer is picked in the dialog's own customer picker.
     */
    public interface PaymentDialogListener {
        void onCustomerSelect(String customerCode);
    }

}
