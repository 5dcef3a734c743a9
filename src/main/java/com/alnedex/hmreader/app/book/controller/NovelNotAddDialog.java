/*
 * Builds and shows the listening screen's chapter error dialog, choosing its buttons by whether
 * the device is online at the moment show runs. Online, the two options are routed to
 * OnActionListener; offline, the retry action is routed to OnReloadListener. Each listener
 * receives the dialog built here.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;

import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;

/**
 * Shown by the listening screen when a third-party novel's chapter cannot be had: online it offers
 * another source site or the chapter's page on the web, offline a reload.
 */
public class NovelNotAddDialog extends ConfirmDialog {

    public interface OnActionListener {
        void onOpenSourceSite(NovelNotAddDialog dialog);

        void onReadOnline(NovelNotAddDialog dialog);
    }

    public interface OnReloadListener {
        void onReload(NovelNotAddDialog dialog);
    }

    NovelNotAddDialog(Activity activity) {
        super(activity);
        setMessage(R.string.reader_network_error);
    }

    public static NovelNotAddDialog show(Activity activity, final OnActionListener actionListener,
                                         final OnReloadListener reloadListener) {
        final NovelNotAddDialog dialog = new NovelNotAddDialog(activity);
        // Only the listener of the branch taken is ever called, so the other one may be null; the
        // one that is used must not be.
        if (IflyHelper.isConnectNetwork(activity)) {
            dialog.setOptions(R.string.reader_change_source, R.string.reader_open_web, new OptionCallback() {
                @Override
                public void onFirstOption(ConfirmDialog d) {
                    // The outer dialog, not the callback's own parameter, is passed on, so
                    // listeners always get a NovelNotAddDialog.
                    actionListener.onOpenSourceSite(dialog);
                }

                @Override
                public void onSecondOption(ConfirmDialog d) {
                    actionListener.onReadOnline(dialog);
                }
            });
        } else {
            dialog.setLeftButton(R.string.alert_cancel);
            dialog.setAction(R.string.reader_retry, new SingleCallback() {
                @Override
                public void onAction(ConfirmDialog d) {
                    reloadListener.onReload(dialog);
                }
            });
        }
        dialog.show();
        return dialog;
    }
}
