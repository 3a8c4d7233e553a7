/*
 * Opens the app's SQLite store, creating and seeding it on first run, and wraps the queries the
 * app shares. These cover settings, users and logins, subscriptions, features, time cards,
 * products, printers, open bills with e-commerce statuses, and card-terminal answers. The payment
 * screen works on payment_temp rows, which saveSale copies into sale and sale_payment. Each
 * construction replaces the static instance, and both the constructor and setSetting call
 * UserFunction.baseURL(). Reads close their cursors with try-with-resources. replaceUsers and
 * saveSale run their statements in one transaction.
 */
package com.norvenex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

/**
 * The app's SQLite database. Its app_setting table is the one settings place: the server's base
 * URL, the card terminal, customer displays, device configuration and profile values.
 */
public class DataBase extends SQLiteOpenHelper {

    private static final String TAG = "DataBase";
    private static final String DATABASE_NAME = "salesplay.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Set by every constructor call; it stays null until a DataBase has been created.
     */
    private static DataBase instance;

    public DataBase(Context context) {
        // Passing the application context means the helper does not hold on to the activity that
        // created it.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
        // Runs after instance is assigned, so getInstance() already returns this object while
        // UserFunction.baseURL() executes.
        UserFunction.baseURL();
    }

    /**
     * The last opened database, for the static helpers (DataBase2, ProductsDB, ProfileData).
     */
    public static DataBase getInstance() {
        // Returns null before the first construction. After several constructions it returns the
        // most recent one.
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A name/value store. Because name is the primary key, setSetting can replace a value in
        // place.
        db.execSQL("CREATE TABLE app_setting (name TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE system_user (username TEXT PRIMARY KEY, name TEXT, pin TEXT)");
        db.execSQL("CREATE TABLE login_log (id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT, user_id TEXT, login_time TEXT, logout_time TEXT, flag INTEGER)");
        db.execSQL("CREATE TABLE subscription (user_id TEXT, start_date TEXT, end_date TEXT, status INTEGER)");
        db.execSQL("CREATE TABLE feature (feature_id TEXT PRIMARY KEY, enable INTEGER)");
        db.execSQL("CREATE TABLE sms_alert (name TEXT PRIMARY KEY, status INTEGER)");
        db.execSQL("CREATE TABLE time_card_logs (id INTEGER PRIMARY KEY AUTOINCREMENT, transaction_id TEXT, username TEXT, name TEXT, clock_in_date TEXT, clock_in_time TEXT, clock_out_date TEXT, clock_out_time TEXT, action TEXT, date_time TEXT, sync_status INTEGER)");
        db.execSQL("CREATE TABLE customer (customer_id TEXT PRIMARY KEY, first_name TEXT, email TEXT, phone TEXT, loyalty_points REAL)");
        // Card terminal: its answers to payments, and where it listens (CreateWalleePayment).
        db.execSQL("CREATE TABLE wallee_payment (id INTEGER PRIMARY KEY AUTOINCREMENT, main_invoice_number TEXT, transaction_id TEXT, amount TEXT, user_name TEXT, trx_result TEXT, answer TEXT, date_time TEXT DEFAULT CURRENT_TIMESTAMP)");
        // The terminal's default host and port are added with one multi-row INSERT.
        // CreateWalleePayment parses TERMINAL_PORT with Integer.parseInt, so the value must stay
        // numeric.
        db.execSQL("INSERT INTO app_setting (name, value) VALUES (?, ?), (?, ?)", new Object[]{"TERMINAL_HOST", "127.0.0.1", "TERMINAL_PORT", "8090"});

        db.execSQL("CREATE TABLE product (code TEXT PRIMARY KEY, name TEXT, barcode TEXT, price REAL)");
        db.execSQL("CREATE TABLE printer (id INTEGER PRIMARY KEY AUTOINCREMENT, printer_type INTEGER, connection_method TEXT, device_address TEXT, device_id INTEGER, text_or_graphic INTEGER, styled_header_receipt INTEGER, styled_kot INTEGER, printing_method INTEGER, paper_size INTEGER)");

        // Open bills (hold bills, KOTs, customer orders, e-commerce orders) with their items; employees they are assigned to
        db.execSQL("CREATE TABLE employee (id TEXT PRIMARY KEY, name TEXT)");
        // The empty-string defaults matter. getOpenBills filters with order_status <> 'REJECTED',
        // and a NULL order_status would fail that test and hide the bill. status_sync 1 means
        // nothing is waiting to upload until setEComOrderStatus sets it to 0.
        db.execSQL("CREATE TABLE open_bill (main_invoice_number TEXT PRIMARY KEY, bill_type TEXT, data_table INTEGER, channel_code TEXT DEFAULT '', "
                + "employee_id TEXT DEFAULT '', order_status TEXT DEFAULT '', comment TEXT DEFAULT '', status_sync INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE open_bill_item (main_invoice_number TEXT, product_code TEXT, name TEXT, qty REAL, price REAL)");
        // Payment: rows of the receipt being paid, payment options, gateways, credit notes, currencies, saved sales.
        db.execSQL("CREATE TABLE payment_temp (id INTEGER PRIMARY KEY AUTOINCREMENT, payment_name TEXT, amount REAL, balance REAL, reference TEXT, is_round INTEGER, "
                + "is_surcharge INTEGER, is_advance INTEGER, pg_code TEXT, surcharge_commit REAL, selected_method TEXT, parent_id TEXT, round_flag INTEGER)");
        // interval_id and rule_id default to 0. CashRoundingServiceImpl leaves the amount
        // unrounded for any interval id outside 1..9.
        db.execSQL("CREATE TABLE payment_option (id INTEGER PRIMARY KEY AUTOINCREMENT, payment_method TEXT, cash_rounding_enable INTEGER DEFAULT 0, "
                + "interval_id INTEGER DEFAULT 0, rule_id INTEGER DEFAULT 0, rounding_payment_type TEXT DEFAULT 'Rounding', surcharge REAL DEFAULT 0)");
        db.execSQL("CREATE TABLE payment_gateway (pg_code TEXT, pg_name TEXT, payment_method TEXT, enable INTEGER DEFAULT 1)");
        // is_finish 0 marks an unused note. Only such notes have a value in getCreditNoteValue,
        // and saveSale or updateCreditNoteIsFinish set it to 1.
        db.execSQL("CREATE TABLE credit_note (credit_note_id TEXT PRIMARY KEY, value REAL, is_finish INTEGER DEFAULT 0, receipt_processing_type INTEGER, main_invoice_number TEXT, advance_number TEXT)");
        db.execSQL("CREATE TABLE currency (code TEXT PRIMARY KEY, value REAL, enable INTEGER DEFAULT 1)");
        // Neither sale table has a key. Each saveSale adds one sale row and copies its payment
        // rows into sale_payment.
        db.execSQL("CREATE TABLE sale (main_invoice_number TEXT, processing_type INTEGER, customer_id TEXT, total REAL, date_time TEXT)");
        db.execSQL("CREATE TABLE sale_payment (main_invoice_number TEXT, processing_type INTEGER, payment_name TEXT, amount REAL, balance REAL, reference TEXT, pg_code TEXT)");

        // Shipped defaults: the device's configuration, the admin user and the walk-in customer.
        String[][] settings = {
                {"SERVER_URL", "http://127.0.0.1:8080/"}, {"APP_ID", "DEVICE-1"}, {"LOCATION_ID", "1"},
                {"APP_VERSION", "1.0"}, {"TERMINAL_ID", "T1"}, {"ORIENTATION", "1"}, {"TERMINAL_NAME", "Terminal 1"},
                {"ALERT", ""}, {"ALERT_EMAIL", ""}, {"ALERT_TYPE", "EMAIL"}, {"IS_ONLINE_CUSTOMER", "1"},
                {"ONLINE_STANDERD_LICENSE_PERIOD", "45"}, {"WHITE_LABEL_ENABLE", "0"}};
        // onCreate runs only when the database file is first created, so these seeds never
        // overwrite values already stored.
        for (String[] s : settings) {
            ContentValues values = new ContentValues();
            values.put("name", s[0]);
            values.put("value", s[1]);
            db.insert("app_setting", null, values);
        }
        // The default user lets checkUserPin find a user before any are downloaded. replaceUsers
        // deletes it along with the rest.
        ContentValues admin = new ContentValues();
        admin.put("username", "admin");
        admin.put("name", "Admin");
        admin.put("pin", "1234");
        db.insert("system_user", null, admin);
        // The walk-in customer is keyed by Constant.DEFAULT_CUSTOMER_TYPE and starts with 0
        // loyalty points.
        ContentValues walkIn = new ContentValues();
        walkIn.put("customer_id", Constant.DEFAULT_CUSTOMER_TYPE);
        walkIn.put("first_name", "Walk-in Customer");
        walkIn.put("email", "");
        walkIn.put("phone", "");
        walkIn.put("loyalty_points", 0);
        db.insert("customer", null, walkIn);
    }

