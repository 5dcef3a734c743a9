/*
 * Forwards a click on the menu's close button to the bound menu, which only dismisses the dialog.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ReadMoreMenuDialogBinder menu;

    CloseClickListener(ReadMoreMenuDialogBinder menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.closeMenu();
    }
}
