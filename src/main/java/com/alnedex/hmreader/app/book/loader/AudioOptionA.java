/*
 * Declares callbacks only, and every method takes the reporting AudioLoader first, so one
 * implementation can serve several loaders and tell their results apart.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;

import java.util.List;

/**
 * Text side of an AudioLoader: the catalog, a chapter's text, an error, and a chapter that must be
 * bought first. Each call names the loader so that callers can drop results of a stale loader.
 */
public interface AudioOptionA {

    /**
     * The whole catalog outcome comes in one call: the success flag, the list, the site id and the
     * exception travel together instead of in separate success and failure methods.
     */
    void onDirectoryLoaded(AudioLoader loader, boolean success, List<TextChapterInfo> directory,
                           String siteId, IflyException exception);

    void onChapterLoaded(AudioLoader loader, TextChapter chapter);

    void onChapterError(AudioLoader loader, IflyException exception);

    /**
     * Carries all that is needed to resume: the book, the chapter, its index in the catalog, the
     * catalog itself and the OrderListener that hears the purchase outcome.
     */
    void onChapterNeedOrder(AudioLoader loader, Book book, TextChapter chapter, int chapterIndex,
                            List<TextChapterInfo> directory, OrderListener orderListener);

}
