/*
 * Two-option confirm callback: the first option opens the source site, and the second starts
 * NovelWebActivity with the activity's own book, site key, chapter list and chapter index.
 */
package com.alnedex.hmreader.app.book.controller;

class OpenNovelWebCallback implements ConfirmDialog.OptionCallback {

    BookReadActivity parent;

    OpenNovelWebCallback(BookReadActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onFirstOption(ConfirmDialog dialog) {
        parent.openSourceSite();
    }

    @Override
    public void onSecondOption(ConfirmDialog dialog) {
        NovelWebActivity.start(parent, parent.book, parent.siteKey, parent.chapterInfoList, parent
                        .chapterIndex, "from.book.reader");
    }
}
