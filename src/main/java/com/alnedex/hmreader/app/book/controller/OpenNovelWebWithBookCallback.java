/*
 * Offers the same choices as OpenNovelWebCallback, but the web page opens with a book and chapter
 * index captured at construction instead of the activity's current ones.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;

class OpenNovelWebWithBookCallback implements ConfirmDialog.OptionCallback {

    BookReadActivity parent;
    Book book;
    int chapterIndex;

    OpenNovelWebWithBookCallback(BookReadActivity parent, Book book, int chapterIndex) {
        this.parent = parent;
        this.book = book;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onFirstOption(ConfirmDialog dialog) {
        parent.openSourceSite();
    }

    @Override
    public void onSecondOption(ConfirmDialog dialog) {
        // The int index is converted to a string, so 5 becomes "5", to match the start signature.
        NovelWebActivity.start(parent, book, parent.siteKey, parent.chapterInfoList,
                String.valueOf(chapterIndex), "from.book.reader");
    }
}
