/*
 * Both entry points end in one error log line. It holds the key in brackets and the error followed
 * by its chain of causes.
 */
package com.alnedex.hmreader.common.util;

import com.iflytek.lab.util.Logging;

/**
 * Where the app sends errors it survives: each is logged under its key (e.g. "error.screen.blank",
 * "error.pay"). There is no crash-report service behind it.
 */
public class ExceptionHandler {

    private static final String TAG = "ExceptionHandler";

    /** Reports an error that the user may notice (a blank page, a failed payment). */
    public static void report(String key, Throwable error) {
        Logging.e(TAG, "[" + key + "] " + describe(error));
    }

    /** Handles an error caught in a screen: reported like any other. */
    public static void handle(String key, Throwable error) {
        report(key, error);
    }

    /**
     * A null error is written as "null" instead of failing.
     */
    private static String describe(Throwable error) {
        if (error == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(String.valueOf(error));
        // Appends each cause after " <- ", for example "RuntimeException <- IOException". It stops
        // at the end of the chain or at a cause that is its own cause.
        for (Throwable cause = error.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
            builder.append(" <- ").append(cause);
        }
        return builder.toString();
    }
}
