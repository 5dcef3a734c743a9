/*
 * Extends AlertDialog with chainable setters that link its left and right buttons to callbacks.
 * setOptions binds both buttons to one OptionCallback and tells them apart by a flag. setAction
 * binds only the right button to a SingleCallback.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Context;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;

/**
 * A tip dialog whose buttons report to a callback: two options (left and right), or one action.
 * The dialog closes before its callback runs.
 */
public class ConfirmDialog extends AlertDialog {

    public interface OptionCallback {
        void onFirstOption(ConfirmDialog dialog);

        void onSecondOption(ConfirmDialog dialog);
    }

    public interface SingleCallback {
        void onAction(ConfirmDialog dialog);
    }

    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Both setters return this, so they can be chained after the constructor.
     */
    public ConfirmDialog setOptions(int firstTextId, int secondTextId, OptionCallback callback) {
        setLeftButton(firstTextId, new OptionClickListener(this, callback, true));
        setRightButton(secondTextId, new OptionClickListener(this, callback, false));
        return this;
    }

    public ConfirmDialog setAction(int textId, SingleCallback callback) {
        setRightButton(textId, new ActionClickListener(this, callback));
        return this;
    }

    static class OptionClickListener implements View.OnClickListener {
        private final ConfirmDialog dialog;
        private final OptionCallback callback;
        /**
         * True for the left button, which reports onFirstOption, and false for the right button,
         * which reports onSecondOption.
         */
        private final boolean first;

        OptionClickListener(ConfirmDialog dialog, OptionCallback callback, boolean first) {
            this.dialog = dialog;
            this.callback = callback;
            this.first = first;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed even when the callback is null, so such a button just closes
            // it; the closed dialog is still passed to the callback.
            dialog.dismiss();
            if (callback == null) {
                return;
            }
            if (first) {
                callback.onFirstOption(dialog);
            } else {
                callback.onSecondOption(dialog);
            }
        }
    }

    static class ActionClickListener implements View.OnClickListener {
        private final ConfirmDialog dialog;
        private final SingleCallback callback;

        ActionClickListener(ConfirmDialog dialog, SingleCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            // Same order as the option buttons: close first, then report, with a null callback
            // allowed.
            dialog.dismiss();
            if (callback != null) {
                callback.onAction(dialog);
            }
        }
    }
}
