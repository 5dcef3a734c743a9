/*
 * Shows a short toast and returns before makeText when either the context or the message is null,
 * so callers need not check for null.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the reader's views and helpers.
 */
public class ToastHelper {

    public static void show(Context context, String message) {
        if (context == null || message == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
