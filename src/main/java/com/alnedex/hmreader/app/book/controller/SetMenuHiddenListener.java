/*
 * Hides the reading fragment's menu, passing false for both setMenuVisible arguments, when the
 * dialog's single action is chosen.
 */
package com.alnedex.hmreader.app.book.controller;

class SetMenuHiddenListener implements ConfirmDialog.SingleCallback {
    final BookReadFragment fragment;

    SetMenuHiddenListener(final BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction(ConfirmDialog dialog) {
        this.fragment.setMenuVisible(false, false);
    }
}
