package com.norvenex.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utility {

    /**
     * The screen's diagonal in inches.
     */
    public static double getDisplaSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    public static List<String> convertJsonArrayToList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        return list;
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * The number a string holds (a dot as decimal mark, in every locale); 0 when it holds none.
     */
    public static double getNumuricString(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows the soft keyboard if hidden, hides it if shown.
     */
    public static void keyboardToggleSoftInput(Activity activity, int showFlags) {
        ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(showFlags, 0);
    }

    // Amounts at a number of decimal places, half up
    public static double round(double value, int places) {
        return java.math.BigDecimal.valueOf(value).setScale(places, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    public static String getDecimalPlaceString(int places, double value) {
        return java.math.BigDecimal.valueOf(value).setScale(places, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The amount a typed text holds (a dot or a comma as decimal mark), rounded; 0 when it holds none.
     */
    public static double convertLocaleDouble(String text, int places) {
        return round(getNumuricString(text.replace(',', '.')), places);
    }

    // ---- Payment (PaymentDialog) ----

    /** Sets a ListView's height to its rows' so it shows them all inside a scrolling screen. */
    public static void justifyListViewHeightBasedOnChildren(android.widget.ListView listView) {
        android.widget.ListAdapter adapter = listView.getAdapter();
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight() + (i > 0 ? listView.getDividerHeight() : 0);
        }
        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    /** The position of the spinner item with this text; 0 when there is none. */
    public static int getIndex(android.widget.Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(text)) return i;
        }
        return 0;
    }

    public static void showSingleButtonAlertDialog(android.content.Context context, String title, String message) {
        new android.app.AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
