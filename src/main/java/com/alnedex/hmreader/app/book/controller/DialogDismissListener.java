/*
 * When the novel-not-added dialog asks for a reload, reloads the book's chapters in the activity
 * with both flags false.
 */
package com.alnedex.hmreader.app.book.controller;

class DialogDismissListener implements NovelNotAddDialog.OnReloadListener {
    final BookReadListenActivity activity;

    DialogDismissListener(BookReadListenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReload(NovelNotAddDialog dialog) {
        activity.loadBookChapters(false, false);
    }
}
