/*
 * Whenever the dialog is dismissed, by any means, calls the static
 * BookReadActivity.setCrashingType with false.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.DialogInterface;

class ResetDismissListener implements DialogInterface.OnDismissListener {

    BookReadActivity parent;

    ResetDismissListener(BookReadActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        BookReadActivity.setCrashingType(false);
    }
}
