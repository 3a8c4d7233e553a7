/*
 * Runs the sale screen around one shared receipt from SingletonReceipt, which scans, charging and
 * clearing all change in place. BarcodeValidator turns scanner input into a code and quantity,
 * ProductsDB turns those into a cart line, and showCart redraws the list and total. Charge builds
 * a PaymentDialog under a new invoice number, or under an open bill's own number; its
 * finishReceipt prints the receipt, drops the temporary payment data, clears the cart and deletes
 * a paid open bill. Printing goes to the stored receipt printer as text, optionally with the same
 * lines drawn as a bitmap.
 */
package com.norvenex.fragments.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvenex.adapter.ExternalPrinterAdapter;
import com.norvenex.adapter.PaymentAdapter;
import com.norvenex.database.ProductsDB;
import com.norvenex.dialog.OpenBillsItemDialog;
import com.norvenex.dialog.PaymentDialog;
import com.norvenex.functions.AlternativeCurrencySelect;
import com.norvenex.models.MainInvoiceId;
import com.norvenex.models.OpenBillReceipt;
import com.norvenex.models.Receipt1;
import com.norvenex.models.SingletonReceipt;
import com.norvenex.printers.dantsu_printer.DantsuReceiptPrinter;
import com.norvenex.util.BarcodeValidator;
import com.norvenex.util.CommonMethod;
import com.norvenex.util.Constant;
import com.norvenex.util.DataBase;
import com.norvenex.util.DataBase2;
import com.norvenex.util.ProfileData;
import com.norvenex.util.ReceiptDynamicData;
import com.norvenex.util.Utility;
import com.smartsell.sale.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The sale screen: a scanned barcode puts its product into the current receipt, shown as a cart
 * list with its total; Charge opens the payment dialog, which saves the sale, prints it on the
 * receipt printer and clears the cart. Open bills lists the open bills; a tapped one opens in its
 * dialog.
 */
