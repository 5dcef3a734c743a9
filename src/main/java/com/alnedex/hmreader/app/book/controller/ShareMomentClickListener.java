/*
 * Forwards a Moments share click to the bound menu, which dismisses itself and shares through its
 * ShareHelper.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class ShareMomentClickListener implements View.OnClickListener {
    final ReadMoreMenuDialogBinder menu;

    ShareMomentClickListener(ReadMoreMenuDialogBinder menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.shareToMoments();
    }
}
