package com.alnedex.hmreader.app.book.controller;

/**
 * Tip dialog buttons: left opens the source site list, right opens the current chapter on the web.
 */
class OpenSourceSiteListener implements ReaderTipDialog.OnButtonClickListener {
    final BookReadFragment fragment;

    OpenSourceSiteListener(final BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLeftClick(ReaderTipDialog dialog) {
        this.fragment.openSourceSite();
    }

    @Override
    public void onRightClick(ReaderTipDialog dialog) {
        // The web open is reported before the web activity starts, with the same arguments.
        this.fragment.recommendCallback.onOpenWeb(this.fragment.book, this.fragment.siteId, this.fragment.chapterInfos, (this.fragment.chapterIndex), "from.book.reader");
        NovelWebActivity.start(this.fragment.getContext(), this.fragment.book, this.fragment.siteId, this.fragment.chapterInfos, (this.fragment.chapterIndex), "from.book.reader");
    }
}
