/*
 * Handles the same two dialog choices as NovelWebListener, but reads the book and chapter index
 * from the fragment at click time instead of storing them. The second choice notifies the
 * recommend callback and starts NovelWebActivity at the fragment's chapterIndex.
 */
package com.alnedex.hmreader.app.book.controller;

class OpenSourceSiteListener implements ConfirmDialog.OptionCallback {
    final BookReadFragment fragment;

    OpenSourceSiteListener(final BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFirstOption(ConfirmDialog dialog) {
        this.fragment.openSourceSite();
    }

    @Override
    public void onSecondOption(ConfirmDialog dialog) {
        this.fragment.recommendCallback.onChapterInfoLoaded(this.fragment.book, this.fragment.chapterIndex, this.fragment.chapterInfos, this.fragment.siteId, "from.book.reader");
        NovelWebActivity.start(this.fragment.getContext(), this.fragment.book, this.fragment.siteId, this.fragment.chapterInfos, (this.fragment.chapterIndex), "from.book.reader");
    }
}
