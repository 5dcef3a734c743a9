/*
 * Tells the reading fragment that its read menu is closed whenever the menu dialog is dismissed,
 * however the dismissal happens.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.DialogInterface;

class ReadMenuDismissListener implements DialogInterface.OnDismissListener {
    final BookReadFragment fragment;

    ReadMenuDismissListener(final BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        this.fragment.onReadMenuToggle(false);
    }
}
