package com.norvenex.database;

import android.database.Cursor;

import com.norvenex.models.Receipt1;
import com.norvenex.util.DataBase;

/**
 * Product look-ups in DataBase's product table, by barcode or product code.
 */
public class ProductsDB {

    private static final String WHERE = " FROM product WHERE barcode = ? OR code = ?";

    /**
     * How many products have this barcode or product code.
     */
    public static int checkDuplicateBarcode(String barcode) {
        try (Cursor c = DataBase.getInstance().getReadableDatabase().rawQuery("SELECT COUNT(*)" + WHERE, new String[]{barcode, barcode})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * The product with this barcode or product code as a cart line of qty, or null when there is none.
     */
    public static Receipt1.CartItem getCartItem(String barcode, double qty) {
        try (Cursor c = DataBase.getInstance().getReadableDatabase().rawQuery("SELECT code, name, price" + WHERE, new String[]{barcode, barcode})) {
            return c.moveToFirst() ? new Receipt1.CartItem(c.getString(0), c.getString(1), qty, c.getDouble(2)) : null;
        }
    }
}
