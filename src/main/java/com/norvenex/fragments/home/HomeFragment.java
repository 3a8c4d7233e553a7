package com.norvenex.fragments.home;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvenex.adapter.ExternalPrinterAdapter;
import com.norvenex.adapter.PaymentAdapter;
import com.norvenex.database.ProductsDB;
import com.norvenex.dialog.PaymentDialog;
import com.norvenex.models.MainInvoiceId;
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
 * receipt printer and clears the cart.
 */
public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";
    private EditText barcode;
    private ListView cart;
    private TextView total;
    private Button charge;
    private ArrayAdapter<Receipt1.CartItem> cartAdapter;
    private BarcodeValidator barcodeValidator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        findViews(view);
        cartAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, receipt().getItems());
        cart.setAdapter(cartAdapter);
        barcodeValidator = new BarcodeValidator(requireContext(), barcode, new BarcodeValidator.CatchProductListener() {
            @Override
            public void catchProduct(String code, double qty) {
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
                    String text = barcode.getText().toString().trim();
                    barcode.setText("");
                    barcodeValidator.setBarcode(text, BarcodeValidator.EXTERNAL_BARCODE);
                }
                return true;
            }
        });
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charge();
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
    }

    private Receipt1 receipt() {
        return SingletonReceipt.getInstance().getReceipt();
    }

    private void showCart() {
        cartAdapter.notifyDataSetChanged();
        total.setText(getString(R.string.home_total, receipt().getReceiptWrapper().getReceiptGrandTotal()));
    }

    /**
     * Pays the current receipt in the payment dialog under the next invoice number.
     */
    private void charge() {
        final DataBase dataBase = new DataBase(requireContext());
        PaymentDialog paymentDialog = new PaymentDialog(requireContext(), PaymentDialog.PAYMENT, this) {
            @Override
            public void onWindowAttached() {
            }

            @Override
            public void dismissPayment() {
                showCart();
            }

            @Override
            public void back() {
                barcode.requestFocus();
            }

            @Override
            public void save() {
                dataBase.saveSale(getMainInvoiceNumber(), receiptProcessingType, receipt().getCustomer().getCustomerId(), Utility.getCurrentDateTime());
            }

            @Override
            public void printSplitPayment(MainInvoiceId invoiceId) {
                ArrayList<PaymentAdapter> payments = receipt().getPaymentMethodList();
                PaymentAdapter part = payments.get(payments.size() - 1);
                print(dataBase, invoiceId.getMainInvoiceNumber() + "\n" + part.getType() + " " + amount(part.getAmount()) + "\n"
                        + getString(R.string.home_receipt_balance, amount(getSplitBalance())));
            }

            @Override
            public void finishReceipt(MainInvoiceId invoiceId) {
                // a split's parts are paid one by one; the sale is saved once the last one is
                if (getIsSplit()) save();
                StringBuilder text = new StringBuilder(invoiceId.getMainInvoiceNumber());
                for (Receipt1.CartItem item : receipt().getItems()) text.append('\n').append(item);
                text.append('\n').append(getString(R.string.home_receipt_total, amount(receipt().getReceiptPaidValue())));
                for (PaymentAdapter p : receipt().getPaymentMethodList()) {
                    text.append('\n').append(p.getType()).append(' ').append(amount(p.getAmount()));
                    if (p.getBalance() > 0) text.append('\n').append(getString(R.string.home_receipt_change, amount(p.getBalance())));
                }
                print(dataBase, text.toString());
                dataBase.deletePaymentTempDataWithoutAdvance();
                clearCart();
                dismiss();
            }

            @Override
            public void setCustomer(String customerId) {
                receipt().setCustomer(DataBase2.getCustomerByCode(customerId));
            }
        };
        paymentDialog.setMainInvoiceNumber(DataBase2.makeMainInvoiceNumber().getMainInvoiceNumber());
        paymentDialog.setUserName(ProfileData.getInstance().getLoggedUser());
        paymentDialog.show();
    }

    private static String amount(double value) {
        return Utility.getDecimalPlaceString(ProfileData.getInstance().getDecimalPlaces(), value);
    }

    /**
     * Prints the text on the receipt printer, when one is set.
     */
    private void print(DataBase dataBase, String text) {
        ExternalPrinterAdapter printer = dataBase.getReceiptPrinter();
        if (printer == null) return;
        new DantsuReceiptPrinter(requireContext(), printer, Collections.singletonList(text), 1, null, null, 1) {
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
     * Empties the current receipt.
     */
    public void clearCart() {
        receipt().clear();
        ReceiptDynamicData.getInstance().setCustomerId(Constant.DEFAULT_CUSTOMER_TYPE);
        if (getView() != null) showCart();
    }
}
