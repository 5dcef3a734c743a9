/*
 * Confirm-dialog action that calls the activity's refreshReadMode with all three flags false.
 */
package com.alnedex.hmreader.app.book.controller;

class DialogCancelCallback implements ConfirmDialog.SingleCallback {

    BookReadActivity parent;

    DialogCancelCallback(BookReadActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onAction(ConfirmDialog dialog) {
        parent.refreshReadMode(false, false, false);
    }
}
