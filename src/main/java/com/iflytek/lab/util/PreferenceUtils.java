/*
 * Reads and writes single values by key in the application's preference file, through a lazily
 * created singleton that holds no state of its own. Every call looks up the preferences through
 * HMApp.getContext(), so that context must be available whenever a method runs. Plain put methods
 * commit on the calling thread and wait for the disk write. The Async ones apply: memory is
 * updated at once and the disk is written later. A read right after either kind of write sees the
 * new value.
 */
package com.iflytek.lab.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnedex.hmreader.common.base.HMApp;

/** The app's default preferences. The *Async writers apply in the background, the others commit. */
public class PreferenceUtils {

    /**
     * volatile, so the double-checked lookup in getInstance never sees a half-built instance from
     * another thread.
     */
    private static volatile PreferenceUtils instance;

    private PreferenceUtils() {
    }

    public static PreferenceUtils getInstance() {
        if (instance == null) {
            synchronized (PreferenceUtils.class) {
                if (instance == null) {
                    instance = new PreferenceUtils();
                }
            }
        }
        return instance;
    }

    /** The preferences of the running application (looked up each time; Android caches them). */
    private SharedPreferences preferences() {
        Context context = HMApp.getContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // An absent key reads as null.
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).commit();
    }

    public void putStringAsync(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /**
     * A key that was written with another type, such as a string, makes this throw
     * ClassCastException rather than return defValue.
     */
    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).commit();
    }

    public void putIntAsync(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).commit();
    }

    public void putLongAsync(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // An absent key reads as false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).commit();
    }
}
