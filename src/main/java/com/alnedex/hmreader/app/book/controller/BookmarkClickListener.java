/*
 * Forwards a bookmark-button click to the bound menu, which dismisses itself and broadcasts an add
 * or delete bookmark request.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class BookmarkClickListener implements View.OnClickListener {
    final ReadMoreMenuDialogBinder menu;

    BookmarkClickListener(ReadMoreMenuDialogBinder menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.toggleBookmark();
    }
}
