/*
 * Two factories for the same network error dialog. The caller picks the layout by the callback it
 * passes: an OptionCallback gets two choices, change source and open the web page, while a
 * SingleCallback gets cancel plus retry. Each factory shows the dialog at once and returns it.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;

import com.alnedex.hmreader.R;

/**
 * Shown when a third-party chapter cannot be loaded: online it offers another source site or the
 * chapter's original web page, offline a retry.
 */
public class NetworkErrorDialog extends ConfirmDialog {

    /**
     * Package-private, so dialogs are made through show, which also sets the buttons.
     */
    NetworkErrorDialog(Activity activity) {
        super(activity);
        setMessage(R.string.reader_network_error);
    }

    public static NetworkErrorDialog show(Activity activity, OptionCallback callback) {
        NetworkErrorDialog dialog = new NetworkErrorDialog(activity);
        dialog.setOptions(R.string.reader_change_source, R.string.reader_open_web, callback);
        dialog.show();
        return dialog;
    }

    public static NetworkErrorDialog show(Activity activity, SingleCallback callback) {
        NetworkErrorDialog dialog = new NetworkErrorDialog(activity);
        dialog.setLeftButton(R.string.alert_cancel);
        dialog.setAction(R.string.reader_retry, callback);
        dialog.show();
        return dialog;
    }
}
