/*
 * Forwards a Sina share click to the bound menu, which dismisses itself and shares through its
 * ShareHelper.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class ShareSinaClickListener implements View.OnClickListener {
    final ReadMoreMenuDialogBinder menu;

    ShareSinaClickListener(ReadMoreMenuDialogBinder menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.shareToSina();
    }
}
