/*
 * Each call builds and shows a new short toast, from a text or a string resource id, on the object
 * GuGuApp.getApp() returns.
 */
package com.iflytek.util;

import android.widget.Toast;

import com.iflytek.ggread.GuGuApp;

/**
 * Short toasts on the application's context, for callers without a Context of their own.
 */
public class ToastUtil {

    public static void showToast(String text) {
        // Toast.makeText needs a thread with a Looper, so call these from the UI thread.
        Toast.makeText(GuGuApp.getApp(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(GuGuApp.getApp(), resId, Toast.LENGTH_SHORT).show();
    }
}
