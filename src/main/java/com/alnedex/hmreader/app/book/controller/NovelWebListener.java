/*
 * Handles the two choices of a confirm dialog. The first opens the source site. The second reports
 * the chapter info to the fragment's recommend callback and then starts NovelWebActivity at the
 * stored position.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;

class NovelWebListener implements ConfirmDialog.OptionCallback {
    final BookReadFragment fragment;
    final Book book;
    final int position;

    NovelWebListener(final BookReadFragment fragment, final Book book, final int position) {
        this.fragment = fragment;
        this.book = book;
        this.position = position;
    }

    @Override
    public void onFirstOption(ConfirmDialog dialog) {
        this.fragment.openSourceSite();
    }

    @Override
    public void onSecondOption(ConfirmDialog dialog) {
        this.fragment.recommendCallback.onChapterInfoLoaded(this.book, this.fragment.chapterIndex, this.fragment.chapterInfos, this.fragment.siteId, "from.book.reader");
        // The int position is passed on as its decimal string.
        NovelWebActivity.start(this.fragment.getContext(), this.book, this.fragment.siteId, this.fragment.chapterInfos, String.valueOf(this.position), "from.book.reader");
    }
}
