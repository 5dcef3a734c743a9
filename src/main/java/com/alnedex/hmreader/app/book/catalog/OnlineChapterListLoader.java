/*
 * Receives a chapter list through ChapterListListener and starts one ChapterLoader load, in list
 * order, for every chapter that AudioDownloadManager does not report as downloaded for this book.
 * The download flag set at construction decides whether each load is tagged "download" or given an
 * empty tag.
 */
package com.alnedex.hmreader.app.book.catalog;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.e.factory.ChapterListListener;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

import java.util.List;

/**
 * Own-book counterpart of ChapterPrefetcher: loads each chapter of the list that is not on the
 * device yet through ChapterLoader, which keeps it. With download set the loads are made as
 * downloads, so a fee chapter is only an error, not a pay prompt.
 */
public class OnlineChapterListLoader implements ChapterListListener {

    private final Book book;
    private final boolean download;

    public OnlineChapterListLoader(Book book, boolean download) {
        this.book = book;
        this.download = download;
    }

    @Override
    public void onChaptersLoaded(List<TextChapterInfo> chapters) {
        // Returns before getting the loader when there is nothing to load.
        if (ListUtils.isEmpty(chapters)) {
            return;
        }
        ChapterLoader loader = ChapterLoader.getInstance(HMApp.getContext());
        for (TextChapterInfo chapter : chapters) {
            // Null entries are skipped, and so are chapters already on the device.
            if (chapter != null && !AudioDownloadManager.getInstance()
                    .isChapterDownloaded(book.getBookId(), chapter.getChapterId())) {
                // A chapterIndex that does not parse is passed as -1.
                loader.loadChapter(book, chapter.getChapterId(), download ? "download" : "",
                        NumberUtils.parseInt(chapter.getChapterIndex(), -1), null);
            }
        }
    }
}
