package com.norvenex.fragments.home;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvenex.database.ProductsDB;
import com.norvenex.models.Receipt1;
import com.norvenex.models.SingletonReceipt;
import com.norvenex.util.BarcodeValidator;
import com.norvenex.util.CommonMethod;
import com.smartsell.sale.R;

/**
 * The sale screen: a scanned barcode puts its product into the current receipt, shown as a cart
 * list with its total.
 */
public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";
    private EditText barcode;
    private ListView cart;
    private TextView total;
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
        showCart();
        return view;
    }

    private void findViews(View view) {
        barcode = view.findViewById(R.id.barcode);
        cart = view.findViewById(R.id.cart);
        total = view.findViewById(R.id.total);
    }

    private Receipt1 receipt() {
        return SingletonReceipt.getInstance().getReceipt();
    }

    private void showCart() {
        cartAdapter.notifyDataSetChanged();
        total.setText(getString(R.string.home_total, receipt().getReceiptWrapper().getReceiptGrandTotal()));
    }

    /**
     * Empties the current receipt.
     */
    public void clearCart() {
        receipt().clear();
        if (getView() != null) showCart();
    }
}
