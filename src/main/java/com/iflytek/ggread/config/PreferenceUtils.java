/*
 * Each getIntence call makes a new wrapper, but all of them read and write the same file.
 */
package com.iflytek.ggread.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flags, kept in one preferences file.
 */
public class PreferenceUtils {
    private static final String PREFS_NAME = "gugu_read";
    private final SharedPreferences preferences;

    private PreferenceUtils(Context context) {
        // Using the application context means this object keeps no activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getIntence(Context context) {
        return new PreferenceUtils(context);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes in the background and does not report failure.
        preferences.edit().putBoolean(key, value).apply();
    }
}