    /**
     * SQLiteOpenHelper calls this only when DATABASE_VERSION is higher than the stored version,
     * which does not happen while the version stays 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getSetting(String name) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT value FROM app_setting WHERE name = ?", new String[]{name})) {
            // Returns null when no row has this name.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void setSetting(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // CONFLICT_REPLACE on the primary key makes this an upsert: a new name is added and an
        // existing one is overwritten.
        getWritableDatabase().insertWithOnConflict("app_setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Runs after every write, whichever setting changed.
        UserFunction.baseURL();
    }

    private HashMap<String, String> getSettings(String... names) {
        HashMap<String, String> map = new HashMap<>();
        for (String name : names) {
            String value = getSetting(name);
            // Names without a row are left out of the map, so get() on them returns null just as
            // for a missing key.
            if (value != null) map.put(name, value);
        }
        return map;
    }

    public boolean getFeature(String featureId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT enable FROM feature WHERE feature_id = ?", new String[]{featureId})) {
            // A missing feature row counts as disabled; only enable = 1 turns the feature on.
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    public HashMap<String, String> getUserDetails() {
        return getSettings("ORIENTATION", "TERMINAL_NAME", "ALERT", "ALERT_EMAIL", "ALERT_TYPE");
    }

    public HashMap<String, String> getMSGDetails() {
        return getSettings("IS_ONLINE_CUSTOMER", "ONLINE_STANDERD_LICENSE_PERIOD");
    }

    public HashMap<String, String> getLoginDetails() {
        return getSettings("APP_ID");
    }

    public HashMap<String, String> checkUserPin(String pin) {
        HashMap<String, String> user = new HashMap<>();
        // The map stays empty when no user has this pin. If several users share it, the first row
        // returned is used.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT username, name FROM system_user WHERE pin = ?", new String[]{pin})) {
            if (c.moveToFirst()) {
                user.put("SYSTEM__USER_USERNAME", c.getString(0));
                user.put("SYSTEM_USER_NAME", c.getString(1));
            }
        }
        return user;
    }

    public String getName(String userId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT name FROM system_user WHERE username = ?", new String[]{userId})) {
            // An unknown user gives "" rather than null.
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    /**
     * Replaces the users with the ones downloaded from the server.
     */
    public void replaceUsers(String[][] users) {
        SQLiteDatabase db = getWritableDatabase();
        // If anything throws before setTransactionSuccessful, endTransaction rolls back the delete
        // too, and the old users remain.
        db.beginTransaction();
        try {
            db.delete("system_user", null, null);
            for (String[] u : users) {
                ContentValues values = new ContentValues();
                values.put("username", u[0]);
                values.put("name", u[1]);
                values.put("pin", u[2]);
                db.insert("system_user", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean isActiveSubscription(String date, String userId, int status) {
        // Dates are compared as text, so all of them must use one format that sorts in date order.
        // Both ends of the range are inclusive.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM subscription WHERE user_id = ? AND status = ? AND start_date <= ? AND end_date >= ?",
                new String[]{userId, String.valueOf(status), date, date})) {
            return c.moveToFirst();
        }
    }

    /**
     * Closes the open logins of this device.
     */
    public void updateLoginFlag(String key, int flag) {
        ContentValues values = new ContentValues();
        values.put("flag", flag);
        values.put("logout_time", Utility.getCurrentDateTime());
        // Only this app id's rows still flagged 1 are changed. They get the new flag and the
        // current time as logout_time.
        getWritableDatabase().update("login_log", values, "app_id = ? AND flag = 1", new String[]{key});
    }

    public void insertLoginData(String userId, String dateTime) {
        ContentValues values = new ContentValues();
        // The app id is read from settings at insert time, and updateLoginFlag later matches on
        // it.
        values.put("app_id", getSetting("APP_ID"));
        values.put("user_id", userId);
        values.put("login_time", dateTime);
        // Flag 1 marks the login as open, which is what updateLoginFlag looks for.
        values.put("flag", 1);
        getWritableDatabase().insert("login_log", null, values);
    }

    public boolean getSMSStatus(String alertName) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT status FROM sms_alert WHERE name = ?", new String[]{alertName})) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    public boolean isAlreadyAddedClockInExist(String username) {
        // An open clock-in has a clock-in date and an empty clock-out date. The empty string marks
        // it, not NULL, so clocking in must store "" as clockOutDate.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM time_card_logs WHERE username = ? AND clock_in_date != '' AND clock_out_date = ''",
                new String[]{username})) {
            return c.moveToFirst();
        }
    }

    public void addCustomerTimeCardsLogs(String username, String name, String clockInDate, String clockInTime, String clockOutDate,
                                         String clockOutTime, String action, String dateTime) {
        ContentValues values = new ContentValues();
        values.put("transaction_id", "");
        values.put("username", username);
        values.put("name", name);
        values.put("clock_in_date", clockInDate);
        values.put("clock_in_time", clockInTime);
        values.put("clock_out_date", clockOutDate);
        values.put("clock_out_time", clockOutTime);
        values.put("action", action);
        values.put("date_time", dateTime);
        // NEW_RECORD marks the row for getTimeCardsLogs to pick up for upload.
        values.put("sync_status", com.norvenex.models.DataSyncStatus.NEW_RECORD);
        getWritableDatabase().insert("time_card_logs", null, values);
    }

    /**
     * Closes the user's open clock-in; the row is uploaded again as an update.
     */
    public void updateCustomerTimeCardsLogs(String username, String date, String time) {
        ContentValues values = new ContentValues();
        values.put("clock_out_date", date);
        values.put("clock_out_time", time);
        values.put("action", "UPDATE");
        values.put("sync_status", com.norvenex.models.DataSyncStatus.NEW_RECORD);
        // Every open clock-in of the user is closed, in case there is more than one.
        getWritableDatabase().update("time_card_logs", values, "username = ? AND clock_in_date != '' AND clock_out_date = ''",
                new String[]{username});
    }

    /**
     * Time card rows in the given sync statuses, each as a map of its columns.
     */
    public java.util.ArrayList<HashMap<String, String>> getTimeCardsLogs(int[] syncStatuses) {
        java.util.ArrayList<HashMap<String, String>> rows = new java.util.ArrayList<>();
        // Results are grouped in the order of syncStatuses, then by id within each status. Every
        // column value comes back as a string.
        for (int status : syncStatuses) {
            try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM time_card_logs WHERE sync_status = ? ORDER BY id",
                    new String[]{String.valueOf(status)})) {
                while (c.moveToNext()) {
                    HashMap<String, String> row = new HashMap<>();
                    for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    public void updateTimeCardsLog(String id, String transactionId, int syncStatus) {
        ContentValues values = new ContentValues();
        values.put("transaction_id", transactionId);
        values.put("sync_status", syncStatus);
        // After an upload, the server's transaction id and the new status are stored by row id.
        getWritableDatabase().update("time_card_logs", values, "id = ?", new String[]{id});
        Log.d(TAG, "time card " + id + " -> " + syncStatus);
    }

    /**
     * Keeps the card terminal's answer to a payment of the invoice.
     */
    public void addWalleePayment(String mainInvoiceNumber, String transactionId, String amount, String userName, String trxResult, String answer) {
        // Keeps the raw answer next to its result code. date_time is filled by its
        // CURRENT_TIMESTAMP default, which SQLite gives in UTC.
        getWritableDatabase().execSQL("INSERT INTO wallee_payment (main_invoice_number, transaction_id, amount, user_name, trx_result, answer) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{mainInvoiceNumber, transactionId, amount, userName, trxResult, answer});
    }

    /**
     * The unit price of the product with this code or barcode; 0 when there is none.
     */
    public double getProductPrice(String productCode) {
        // sum() gives 0 when nothing matches. If one product's code and another's barcode both
        // match, the first row SQLite returns wins.
        return sum("SELECT price FROM product WHERE code = ? OR barcode = ?", productCode, productCode);
    }

    /** Saves a printer row. */
    public void addPrinter(com.norvenex.adapter.ExternalPrinterAdapter p) {
        ContentValues values = new ContentValues();
        values.put("printer_type", p.printerType);
        values.put("connection_method", p.getPrinterConnectionMethod());
        values.put("device_address", p.deviceAddress);
        values.put("device_id", p.deviceId);
        values.put("text_or_graphic", p.textOrGraphic);
        values.put("styled_header_receipt", p.isStyledHeaderReceiptEnable);
        values.put("styled_kot", p.isStyledKOTEnable);
        values.put("printing_method", p.printingMethod);
        values.put("paper_size", p.paperSize);
        // getReceiptPrinter reads these columns back by name in its own select list, so a new
        // column must be added in both places.
        getWritableDatabase().insert("printer", null, values);
    }

    /**
     * The receipt printer (the first printer row of type Constant.receipts_printer), or null when none is set.
     */
    public com.norvenex.adapter.ExternalPrinterAdapter getReceiptPrinter() {
        // ORDER BY id LIMIT 1 picks the earliest-added receipt printer when several exist.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT connection_method, device_address, device_id, text_or_graphic, styled_header_receipt, "
                + "styled_kot, printing_method, paper_size FROM printer WHERE printer_type = ? ORDER BY id LIMIT 1",
                new String[]{String.valueOf(Constant.receipts_printer)})) {
            if (!c.moveToFirst()) return null;
            // printer_type is not read back; the query has already filtered on it, so the constant
            // is passed instead.
            com.norvenex.adapter.ExternalPrinterAdapter p = new com.norvenex.adapter.ExternalPrinterAdapter(Constant.receipts_printer, c.getString(0), c.getString(1));
            p.deviceId = c.getInt(2);
            p.textOrGraphic = c.getInt(3);
            p.isStyledHeaderReceiptEnable = c.getInt(4);
            p.isStyledKOTEnable = c.getInt(5);
            p.printingMethod = c.getInt(6);
            p.paperSize = c.getInt(7);
            return p;
        }
    }

    /** The employee with this id; its name is "" when there is none. */
    public com.norvenex.models.Employee getEmploye(String employeeId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT name FROM employee WHERE id = ?", new String[]{employeeId})) {
            // Never null: an unknown id still yields an Employee carrying that id and an empty
            // name.
            return new com.norvenex.models.Employee(employeeId, c.moveToFirst() ? c.getString(0) : "");
        }
    }

    private java.util.ArrayList<com.norvenex.models.OpenBillReceipt> openBills(String where, String... args) {
        java.util.ArrayList<com.norvenex.models.OpenBillReceipt> bills = new java.util.ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // where is spliced into the SQL text, while its values go through args. Each bill's items
        // are loaded with a second query on the same connection.
        try (Cursor c = db.rawQuery("SELECT main_invoice_number, bill_type, data_table, channel_code, employee_id FROM open_bill WHERE "
                + where + " ORDER BY main_invoice_number", args)) {
            while (c.moveToNext()) {
                com.norvenex.models.OpenBillReceipt bill = new com.norvenex.models.OpenBillReceipt(c.getString(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4));
                try (Cursor i = db.rawQuery("SELECT product_code, name, qty, price FROM open_bill_item WHERE main_invoice_number = ?", new String[]{c.getString(0)})) {
                    while (i.moveToNext()) bill.getItems().add(new com.norvenex.models.Receipt1.CartItem(i.getString(0), i.getString(1), i.getDouble(2), i.getDouble(3)));
                }
                bills.add(bill);
            }
        }
        return bills;
    }

    /** The open bills, rejected e-commerce orders left out. */
    public java.util.ArrayList<com.norvenex.models.OpenBillReceipt> getOpenBills() {
        return openBills("order_status <> ?", "REJECTED");
    }

    /** The customer order (or else the other open bill) with this number; null when there is none. */
    public com.norvenex.models.OpenBillReceipt getOpenBill(String mainInvoiceNumber, boolean customerOrder) {
        // In SQLite (bill_type = 'CO') evaluates to 1 or 0 and is compared with the flag cast to
        // an integer. So true matches only 'CO' bills, and false matches every other type.
        java.util.ArrayList<com.norvenex.models.OpenBillReceipt> bills = openBills("main_invoice_number = ? AND (bill_type = 'CO') = CAST(? AS INTEGER)",
                mainInvoiceNumber, customerOrder ? "1" : "0");
        return bills.isEmpty() ? null : bills.get(0);
    }

    public void deleteOpenBill(String mainInvoiceNumber) {
        // Items are deleted before their bill. Each delete is its own statement.
        getWritableDatabase().delete("open_bill_item", "main_invoice_number = ?", new String[]{mainInvoiceNumber});
        getWritableDatabase().delete("open_bill", "main_invoice_number = ?", new String[]{mainInvoiceNumber});
    }

    /** Keeps an e-commerce order's new status (an accepted one moves to data table 1) for upload. */
    public void setEComOrderStatus(String mainInvoiceNumber, String status, String comment) {
        // status_sync 0 queues the row for getEComOrderStatusesToUpload. The CASE moves only
        // ACCEPTED orders to data table 1; any other status keeps its table. status is bound
        // twice, once to set it and once to test it.
        getWritableDatabase().execSQL("UPDATE open_bill SET order_status = ?, comment = ?, status_sync = 0, data_table = CASE WHEN ? = 'ACCEPTED' THEN 1 ELSE data_table END "
                + "WHERE main_invoice_number = ?", new Object[]{status, comment, status, mainInvoiceNumber});
    }

    /** E-commerce order statuses not uploaded yet: {number, channel code, status, comment}. */
    public java.util.ArrayList<String[]> getEComOrderStatusesToUpload() {
        java.util.ArrayList<String[]> rows = new java.util.ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT main_invoice_number, channel_code, order_status, comment FROM open_bill WHERE status_sync = 0", null)) {
            while (c.moveToNext()) rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
        }
        return rows;
    }

    public void setEComOrderStatusUploaded(String mainInvoiceNumber) {
        // Resets the flag to 1, taking the row out of getEComOrderStatusesToUpload.
        getWritableDatabase().execSQL("UPDATE open_bill SET status_sync = 1 WHERE main_invoice_number = ?", new Object[]{mainInvoiceNumber});
    }

    // ---- Payment (PaymentDialog): payment rows of the receipt being paid, options, gateways, credit notes, currencies, sales ----

    /** Processing type of advance payments (PaymentDialog.CUSTOMER_ORDER_ADVANCE). */
    private static final String ADVANCE = "9";
    /**
     * The column order is fixed by the indexes payments() reads.
     */
    private static final String TEMP_ROWS = "SELECT id, payment_name, amount, balance, reference, surcharge_commit, is_advance FROM payment_temp";
    /**
     * The column order is fixed by the indexes options() reads.
     */
    private static final String OPTIONS = "SELECT payment_method, cash_rounding_enable, interval_id, rule_id, rounding_payment_type, surcharge FROM payment_option";

    /**
     * The columns are read by position: id, name, amount, balance, reference, surcharge, advance
     * flag. Any query passed in must select them in that order.
     */
    private java.util.ArrayList<com.norvenex.adapter.PaymentAdapter> payments(String sql, String... args) {
        java.util.ArrayList<com.norvenex.adapter.PaymentAdapter> list = new java.util.ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                com.norvenex.adapter.PaymentAdapter p = new com.norvenex.adapter.PaymentAdapter(c.getString(0), c.getString(1), c.getDouble(2), c.getDouble(3), c.getString(4));
                p.defaultSurchargeValue = c.getDouble(5);
                p.isAdvance = c.getInt(6) == 1;
                list.add(p);
            }
        }
        return list;
    }

    private double sum(String sql, String... args) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            // No row gives 0. The callers' TOTAL() returns 0.0 rather than NULL for no matches, so
            // an empty table also gives 0.
            return c.moveToFirst() ? c.getDouble(0) : 0;
        }
    }

    private boolean exists(String where, String... args) {
        // Counts rows of payment_temp only; a null where counts every row.
        return android.database.DatabaseUtils.queryNumEntries(getReadableDatabase(), "payment_temp", where, args) > 0;
    }

    private void deleteTemp(String where, String... args) {
        getWritableDatabase().delete("payment_temp", where, args);
    }

    /**
     * Adds a payment row; the flags mark rounding, surcharge (linked to parentPaymentId) and advance
     * rows, roundFlag 1 automatic and 2 manual rounding. Returns the row's id.
     */
    public String addPayment(String paymentName, double amount, double balance, String reference, int isRound, int isSurcharge, int isAdvance,
                             String pgCode, double surchargeCommit, String selectedPaymentMethod, String parentPaymentId, int roundFlag) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("INSERT INTO payment_temp (payment_name, amount, balance, reference, is_round, is_surcharge, is_advance, pg_code, surcharge_commit, "
                        + "selected_method, parent_id, round_flag) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{paymentName, amount, balance, reference, isRound, isSurcharge, isAdvance, pgCode, surchargeCommit, selectedPaymentMethod, parentPaymentId, roundFlag});
        // last_insert_rowid() is per connection. getWritableDatabase returns the helper's cached
        // connection, so this reads the id of the insert just made.
        return String.valueOf(android.database.DatabaseUtils.longForQuery(db, "SELECT last_insert_rowid()", null));
    }

    public void addAdvancePaymentTemp(String type, double amount, double balance, String reference, int isAdvance) {
        // Advance rows are neither rounding nor surcharge rows and have no gateway. Their parent
        // id is "-1" and their round flag -1, so the round_flag deletes leave them alone.
        addPayment(type, amount, balance, reference, 0, 0, isAdvance, "", 0.00, type, "-1", -1);
    }

    public double getPaymentTempTotal() {
        // All rows count, including rounding, surcharge and advance rows. For example, rows of 50,
        // 0.03 and 1.50 give 51.53.
        return sum("SELECT TOTAL(amount) FROM payment_temp");
    }

    public double getCashRoundValue() {
        // Rounding rows can be negative, so this total may be below zero.
        return sum("SELECT TOTAL(amount) FROM payment_temp WHERE is_round = 1");
    }

    /** Payment rows the cashier sees and may delete: all but rounding and surcharge rows. */
    public java.util.ArrayList<com.norvenex.adapter.PaymentAdapter> getTempPaymentListForPayment() {
        // Sorting by id lists the rows in the order they were added.
        return payments(TEMP_ROWS + " WHERE is_round = 0 AND is_surcharge = 0 ORDER BY id");
    }

    public java.util.ArrayList<com.norvenex.adapter.PaymentAdapter> getTempPaymentListForPrint() {
        return payments(TEMP_ROWS + " ORDER BY id");
    }

    public void deletePaymentById(String id) {
        deleteTemp("id = ?", id);
    }

    /** Deletes the surcharge rows of a payment; returns their total. */
    public double deleteSurchargePayment(String parentId) {
        // The total is read before the delete, because afterwards it can no longer be summed.
        double total = sum("SELECT TOTAL(amount) FROM payment_temp WHERE is_surcharge = 1 AND parent_id = ?", parentId);
        deleteTemp("is_surcharge = 1 AND parent_id = ?", parentId);
        return total;
    }

    public void deletePaymentTempDataByName(String paymentName) {
        deleteTemp("payment_name = ?", paymentName);
    }

    public void deletePaymentTempAutoCashRoundData() {
        // Round flag 1 marks automatic rounding rows; manual ones (2) survive.
        deleteTemp("round_flag = 1");
    }

    public void deletePaymentTempManualCashRoundData() {
        // Removes only the rows with round flag 2.
        deleteTemp("round_flag = 2");
    }

    public boolean checkManualRoundApply() {
        return exists("round_flag = 2");
    }

    public void deletePaymentTempDataWithoutAdvance() {
        // Rows with is_advance 1 stay in place.
        deleteTemp("is_advance = 0");
    }

    /** Clears every payment row, advances too, once the payment is left or finished. */
    public void deletePaymentTempData() {
        // A delete with a null where removes every row.
        deleteTemp(null);
    }

    public boolean checkPayMethodExist(String paymentMethod) {
        return exists("payment_name = ?", paymentMethod);
    }

    /** Whether this credit note already pays a row of the receipt. */
    public boolean checkPayMethod(String creditNoteId) {
        // A credit note row stores the note id in reference. Matching on both name and reference
        // lets the caller refuse the same note twice.
        return exists("payment_name = ? AND reference = ?", com.norvenex.models.PaymentMethod.creditNotePayment, creditNoteId);
    }

    /** Whether a payment went through a payment gateway (it cannot be undone here). */
    public boolean checkPaymentGatewayPaymentEnable() {
        // Advance rows store "" as pg_code and are not counted. A NULL pg_code would not count
        // either.
        return exists("pg_code != ''");
    }

    public boolean checkVoucherPaymentEnable() {
        return exists("payment_name = ?", com.norvenex.models.PaymentMethod.voucher);
    }

    private java.util.List<com.norvenex.models.PaymentOptionModel> options(String sql, String... args) {
        java.util.List<com.norvenex.models.PaymentOptionModel> list = new java.util.ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(new com.norvenex.models.PaymentOptionModel(c.getString(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getString(4), c.getDouble(5)));
            }
        }
        return list;
    }

    /** The payment options in their order; advance payments cannot be on credit. */
    public java.util.List<com.norvenex.models.PaymentOptionModel> getPaymentOptionList(boolean isAdvance) {
        // When isAdvance is false the filter compares with "", which only excludes options with an
        // empty method name.
        return options(OPTIONS + " WHERE payment_method != ? ORDER BY id", isAdvance ? com.norvenex.models.PaymentMethod.creditPayment : "");
    }

    /** The payment option of a method, or null when there is none. */
    public com.norvenex.models.PaymentOptionModel getPaymentOptionCashDetails(String paymentMethod) {
        java.util.List<com.norvenex.models.PaymentOptionModel> list = options(OPTIONS + " WHERE payment_method = ?", paymentMethod);
        // If a method has several option rows, the first one returned wins.
        return list.isEmpty() ? null : list.get(0);
    }

    private java.util.List<com.norvenex.models.PaymentGateway> gateways(String sql, String... args) {
        java.util.List<com.norvenex.models.PaymentGateway> list = new java.util.ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                com.norvenex.models.PaymentGateway pg = new com.norvenex.models.PaymentGateway();
                pg.pgCode = c.getString(0);
                pg.pgName = c.getString(1);
                list.add(pg);
            }
        }
        return list;
    }

    public java.util.List<com.norvenex.models.PaymentGateway> getEnablePaymentGateways() {
        return gateways("SELECT pg_code, pg_name FROM payment_gateway WHERE enable = 1");
    }

    /** The enabled gateways of a payment method ("Card" for card payments). */
    public java.util.List<com.norvenex.models.PaymentGateway> getPaymentGateways(String paymentMethod) {
        // The card method is stored as "Card"; CommonMethod.convertCreditCardToCard maps it.
        return gateways("SELECT pg_code, pg_name FROM payment_gateway WHERE enable = 1 AND payment_method = ?", paymentMethod);
    }

    /** The enabled credit note's value; 0 when it is unknown or used. */
    public double getCreditNoteValue(String creditNoteId) {
        // sum() turns an unknown or used note into 0, so a result of 0 cannot be told apart from a
        // note worth 0.
        return sum("SELECT value FROM credit_note WHERE credit_note_id = ? AND is_finish = 0", creditNoteId);
    }

    public void updateCreditNoteIsFinish(String creditNoteId, int receiptProcessingType, String mainInvoiceNumber, String advanceNumber) {
        // Unlike saveSale, this also records the advance number.
        getWritableDatabase().execSQL("UPDATE credit_note SET is_finish = 1, receipt_processing_type = ?, main_invoice_number = ?, advance_number = ? WHERE credit_note_id = ?",
                new Object[]{receiptProcessingType, mainInvoiceNumber, advanceNumber, creditNoteId});
    }

    public java.util.ArrayList<com.norvenex.adapter.AlternativeCurrencyAdapter> getEnabledAlternativeCurrency() {
        java.util.ArrayList<com.norvenex.adapter.AlternativeCurrencyAdapter> list = new java.util.ArrayList<>();
        // Sorted by currency code.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT code, value FROM currency WHERE enable = 1 ORDER BY code", null)) {
            while (c.moveToNext()) list.add(new com.norvenex.adapter.AlternativeCurrencyAdapter(c.getString(0), c.getDouble(1)));
        }
        return list;
    }

    /** The advance payments saved for an invoice. */
    public java.util.ArrayList<com.norvenex.adapter.PaymentAdapter> getAdvancePaymentDataByMainInvoiceNumber(String mainInvoiceNumber) {
        // sale_payment has no id column, so the SQLite rowid serves as the id. The constants 0 and
        // 1 fill the surcharge and is_advance positions that payments() reads.
        return payments("SELECT rowid, payment_name, amount, balance, reference, 0, 1 FROM sale_payment WHERE main_invoice_number = ? AND processing_type = ?",
                mainInvoiceNumber, ADVANCE);
    }

    public double getAdvancePaymentTotal(String mainInvoiceNumber) {
        // Only rows saved with the advance processing type count. TOTAL gives 0 when there are
        // none.
        return sum("SELECT TOTAL(amount) FROM sale_payment WHERE main_invoice_number = ? AND processing_type = ?",
                mainInvoiceNumber, ADVANCE);
    }

    /**
     * Saves the receipt being paid as a sale with its payment rows (the total is theirs), marks its
     * credit notes used and takes its redeemed points off the customer.
     */
    public void saveSale(String mainInvoiceNumber, int processingType, String customerId, String dateTime) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // An INSERT with an aggregate SELECT always adds exactly one row. With an empty
            // payment_temp, the sale's total is 0.
            db.execSQL("INSERT INTO sale SELECT ?, ?, ?, TOTAL(amount), ? FROM payment_temp", new Object[]{mainInvoiceNumber, processingType, customerId, dateTime});
            // Points paid are taken off the customer's balance; with no points row, TOTAL gives 0
            // and nothing changes. For example, 120 points less a 20-point payment leaves 100.
            db.execSQL("UPDATE customer SET loyalty_points = loyalty_points - (SELECT TOTAL(amount) FROM payment_temp WHERE payment_name = ?) WHERE customer_id = ?",
                    new Object[]{com.norvenex.models.PaymentMethod.pointsPayment, customerId});
            // Rows are copied in id order, so the saved payments keep the order they were added
            // in.
            db.execSQL("INSERT INTO sale_payment SELECT ?, ?, payment_name, amount, balance, reference, pg_code FROM payment_temp ORDER BY id", new Object[]{mainInvoiceNumber, processingType});
            // Every credit note named in a payment row is marked used. advance_number is left
            // untouched.
            db.execSQL("UPDATE credit_note SET is_finish = 1, receipt_processing_type = ?, main_invoice_number = ? WHERE credit_note_id IN "
                    + "(SELECT reference FROM payment_temp WHERE payment_name = ?)", new Object[]{processingType, mainInvoiceNumber, com.norvenex.models.PaymentMethod.creditNotePayment});
            // Either all four statements commit or none does. payment_temp is not cleared here;
            // deletePaymentTempData does that.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
