/*
 * Drives HomeFragment inside MainActivity through its barcode field and reads the outcome back
 * from the cart list, the total label, alert dialogs and toasts. Each test starts from a cleared
 * cart plus four products written straight into the database. Cheese and Ham have empty barcodes,
 * and Bacon's barcode equals Ham's code, so an embedded code of 00077 matches two products. The
 * scan helper types a code and fires the IME Done action, then idles the main looper so the lookup
 * finishes before any assertion.
 */
package com.norvenex.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvenex.models.Receipt1;
import com.norvenex.util.BarcodeValidator;
import com.norvenex.util.Constant;
import com.norvenex.util.DataBase;
import com.smartsell.sale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import salesplay.shreyans.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MainActivity activity;
    private HomeFragment home;
    private EditText barcode;
    private DataBase db;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is looked up in the container of the built activity, so it is the instance
        // actually on screen.
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Clears the cart before the inserts, so the cart counts below include only what each test
        // scans.
        home.clearCart();
        barcode = activity.findViewById(R.id.barcode);
        db = DataBase.getInstance();
        product("P1", "Milk", "4791234567890", 2.5);
        product("00042", "Cheese", "", 4);
        product("00077", "Ham", "", 3);
        product("P9", "Bacon", "00077", 5);
    }

    /**
     * Writes only code, name, barcode and price, leaving every other column at its table default.
     */
    private void product(String code, String name, String barcode, double price) {
        db.getWritableDatabase().execSQL("INSERT INTO product (code, name, barcode, price) VALUES (?, ?, ?, ?)",
                new Object[]{code, name, barcode, price});
    }

    private void scan(String text) {
        barcode.setText(text);
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the cart from the list adapter rather than from the fragment, so the test checks what
     * the screen shows; each item is cast to Receipt1.CartItem.
     */
    private List<Receipt1.CartItem> cart() {
        ListView list = activity.findViewById(R.id.cart);
        List<Receipt1.CartItem> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((Receipt1.CartItem) list.getAdapter().getItem(i));
        return items;
    }

    private String total() {
        return ((TextView) activity.findViewById(R.id.total)).getText().toString();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void exactBarcodeAddsOneAndClearCartEmpties() {
        barcode.setText("4791234567890");
        // Sends a hardware Enter key down and up instead of the IME action, so this path must also
        // trigger the lookup.
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, cart().size());
        assertEquals("P1", cart().get(0).productCode);
        assertEquals(1, cart().get(0).qty, 0);
        assertEquals("Total: 2.50", total());
        // A successful scan empties the field, ready for the next code.
        assertEquals("", barcode.getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Clearing resets both the list and the total label.
        home.clearCart();
        assertEquals(0, cart().size());
        assertEquals("Total: 0.00", total());
    }

    @Test
    public void weightEmbeddedBarcodeIsCutIntoSegments() {
        // Turns the weight-embedded feature on; without this row the same code is rejected, as the
        // next test shows.
        db.getWritableDatabase().execSQL("INSERT INTO feature (feature_id, enable) VALUES (?, 1)", new Object[]{Constant.featureWeightEmbedded});
        // default layout 2+5+0+2+3+1: prefix 21, code 00042, weight 01.250, checksum 5
        scan("2100042012505");
        // Weight 01.250 gives qty 1.25, and 1.25 × 4 = 5.00.
        assertEquals("00042", cart().get(0).productCode);
        assertEquals(1.25, cart().get(0).qty, 1e-9);
        assertEquals("Total: 5.00", total());
        // price type, layout 1+5+1+3+2+1: price 010.00 of a 4.00 product is 2.5 of it
        String[][] layout = {{"BARCODE_TYPE", "2"}, {"BARCODE_PREFIX_DIGITS", "1"}, {"BARCODE_PLU_DIGITS", "1"},
                {"BARCODE_WEIGHT_DIGITS", "3"}, {"BARCODE_WEIGHT_DECIMALS", "2"}};
        for (String[] s : layout) db.setSetting(s[0], s[1]);
        scan("2000427010009");
        // Price 010.00 divided by Cheese's 4.00 gives 2.5, a second cart line worth 10.00, so the
        // total becomes 5.00 + 10.00 = 15.00.
        assertEquals(2.5, cart().get(1).qty, 1e-9);
        assertEquals("Total: 15.00", total());
        // Twelve digits, one short of the thirteen the layout adds up to, so the code is refused
        // as an invalid number.
        scan("200042701000");
        assertEquals(activity.getString(R.string.barcode_validator_invalid_barcode_number), dialogMessage());
        // Code 00077 matches Ham by its code and Bacon by its barcode, so the validator reports
        // both found instead of picking one.
        scan("2000777010009");
        assertEquals(activity.getString(R.string.barcode_validator_both_product_found), dialogMessage());
        // Code 99999 matches no product, which gives a toast rather than a dialog.
        scan("2999997010009");
        assertEquals(activity.getString(R.string.home_product_not_found), ShadowToast.getTextOfLatestToast());
        // None of the three failed scans added a cart line.
        assertEquals(2, cart().size());
    }

    @Test
    public void withoutFeatureUnknownOrEmptyBarcodeIsWrong() {
        // Without the feature row, the same code that worked above is rejected with the generic
        // message.
        scan("2100042012505");
        assertEquals("Wrong barcode,Try again.", dialogMessage());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        scan("");
        // An empty scan still opens a fresh dialog rather than being ignored.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Wrong barcode,Try again.", dialogMessage());
        assertEquals(0, cart().size());
    }

    @Test
    public void onlyInternalBarcodePlaysTheBeep() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 100 ms duration, and each created player's shadow is
        // collected so the test can count and inspect the players.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        scan("4791234567890");
        // Scanning through the fragment creates no player.
        assertEquals(0, players.size());
        final List<String> caught = new ArrayList<>();
        // Called directly with INTERNAL_BARCODE, the validator creates and starts a player and
        // still passes the code to its callback.
        new BarcodeValidator(activity, barcode, (code, qty) -> caught.add(code)).setBarcode("4791234567890", BarcodeValidator.INTERNAL_BARCODE);
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals("[4791234567890]", caught.toString());
        // After the 100 ms duration elapses, the player reaches END, the state the shadow enters
        // on release.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
