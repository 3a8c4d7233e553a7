package com.norvenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norvenex.fragments.modelClass.SharedPref;
import com.norvenex.util.DataBase;
import com.norvenex.util.ProfileData;
import com.smartsell.sale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import salesplay.shreyans.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityInsertPinTest {

    private ActivityInsertPin start() {
        ActivityController<ActivityInsertPin> controller = Robolectric.buildActivity(ActivityInsertPin.class).setup();
        return controller.get();
    }

    private static void type(ActivityInsertPin a, String digits) {
        int[] ids = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char c : digits.toCharArray()) a.findViewById(ids[c - '0']).performClick();
    }

    @Test
    public void pinLogsInAndOpensMainActivity() {
        ActivityInsertPin a = start();
        EditText display = a.findViewById(R.id.edt_display);
        type(a, "12");
        a.findViewById(R.id.clear).performClick();
        assertEquals("1", display.getText().toString());
        type(a, "234");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("admin", SharedPref.getLoggedUser(a));
        assertEquals("admin", ProfileData.getInstance().getLoggedUser());
    }

    @Test
    public void wrongPinShowsInvalidAndClears() {
        ActivityInsertPin a = start();
        type(a, "9999");
        TextView label = a.findViewById(R.id.label);
        assertEquals(a.getString(R.string.pin_insert_invalid_pin), label.getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("", ((EditText) a.findViewById(R.id.edt_display)).getText().toString());
        assertEquals(a.getString(R.string.pin_insert_enter_pin), label.getText().toString());
    }
}
