package com.norvenex.util;

import android.content.Context;

import com.norvenex.fragments.modelClass.SharedPref;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's and the logged user's profile, read from the settings in DataBase.
 */
public class ProfileData {

    private static ProfileData instance;
    private String loggedUser = "";

    public static ProfileData getInstance() {
        if (instance == null) instance = new ProfileData();
        return instance;
    }

    private String setting(String name, String defaultValue) {
        DataBase db = DataBase.getInstance();
        String value = db == null ? null : db.getSetting(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    private int intSetting(String name, int defaultValue) {
        return Integer.parseInt(setting(name, String.valueOf(defaultValue)).trim());
    }

    public void setLoggedUser(Context context) {
        loggedUser = SharedPref.getLoggedUser(context);
    }

    public String getLoggedUser() {
        return loggedUser;
    }

    public String getAppKey() {
        return setting("APP_ID", "");
    }

    public String getLocationID() {
        return setting("LOCATION_ID", "");
    }

    public String getAppVersion() {
        return setting("APP_VERSION", "");
    }

    public String getTerminalId() {
        return setting("TERMINAL_ID", "");
    }

    // Layout of weight/price-embedded barcodes (digits of each segment) and its type; defaults fit EAN-13
    public int getNumberOfDigitsForPrefix() {
        return intSetting("BARCODE_PREFIX_DIGITS", 2);
    }

    public int getNumberOfDigitsForProductCode() {
        return intSetting("BARCODE_PRODUCT_CODE_DIGITS", 5);
    }

    public int getNumberOfDigitsForPLU() {
        return intSetting("BARCODE_PLU_DIGITS", 0);
    }

    public int getNumberOfDigitsForWeight() {
        return intSetting("BARCODE_WEIGHT_DIGITS", 2);
    }

    public int getNumberOfDecimalForWeight() {
        return intSetting("BARCODE_WEIGHT_DECIMALS", 3);
    }

    public int getNumberOfDigitsForChecksum() {
        return intSetting("BARCODE_CHECKSUM_DIGITS", 1);
    }

    public int getBarcodeType() {
        return intSetting("BARCODE_TYPE", Constant.WEIGHT_EMBEDDED);
    }

    public int getDecimalPlaces() {
        return intSetting("DECIMAL_PLACES", 2);
    }

    // ---- Payment (PaymentDialog) ----

    public String getCurrency() {
        return setting("CURRENCY", "USD");
    }

    /** A common setting as a number, 0 when unset ("24": alternative currencies on the payment screen). */
    public int getCommonData(String key) {
        return intSetting("COMMON_DATA_" + key, 0);
    }

    /** The customer displays, each "host:port" (setting CUSTOMER_DISPLAYS, comma separated). */
    public List<String> getSpCustomerDisplays() {
        String displays = setting("CUSTOMER_DISPLAYS", "");
        return displays.isEmpty() ? new ArrayList<String>() : java.util.Arrays.asList(displays.split(","));
    }

    /** 1 when totals and payments are shown on a second display. */
    public int getDualDisplay() {
        return intSetting("DUAL_DISPLAY", 0);
    }

    /** The surcharge percentage that methods without surcharge save the customer. */
    public double getDefaultSurchargeValue() {
        return Double.parseDouble(setting("DEFAULT_SURCHARGE", "0"));
    }
}
