/*
 * Dialog key listener that finishes the host activity when the back key is released; key-down is
 * ignored, so one press finishes once.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 返回键抬起时关闭页面
 */
final class BackKeyFinishListener implements DialogInterface.OnKeyListener {

    Activity activity;

    BackKeyFinishListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            activity.finish();
        }
        // Returns false so the dialog still handles the key itself.
        return false;
    }
}
