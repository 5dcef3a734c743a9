/*
 * Forwards a copy-link click to the bound menu, which dismisses itself, copies the share link and
 * shows a toast.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class CopyLinkClickListener implements View.OnClickListener {
    final ReadMoreMenuDialogBinder menu;

    CopyLinkClickListener(ReadMoreMenuDialogBinder menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.copyLink();
    }
}
