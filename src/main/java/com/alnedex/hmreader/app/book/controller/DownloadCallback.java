/*
 * Reacts to the chapter download fragment. A purchased chapter is reloaded in the book view. A
 * download request closes the popup, starts a preloader for count chapters from the given one, and
 * loads that chapter itself through the shared ChapterLoader; DownloadChapterCallback shows that
 * load's progress in the book view.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;

class DownloadCallback implements ChapterDownloadFragment.Callback {
    final BookReadFragment fragment;

    DownloadCallback(final BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChapterPurchased(TextChapter textChapter) {
        if (textChapter != null) {
            this.fragment.bookView.reloadChapter(textChapter, true);
        }
    }

    @Override
    public void onDownloadRequested(TextChapter textChapter, int count, ChapterDownloadFragment downloadFragment) {
        // Unlike onChapterPurchased, this path uses textChapter without a null check, so callers
        // must pass a non-null chapter.
        Logging.d("djtang", "start chapter : " + textChapter.chapterId + ", count : " + count);
        this.fragment.dismissPopup();
        // The new preloader is kept in popupHolder, replacing any earlier one.
        this.fragment.popupHolder = ReaderFactory.createPreloader(this.fragment.book);
        this.fragment.popupHolder.preloadChapters(this.fragment.book, textChapter, count, downloadFragment);
        ChapterLoader chapterLoader = ChapterLoader.getInstance(this.fragment.getContext());
        // The chapter index string is parsed with 1 as the fallback argument.
        chapterLoader.loadChapter(this.fragment.book, textChapter.chapterId, "", NumberUtils.parseInt(textChapter.chapterIndex, 1), new DownloadChapterCallback(this));
    }
}
