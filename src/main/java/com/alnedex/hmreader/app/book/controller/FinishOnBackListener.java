/*
 * Finishes the activity when the back key is released on the dialog. It returns false, which
 * leaves the key event unconsumed, so the dialog's own key handling still runs.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class FinishOnBackListener implements DialogInterface.OnKeyListener {
    final Activity activity;

    FinishOnBackListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            activity.finish();
        }
        return false;
    }
}