public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";
    private EditText barcode;
    private ListView cart;
    private TextView total;
    private Button charge, openBillsButton;
    private ListView openBills;
    /**
     * Wraps the list returned by getItems when the view is made; after any change to the receipt,
     * showCart must run to redraw it.
     */
    private ArrayAdapter<Receipt1.CartItem> cartAdapter;
    private BarcodeValidator barcodeValidator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        findViews(view);
        cartAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, receipt().getItems());
        cart.setAdapter(cartAdapter);
        // An unknown code only shows a toast and leaves the receipt unchanged.
        barcodeValidator = new BarcodeValidator(requireContext(), barcode, new BarcodeValidator.CatchProductListener() {
            @Override
            public void catchProduct(String code, double qty) {
                // Matches either the barcode or the product code; null means no product.
                Receipt1.CartItem item = ProductsDB.getCartItem(code, qty);
                Log.d(TAG, "catchProduct " + code + " qty " + qty + " found " + (item != null));
                if (item == null) {
                    CommonMethod.showToast(requireContext(), R.string.home_product_not_found);
                    return;
                }
                receipt().addItem(item);
                showCart();
            }
        });
        barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter comes as key down and key up: scan once, on the down
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The field is emptied before validation, so the next scan starts with an
                    // empty field.
                    String text = barcode.getText().toString().trim();
                    barcode.setText("");
                    barcodeValidator.setBarcode(text, BarcodeValidator.EXTERNAL_BARCODE);
                }
                // Returning true consumes every editor action, including the ignored key up, so
                // the default action does not run.
                return true;
            }
        });
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each Charge tap makes a new invoice number and passes no open-bill dialog.
                charge(DataBase2.makeMainInvoiceNumber().getMainInvoiceNumber(), null);
            }
        });
        openBillsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOpenBills();
            }
        });
        openBills.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The rows come from getOpenBills in showOpenBills, so each item is an
                // OpenBillReceipt.
                openBill((OpenBillReceipt) parent.getItemAtPosition(position));
            }
        });
        showCart();
        return view;
    }

    private void findViews(View view) {
        barcode = view.findViewById(R.id.barcode);
        cart = view.findViewById(R.id.cart);
        total = view.findViewById(R.id.total);
        charge = view.findViewById(R.id.charge);
        openBillsButton = view.findViewById(R.id.open_bills);
        openBills = view.findViewById(R.id.open_bill_list);
    }

    /**
     * Reads the singleton on every call, so all methods act on the same current receipt.
     */
    private Receipt1 receipt() {
        return SingletonReceipt.getInstance().getReceipt();
    }

    private void showCart() {
        cartAdapter.notifyDataSetChanged();
        // The total is the wrapper's grand total, passed as the string's format argument.
        total.setText(getString(R.string.home_total, receipt().getReceiptWrapper().getReceiptGrandTotal()));
    }

    private void showOpenBills() {
        // A new adapter rereads all open bills on each call, so calling it after a delete, payment
        // or order change shows the current list.
        openBills.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new DataBase(requireContext()).getOpenBills()));
    }

    /**
     * Opens the bill's dialog: edit loads it into the cart, payment charges it under its own invoice
     * number (so its advances count), pre-bill prints it, delete removes it.
     */
    private void openBill(OpenBillReceipt bill) {
        // One DataBase is shared by the dialog and the delete callback.
        final DataBase dataBase = new DataBase(requireContext());
        new OpenBillsItemDialog(this, requireActivity(), dataBase, bill, bill.toString()) {
            @Override
            public void completeDialog(OpenBillReceipt openBillReceipt) {
            }

            @Override
            public void deleteDialog(OpenBillReceipt openBillReceipt) {
            }

            @Override
            public void deleteDialogOnConfirm(OpenBillReceipt openBillReceipt) {
                // Deletes by invoice number, then rereads the list so the deleted bill disappears.
                dataBase.deleteOpenBill(openBillReceipt.getMainInvoiceNumber());
                showOpenBills();
            }

            @Override
            public void deleteDialogOnCancel() {
            }

            @Override
            public void editDialog(OpenBillReceipt openBillReceipt) {
                loadIntoCart(openBillReceipt);
            }

            @Override
            public void preBillDialog(OpenBillReceipt openBillReceipt) {
                // Prints the pre-bill; preBillStringDialog builds the same object and returns its
                // text instead.
                preBill(openBillReceipt).printBillItems();
            }

            @Override
            public String preBillStringDialog(OpenBillReceipt openBillReceipt) {
                return preBill(openBillReceipt).getBillText();
            }

            @Override
            public void payment(OpenBillReceipt openBillReceipt, OpenBillsItemDialog openBillsItemDialog) {
                // The bill's items are loaded first, because charge pays whatever is in the
                // current receipt.
                loadIntoCart(openBillReceipt);
                // The bill's dialog is passed along so finishReceipt can close it and delete the
                // bill once paid.
                charge(openBillReceipt.getMainInvoiceNumber(), openBillsItemDialog);
            }

            @Override
            public void rejectedOrder() {
                showOpenBills();
            }

            @Override
            public void acceptedOrder() {
                showOpenBills();
            }
        }.show();
    }

    private AlternativeCurrencySelect preBill(OpenBillReceipt bill) {
        return new AlternativeCurrencySelect(requireContext(), ProfileData.getInstance().getCurrency(), getString(R.string.open_bills_item_pre_bill),
                bill, String.valueOf(bill.getBillType().equals("CO") ? 3 : 5));
    }

    private void loadIntoCart(OpenBillReceipt bill) {
        // Clearing first replaces the cart instead of merging, so loading the same bill twice
        // gives no duplicate lines.
        receipt().clear();
        receipt().getItems().addAll(bill.getItems());
        showCart();
    }

    /**
     * Pays the current receipt in the payment dialog under the invoice number; an open bill's
     * dialog closes once its bill is paid (the bill leaves the open bills).
     */
    private void charge(String mainInvoiceNumber, final OpenBillsItemDialog openBill) {
        // Shared by all the payment callbacks below.
        final DataBase dataBase = new DataBase(requireContext());
        PaymentDialog paymentDialog = new PaymentDialog(requireContext(), PaymentDialog.PAYMENT, this) {
            @Override
            public void onWindowAttached() {
            }

            @Override
            public void dismissPayment() {
                // Runs after the payment dialog closes; for an open bill it also re-enables that
                // bill's pay button and rereads the open bills.
                showCart();
                if (openBill != null) {
                    openBill.enablePaymentButton();
                    showOpenBills();
                }
            }

            @Override
            public void back() {
                // Going back drops the partial payment rows, so the next charge starts without
                // them.
                dataBase.deletePaymentTempData();
                barcode.requestFocus();
            }

            @Override
            public void save() {
                // Saves under the dialog's invoice number with the customer currently set on the
                // receipt.
                dataBase.saveSale(getMainInvoiceNumber(), receiptProcessingType, receipt().getCustomer().getCustomerId(), Utility.getCurrentDateTime());
            }

            @Override
            public void printSplitPayment(MainInvoiceId invoiceId) {
                ArrayList<PaymentAdapter> payments = receipt().getPaymentMethodList();
                // The last payment is the part just paid; the list must not be empty here, or the
                // index is -1.
                PaymentAdapter part = payments.get(payments.size() - 1);
                print(dataBase, getMainInvoiceNumber() + "\n" + part.getType() + " " + amount(part.getAmount()) + "\n"
                        + getString(R.string.home_receipt_balance, amount(getSplitBalance())));
            }

            @Override
            public void finishReceipt(MainInvoiceId invoiceId) {
                // a split's parts are paid one by one; the sale is saved once the last one is
                if (getIsSplit()) save();
                // Receipt text: the invoice number, one line per item from its toString, the paid
                // total, then each payment followed by a change line when its balance is positive.
                StringBuilder text = new StringBuilder(getMainInvoiceNumber());
                for (Receipt1.CartItem item : receipt().getItems()) text.append('\n').append(item);
                text.append('\n').append(getString(R.string.home_receipt_total, amount(receipt().getReceiptPaidValue())));
                for (PaymentAdapter p : receipt().getPaymentMethodList()) {
                    text.append('\n').append(p.getType()).append(' ').append(amount(p.getAmount()));
                    // A payment with balance 8 adds a change line of 8.00 at two decimal places.
                    if (p.getBalance() > 0) text.append('\n').append(getString(R.string.home_receipt_change, amount(p.getBalance())));
                }
                // Printing comes before clearCart, because the text is built from the receipt's
                // items and payments.
                print(dataBase, text.toString());
                dataBase.deletePaymentTempData();
                clearCart();
                if (openBill != null) {
                    // For an open bill this is the bill's own number, set through
                    // setMainInvoiceNumber before show.
                    dataBase.deleteOpenBill(getMainInvoiceNumber());
                    openBill.dismiss();
                }
                dismiss();
            }

            @Override
            public void setCustomer(String customerId) {
                receipt().setCustomer(DataBase2.getCustomerByCode(customerId));
            }
        };
        // Set before show so the callbacks read this number through getMainInvoiceNumber.
        paymentDialog.setMainInvoiceNumber(mainInvoiceNumber);
        paymentDialog.setUserName(ProfileData.getInstance().getLoggedUser());
        paymentDialog.show();
    }

    private static String amount(double value) {
        return Utility.getDecimalPlaceString(ProfileData.getInstance().getDecimalPlaces(), value);
    }

    /**
     * Prints the text on the receipt printer, when one is set; a printer set to graphic printing
     * gets the same lines drawn as a bitmap.
     */
    private void print(DataBase dataBase, String text) {
        ExternalPrinterAdapter printer = dataBase.getReceiptPrinter();
        // With no receipt printer set, nothing is printed and no message is shown.
        if (printer == null) return;
        // A textOrGraphic of 1 adds the drawn bitmap; any other value prints text only.
        Bitmap bitmap = printer.textOrGraphic == 1 ? receiptBitmap(text) : null;
        new DantsuReceiptPrinter(requireContext(), printer, Collections.singletonList(text), 1, null, bitmap, 1) {
            @Override
            public void printSuccess() {
                Log.d(TAG, "printed");
            }

            @Override
            public void printUnSuccess() {
                Log.d(TAG, "not printed");
            }
        }.print();
    }

    /**
     * The text's lines drawn black on white, one under another.
     */
    private static Bitmap receiptBitmap(String text) {
        String[] lines = text.split("\n");
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        // 384 pixels wide, 30 pixels per line plus 10 pixels of margin: five lines give a 384 by
        // 160 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(384, 30 * lines.length + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Baselines fall at 30, 60, 90 and so on, so each 24-pixel line sits in its own 30-pixel
        // band.
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 0, 30 * (i + 1), paint);
        return bitmap;
    }

    /**
     * Empties the current receipt.
     */
    public void clearCart() {
        receipt().clear();
        // Resets the customer to the default type so the next sale does not inherit this one's
        // customer.
        ReceiptDynamicData.getInstance().setCustomerId(Constant.DEFAULT_CUSTOMER_TYPE);
        // With no view the redraw is skipped, but the receipt is still cleared.
        if (getView() != null) showCart();
    }
}
