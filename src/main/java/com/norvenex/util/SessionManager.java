/*
 * Records a login in the app's private preferences file: createLoginSession sets the login flag
 * and stores the user id, which apply() writes in the background.
 */
package com.norvenex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login session in shared preferences.
 */
public class SessionManager {
    private static final String PREF_NAME = "SalesPlaySession";
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String userId) {
        pref.edit().putBoolean("IS_LOGIN", true).putString("USER_ID", userId).apply();
    }
}
