/*
 * Robolectric tests that drive ActivityInsertPin through its digit views against a
 * BackOfficeServer whose base URL is stored as SERVER_URL. Each test then checks the started
 * activity, the database rows and what reached the server. The helpers click digits, read the next
 * started activity, run SQL on the same DataBase and idle the main looper while background work
 * finishes. Each test builds fresh activities and reads the server's users, alerts and time cards.
 */
package com.norvenex.activity;

import com.norvenex.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.norvenex.api.apiCaller.TimeCardTransactionIdApiCaller;
import com.norvenex.fragments.modelClass.SharedPref;
import com.norvenex.job.FirebasePushService;
import com.norvenex.job.UploadTimeCardsClockingLogs;
import com.norvenex.models.DataSyncStatus;
import com.norvenex.util.DataBase;
import com.norvenex.util.ProfileData;
import com.smartsell.sale.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import salesplay.shreyans.MainActivity;
import standin.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityInsertPinTest {

    private BackOfficeServer server;
    private DataBase db;

    @Before
    public void setUp() throws Exception {
        server = new BackOfficeServer(0);
        // the server knows the device's users, so a refresh from an earlier push keeps them
        server.users.put("admin", new String[]{"Admin", "1234"});
        server.users.put("jane", new String[]{"Jane", "5678"});
        // The tests count on the activity seeing rows written through this database of
        // Robolectric's application.
        db = new DataBase(RuntimeEnvironment.getApplication());
        // Points the app's server calls at the test server through the setting that
        // UserFunction.baseURL reads.
        db.setSetting("SERVER_URL", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * After 250 rounds of 20 ms the wait gives up, and the assertion then fails the test instead
     * of letting it go on.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        Waits.idleUntil(condition);
        assertTrue(condition.getAsBoolean());
    }

    private void sql(String sql, Object... args) {
        db.getWritableDatabase().execSQL(sql, args);
    }

    /**
     * Reads column 0 of the first row, so the query must return a row, as COUNT(*) does.
     */
    private int count(String sql, String... args) {
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Each character picks a view by its digit, so "12" clicks one then two; a non-digit would
     * index outside the array.
     */
    private static void type(ActivityInsertPin a, String digits) {
        int[] ids = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char c : digits.toCharArray()) a.findViewById(ids[c - '0']).performClick();
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so a second call after a
     * single start gives null.
     */
    private static String startedActivity(ActivityInsertPin a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void pinLogsInAndOpensMainActivity() {
        ActivityInsertPin a = Robolectric.buildActivity(ActivityInsertPin.class).setup().get();
        // An earlier login left flagged, which the new login must unflag.
        sql("INSERT INTO login_log (app_id, user_id, login_time, flag) VALUES (?, ?, ?, 1)", "DEVICE-1", "old", "2026-01-01 10:00:00");
        EditText display = a.findViewById(R.id.edt_display);
        type(a, "12");
        // Clear drops the last digit, leaving "1", so the PIN entered below is 1234.
        a.findViewById(R.id.clear).performClick();
        assertEquals("1", display.getText().toString());
        type(a, "234");
        assertEquals(MainActivity.class.getName(), startedActivity(a));
        assertTrue(a.isFinishing());
        assertEquals("admin", SharedPref.getLoggedUser(a));
        assertEquals("admin", ProfileData.getInstance().getLoggedUser());
        // Admin's login is flagged once, and the old row no longer is.
        assertEquals(1, count("SELECT COUNT(*) FROM login_log WHERE flag = 1 AND user_id = ?", "admin"));
        assertEquals(0, count("SELECT COUNT(*) FROM login_log WHERE flag = 1 AND user_id = ?", "old"));
    }

    @Test
    public void wrongPinShowsInvalidAndClears() {
        ActivityInsertPin a = Robolectric.buildActivity(ActivityInsertPin.class).setup().get();
        type(a, "9999");
        TextView label = a.findViewById(R.id.label);
        assertEquals(a.getString(R.string.pin_insert_invalid_pin), label.getText().toString());
        assertNull(startedActivity(a));
        // The reset after a wrong PIN must happen within 2.1 s of looper time.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("", ((EditText) a.findViewById(R.id.edt_display)).getText().toString());
        assertEquals(a.getString(R.string.pin_insert_enter_pin), label.getText().toString());
    }

    @Test
    public void loginAlertGoesBySmsOrEmail() throws Exception {
        // The SMS path needs the messaging feature; the sms_alert row turns the login alert on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        // a device with a SIM: the default SMS manager has a subscription
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
        sql("INSERT INTO sms_alert (name, status) VALUES (?, 1)", "Log in Alert");
        db.setSetting("ALERT_TYPE", "SMS");
        db.setSetting("ALERT", "+15550100");
        ActivityInsertPin a = Robolectric.buildActivity(ActivityInsertPin.class).setup().get();
        // The SMS is checked with no idling, so it is sent before the click returns; the email
        // below goes through the server, hence the wait.
        type(a, "1234");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull(sms);
        assertEquals("+15550100", sms.getDestinationAddress());
        assertTrue(sms.getText().contains("Cashier:admin"));

        // A second activity, with the alert type switched to email, must post to the server with
        // the configured address and the user's display name.
        db.setSetting("ALERT_TYPE", "EMAIL");
        db.setSetting("ALERT_EMAIL", "owner@example.com");
        ActivityInsertPin b = Robolectric.buildActivity(ActivityInsertPin.class).setup().get();
        type(b, "1234");
        waitFor(() -> server.alerts.size() == 1);
        assertEquals("owner@example.com", server.alerts.get(0).get("customer_email"));
        assertEquals("Admin", server.alerts.get(0).get("user_name"));
    }

    @Test
    public void expiredSubscriptionRefusesNonAdmin() {
        // Jane has no subscription row, while admin logs in elsewhere without one.
        sql("INSERT INTO system_user (username, name, pin) VALUES (?, ?, ?)", "jane", "Jane", "5678");
        ActivityInsertPin a = Robolectric.buildActivity(ActivityInsertPin.class).setup().get();
        type(a, "5678");
        assertEquals(a.getString(R.string.pin_insert_subscription_expired), ShadowToast.getTextOfLatestToast());
        assertNull(startedActivity(a));
        assertFalse(a.isFinishing());

        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(new java.util.Date());
        // A subscription ending today still admits her, so the end date counts as valid.
        sql("INSERT INTO subscription (user_id, start_date, end_date, status) VALUES (?, ?, ?, 1)", "jane", "2000-01-01", today);
        ActivityInsertPin b = Robolectric.buildActivity(ActivityInsertPin.class).setup().get();
        type(b, "5678");
        assertEquals(MainActivity.class.getName(), startedActivity(b));
    }

    @Test
    public void timeClockInThenOut() throws Exception {
        // The feature row inserted here is what the visibility check below expects to show
        // buttonTimeClock.
        sql("INSERT INTO feature (feature_id, enable) VALUES (?, 1)", "16");
        sql("INSERT INTO system_user (username, name, pin) VALUES (?, ?, ?)", "jane", "Jane", "5678");
        ActivityInsertPin a = Robolectric.buildActivity(ActivityInsertPin.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonTimeClock).getVisibility());
        // clocked in without a subscription: the login is refused, and Back brings the pad back
        a.findViewById(R.id.buttonTimeClock).performClick();
        type(a, "5678");
        a.findViewById(R.id.buttonClockIn).performClick();
        // Jane's clock-in is recorded and uploaded even though her login is then refused.
        a.findViewById(R.id.buttonGoToPos).performClick();
        assertTrue(db.isAlreadyAddedClockInExist("jane"));
        waitFor(() -> server.timeCards.size() == 1);
        assertEquals(a.getString(R.string.pin_insert_subscription_expired), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.back).performClick();
        a.findViewById(R.id.buttonTimeClock).performClick();
        type(a, "1234");
        assertTrue(a.findViewById(R.id.buttonClockIn).isEnabled());
        a.findViewById(R.id.buttonClockIn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutTimeClock).getVisibility());
        assertTrue(a.findViewById(R.id.buttonGoToPos).isEnabled());
        // The status text starts with the name of the user who clocked in.
        assertTrue(((TextView) a.findViewById(R.id.textViewUserWithStatus)).getText().toString().startsWith("admin"));
        a.findViewById(R.id.buttonGoToPos).performClick();
        assertTrue(db.isAlreadyAddedClockInExist("admin"));
        assertEquals(MainActivity.class.getName(), startedActivity(a));

        ActivityInsertPin b = Robolectric.buildActivity(ActivityInsertPin.class).setup().get();
        b.findViewById(R.id.buttonTimeClock).performClick();
        type(b, "1234");
        b.findViewById(R.id.buttonClockIn).performClick();
        // Clocking in while already clocked in raises a warning, and its OK empties the pad.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(b.getString(R.string.pin_insert_already_clock_in_warning), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", ((EditText) b.findViewById(R.id.edt_display)).getText().toString());
        type(b, "1234");
        // Clocking out clears the open clock-in and stamps the clock-out date. It stays on the pad
        // instead of starting MainActivity and uploads a second card.
        b.findViewById(R.id.buttonClockOut).performClick();
        b.findViewById(R.id.buttonGoToPos).performClick();
        assertFalse(db.isAlreadyAddedClockInExist("admin"));
        assertEquals(1, count("SELECT COUNT(*) FROM time_card_logs WHERE username = ? AND clock_out_date != ''", "admin"));
        assertNull(startedActivity(b));
        assertEquals(View.VISIBLE, b.findViewById(R.id.linearLayoutPin).getVisibility());
        waitFor(() -> server.timeCards.size() == 2);
    }

    @Test
    public void timeCardUploadMarksTakenAndRefusedRows() throws Exception {
        // Two rows; row 2 gets a foreign id and the failed status before any upload.
        db.addCustomerTimeCardsLogs("admin", "Admin", "2026-12-01", "09:00:00", "", "", "CREATE", "2026-12-01 09:00:00");
        db.addCustomerTimeCardsLogs("jane", "Jane", "2026-12-01", "09:05:00", "", "", "CREATE", "2026-12-01 09:05:00");
        db.updateTimeCardsLog("2", "FOREIGN-1", DataSyncStatus.UPLOAD_FAILED_RECORD);
        int[] statuses = {DataSyncStatus.NEW_RECORD, DataSyncStatus.UPLOAD_FAILED_RECORD};
        // Constructing the uploader starts the upload; because the failed status is in statuses,
        // row 2 is sent again too.
        new UploadTimeCardsClockingLogs("DEVICE-1", "1", db, "1.0", statuses);
        // Row 1 ends uploaded, the server holds one card, and row 2 keeps its failed status.
        waitFor(() -> count("SELECT COUNT(*) FROM time_card_logs WHERE sync_status = ?", String.valueOf(DataSyncStatus.UPLOADED_RECORD)) == 1);
        assertEquals(1, server.timeCards.size());
        assertEquals(1, count("SELECT COUNT(*) FROM time_card_logs WHERE id = 2 AND sync_status = ?", String.valueOf(DataSyncStatus.UPLOAD_FAILED_RECORD)));

        // With the server gone, the new row moves from new to failed, which makes two failed rows.
        server.stop();
        db.addCustomerTimeCardsLogs("admin", "Admin", "2026-12-02", "09:00:00", "", "", "CREATE", "2026-12-02 09:00:00");
        new UploadTimeCardsClockingLogs("DEVICE-1", "1", db, "1.0", statuses);
        // There is no condition to wait on, so the test sleeps while the attempt ends and then
        // runs the main-thread work it posted.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, count("SELECT COUNT(*) FROM time_card_logs WHERE sync_status = ?", String.valueOf(DataSyncStatus.NEW_RECORD)));
        assertEquals(2, count("SELECT COUNT(*) FROM time_card_logs WHERE sync_status = ?", String.valueOf(DataSyncStatus.UPLOAD_FAILED_RECORD)));

        // the id request fails, then gets an answer without ids: each time the caller hears of it
        final List<List<String>> answers = new ArrayList<>();
        // Each run builds a new caller, and constructing it is enough to send the request.
        Runnable askForId = () -> new TimeCardTransactionIdApiCaller("DEVICE-1", "1", "1.0", 1) {
            @Override
            public void onResponse(List<String> uniqueIds) {
                answers.add(uniqueIds);
            }
        };
        askForId.run();
        waitFor(() -> answers.size() == 1);
        HttpServer malformed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        malformed.createContext("/", exchange -> {
            // The length 2 matches the two bytes of the body written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        malformed.start();
        // Ends in a slash, like the base URL the app builds paths on.
        db.setSetting("SERVER_URL", "http://127.0.0.1:" + malformed.getAddress().getPort() + "/");
        askForId.run();
        waitFor(() -> answers.size() == 2);
        malformed.stop(0);
        // Both the failed request and the answer without ids reach onResponse with an empty list.
        assertEquals("[[], []]", answers.toString());
    }

    @Test
    public void pushRefreshesUsers() throws Exception {
        // The server now has a new PIN for admin and a new user bob, who has a subscription row on
        // the device.
        server.users.put("admin", new String[]{"Admin", "2468"});
        server.users.put("bob", new String[]{"Bob", "4321"});
        sql("INSERT INTO subscription (user_id, start_date, end_date, status) VALUES (?, ?, ?, 1)", "bob", "2000-01-01", "2999-12-31");
        // The pad is opened before the push, so it must see users added after it started.
        ActivityInsertPin a = Robolectric.buildActivity(ActivityInsertPin.class).setup().get();
        // the push service's part: build the receiver and hand it a message
        Bundle data = new Bundle();
        data.putString("action", "USER_UPDATE");
        // The message goes straight to the service's onMessageReceived with action USER_UPDATE.
        Robolectric.buildService(FirebasePushService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // The refresh runs in the background; bob's name appearing in the table shows it has
        // landed.
        waitFor(() -> "Bob".equals(db.getName("bob")));
        assertEquals(1, count("SELECT COUNT(*) FROM system_user WHERE username = 'admin' AND pin = ?", "2468"));
        type(a, "4321");
        assertEquals(MainActivity.class.getName(), startedActivity(a));
        // Bob's PIN works on the already open pad, and he becomes the logged user.
        assertEquals("bob", SharedPref.getLoggedUser(a));
    }
}
