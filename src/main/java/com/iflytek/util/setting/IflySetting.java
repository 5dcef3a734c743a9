/*
 * A singleton over one private preferences file. init opens the file, and every getter and setter
 * then goes through that handle. init must run before any other call, because the preferences
 * field stays null until then. The setters apply, so they return at once and write the disk later,
 * while reads see the new value immediately.
 */
package com.iflytek.util.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store (numbers and strings by key), kept in one preferences file. The
 * application initialises it at start.
 */
public class IflySetting {
    private static final String PREFS_NAME = "IflySetting";
    private static IflySetting instance;
    private SharedPreferences preferences;

    public static synchronized IflySetting getInstance() {
        if (instance == null) {
            instance = new IflySetting();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so an Activity passed in is not held alive by this
        // singleton.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the number stored under key, 0 when none is
     */
    public int getSetting(String key) {
        return getSetting(key, 0);
    }

    public int getSetting(String key, int defValue) {
        // Reading a key stored with another type, such as one saved by the float or String
        // setSetting, throws ClassCastException.
        return preferences.getInt(key, defValue);
    }

    public void setSetting(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public float getFloat(String key) {
        return preferences.getFloat(key, 0f);
    }

    public void setSetting(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void setSetting(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * @return the text stored under key, null when none is
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
