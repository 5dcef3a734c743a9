/*
 * Handles the chapter download fragment's callbacks for the reader. A purchased chapter is shown
 * in the book view. A download request replaces the activity's preloader and starts loading the
 * chosen chapter.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;

class ChapterLoadCallback implements ChapterDownloadFragment.Callback {

    BookReadActivity parent;

    ChapterLoadCallback(BookReadActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onChapterPurchased(TextChapter tc) {
        if (tc != null) {
            parent.bookView.showChapter(tc, true);
        }
    }

    @Override
    public void onDownloadRequested(TextChapter tc, int count, ChapterDownloadFragment fragment) {
        Logging.d("dev_chapter", "start chapter : " + tc.chapterId + ", count : " + count);
        // The previous download helper is released before parent.downloadHelper is overwritten
        // with a new preloader for the book.
        parent.releaseDownload();
        parent.downloadHelper = ReaderFactory.createPreloader(parent.book);
        parent.downloadHelper.preloadChapters(parent.book, tc, count, fragment);
        // The chapter index parses with default 1, so a non-numeric index such as "abc" loads
        // index 1; loading state is handled by ChapterLoadListener.
        ChapterLoader.getInstance(parent.getApplicationContext()).loadChapter(parent.book, tc.chapterId, "",
                NumberUtils.parseInt(tc.chapterIndex, 1), new ChapterLoadListener(this));
    }
}
