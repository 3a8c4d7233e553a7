/*
 * Stores the logged-in user id in the private SalesPlayPref preferences and reads it back; apply
 * writes asynchronously, and a read before any write returns an empty string.
 */
package com.norvenex.fragments.modelClass;

import android.content.Context;

public class SharedPref {
    private static final String PREF_NAME = "SalesPlayPref";
    private static final String LOGGED_USER = "LOGGED_USER";

    public static void setLoggedUser(Context context, String userId) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(LOGGED_USER, userId).apply();
    }

    public static String getLoggedUser(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(LOGGED_USER, "");
    }
}
