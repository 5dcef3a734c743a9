/*
 * Forwards a click on the menu's book-detail button to the bound menu, which dismisses itself and
 * opens the book's detail page.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class BookDetailClickListener implements View.OnClickListener {
    final ReadMoreMenuDialogBinder menu;

    BookDetailClickListener(ReadMoreMenuDialogBinder menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.openBookDetail();
    }
}
