/*
 * Forwards a feedback-button click to the bound menu, which dismisses itself and opens the
 * feedback screen for the book.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class FeedbackClickListener implements View.OnClickListener {
    final ReadMoreMenuDialogBinder menu;

    FeedbackClickListener(ReadMoreMenuDialogBinder menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.openFeedback();
    }
}
